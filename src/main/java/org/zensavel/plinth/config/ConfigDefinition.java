package org.zensavel.plinth.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Schema of one config file of one mod, resolved under {@code <config>/plinth/<modId>/}.
 *
 * @param modId owning mod
 * @param fileName file name such as {@code common.toml}
 * @param scope runtime in which the file is loaded
 * @param section root section of the file
 * @param version schema version, stored in the file as {@code _version}
 * @param migration upgrades values of an older version, or {@code null}
 */
public record ConfigDefinition(String modId, String fileName, ConfigScope scope, ConfigSection section, int version, ConfigMigration migration) {

	public ConfigDefinition {
		Objects.requireNonNull(modId, "modId");
		Objects.requireNonNull(fileName, "fileName");
		Objects.requireNonNull(scope, "scope");
		Objects.requireNonNull(section, "section");
	}

	/**
	 * A definition at version 1 without a migration.
	 */
	public ConfigDefinition(String modId, String fileName, ConfigScope scope, ConfigSection section) {
		this(modId, fileName, scope, section, 1, null);
	}

	/**
	 * Every entry of the section tree keyed by its full dotted key, in declaration order: a
	 * section's own values before its nested sections.
	 */
	public Map<String, ConfigEntry<?>> entries() {
		Map<String, ConfigEntry<?>> result = new LinkedHashMap<>();
		collect("", section, result);
		return result;
	}

	private static void collect(String prefix, ConfigSection section, Map<String, ConfigEntry<?>> result) {
		section.entries().forEach((key, entry) -> result.put(prefix + key, entry));
		section.sections().forEach((key, child) -> collect(prefix + key + ".", child, result));
	}

	/**
	 * Whether both describe the same file the same way. The migration is code and is not
	 * compared.
	 *
	 * @param other another definition, or {@code null}
	 */
	public boolean hasEquivalentSchema(ConfigDefinition other) {
		return other != null && modId.equals(other.modId) && fileName.equals(other.fileName)
				&& scope == other.scope && version == other.version && section.equals(other.section);
	}
}
