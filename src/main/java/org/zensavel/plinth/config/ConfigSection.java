package org.zensavel.plinth.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Immutable tree of config entries and named sections.
 *
 * <p>Entry and section names must be unique at the same level.</p>
 */
public final class ConfigSection {

	private final Map<String, ConfigEntry<?>> entries;
	private final Map<String, ConfigSection> sections;

	ConfigSection(Map<String, ConfigEntry<?>> entries, Map<String, ConfigSection> sections) {
		// Copying before wrapping means later builder calls cannot reach a built section.
		// Declaration order is kept.
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		this.sections = Collections.unmodifiableMap(new LinkedHashMap<>(sections));
	}

	public Map<String, ConfigEntry<?>> entries() {
		return entries;
	}

	public Map<String, ConfigSection> sections() {
		return sections;
	}

	/**
	 * Compares entry descriptors and declared nesting.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (!(object instanceof ConfigSection other)) return false;
		// Map equality ignores declaration order and relies on ConfigEntry equality for the
		// values.
		return entries.equals(other.entries) && sections.equals(other.sections);
	}

	/**
	 * Hashes entry descriptors and declared nesting.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(entries, sections);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Append-only builder for an immutable {@link ConfigSection}.
	 */
	public static final class Builder {
		private final Map<String, ConfigEntry<?>> entries = new LinkedHashMap<>();
		private final Map<String, ConfigSection> sections = new LinkedHashMap<>();

		/**
		 * Adds a boolean value using {@link ReloadPolicy#LIVE}.
		 *
		 * @param key local child key
		 * @param defaultValue value used when the entry is absent
		 * @param description human-readable description of the value
		 * @return this builder
		 */
		public Builder booleanValue(String key, boolean defaultValue, String description) {
			return booleanValue(key, defaultValue, description, ReloadPolicy.LIVE);
		}

		/**
		 * Adds a boolean value with an explicit reload policy.
		 */
		public Builder booleanValue(String key, boolean defaultValue, String description, ReloadPolicy policy) {
			// Booleans take no bounds, element type or enum type, so those stay null.
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.BOOLEAN, null, null, null, null, policy));
		}

		/**
		 * Adds a bounded integer value using {@link ReloadPolicy#LIVE}.
		 */
		public Builder intValue(String key, int defaultValue, String description, Integer min, Integer max) {
			return intValue(key, defaultValue, description, min, max, ReloadPolicy.LIVE);
		}

		/**
		 * Adds a bounded integer value with an explicit reload policy.
		 */
		public Builder intValue(String key, int defaultValue, String description, Integer min, Integer max, ReloadPolicy policy) {
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.INTEGER, min, max, null, null, policy));
		}

		/**
		 * Adds a bounded double value using {@link ReloadPolicy#LIVE}.
		 */
		public Builder doubleValue(String key, double defaultValue, String description, Double min, Double max) {
			return doubleValue(key, defaultValue, description, min, max, ReloadPolicy.LIVE);
		}

		/**
		 * Adds a bounded double value with an explicit reload policy.
		 */
		public Builder doubleValue(String key, double defaultValue, String description, Double min, Double max, ReloadPolicy policy) {
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.DOUBLE, min, max, null, null, policy));
		}

		/**
		 * Adds a string value using {@link ReloadPolicy#LIVE}.
		 */
		public Builder stringValue(String key, String defaultValue, String description) {
			return stringValue(key, defaultValue, description, ReloadPolicy.LIVE);
		}

		/**
		 * Adds a string value with an explicit reload policy.
		 */
		public Builder stringValue(String key, String defaultValue, String description, ReloadPolicy policy) {
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.STRING, null, null, null, null, policy));
		}

		/**
		 * Adds an enum value using {@link ReloadPolicy#LIVE}.
		 *
		 * @param enumType enum class of the value
		 */
		public <E extends Enum<E>> Builder enumValue(String key, E defaultValue, String description, Class<E> enumType) {
			return enumValue(key, defaultValue, description, enumType, ReloadPolicy.LIVE);
		}

		/**
		 * Adds an enum value with an explicit reload policy.
		 */
		public <E extends Enum<E>> Builder enumValue(String key, E defaultValue, String description, Class<E> enumType, ReloadPolicy policy) {
			// Enum entries need their class, so a null enumType fails here rather than later.
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.ENUM, null, null, null, Objects.requireNonNull(enumType, "enumType"), policy));
		}

		/**
		 * Adds a homogeneous list using {@link ReloadPolicy#LIVE}.
		 *
		 * @param elementType class of the list elements
		 */
		public <T> Builder listValue(String key, List<T> defaultValue, String description, Class<T> elementType) {
			return listValue(key, defaultValue, description, elementType, ReloadPolicy.LIVE);
		}

		/**
		 * Adds a homogeneous list with an explicit reload policy.
		 */
		public <T> Builder listValue(String key, List<T> defaultValue, String description, Class<T> elementType, ReloadPolicy policy) {
			// A list needs its element class, so a null elementType fails immediately.
			return entry(new ConfigEntry<>(key, defaultValue, description, ValueKind.LIST, null, null, Objects.requireNonNull(elementType, "elementType"), null, policy));
		}

		/**
		 * Adds a named nested section.
		 *
		 * @throws NullPointerException if the section is {@code null}
		 * @throws IllegalArgumentException if the key is invalid or already exists
		 */
		public Builder section(String key, ConfigSection section) {
			// The key is checked before the section, so an invalid key throws
			// IllegalArgumentException even when the section is null.
			validateKey(key);
			Objects.requireNonNull(section, "section");
			// Values and sections share one namespace per level. In TOML a key and a table with
			// the same name would collide.
			if (entries.containsKey(key))
				throw new IllegalArgumentException("Config key is already registered as a value: " + key);
			// On a duplicate the first section stays and this call throws.
			if (sections.putIfAbsent(key, section) != null)
				throw new IllegalArgumentException("Duplicate config section: " + key);
			return this;
		}

		/**
		 * Adds a prebuilt entry.
		 *
		 * @throws NullPointerException if the entry is {@code null}
		 * @throws IllegalArgumentException if the key is invalid or already exists
		 */
		public Builder entry(ConfigEntry<?> entry) {
			// The null check comes first so entry.key() cannot throw for a null entry.
			Objects.requireNonNull(entry, "entry");
			validateKey(entry.key());
			if (sections.containsKey(entry.key()))
				throw new IllegalArgumentException("Config key is already registered as a section: " + entry.key());
			if (entries.putIfAbsent(entry.key(), entry) != null)
				throw new IllegalArgumentException("Duplicate config value: " + entry.key());
			return this;
		}

		/**
		 * Restricts TOML keys to safe bare-key characters and reserves metadata.
		 */
		private static void validateKey(String key) {
			// The pattern must match the whole key, so an empty key is rejected. "max-speed"
			// passes; "max.speed" fails, since a dot would read as a nested path.
			if (key == null || !key.matches("[A-Za-z0-9_-]+"))
				throw new IllegalArgumentException("Config key must contain only letters, digits, '_' or '-': " + key);
			// "_version" matches the pattern, so it needs its own check.
			if (key.equals("_version"))
				throw new IllegalArgumentException("Config key is reserved by Plinth: " + key);
		}

		/**
		 * Creates an immutable snapshot of the current declarations.
		 */
		public ConfigSection build() {
			// Each call takes a separate snapshot, and the builder stays usable afterwards.
			return new ConfigSection(entries, sections);
		}
	}
}
