package org.zensavel.plinth.config;

import java.util.Map;

/**
 * Upgrades raw persisted values from one schema version to another.
 */
@FunctionalInterface
public interface ConfigMigration {

	/**
	 * @param fromVersion existing schema version
	 * @param toVersion target schema version
	 * @param values raw persisted values
	 * @return values suitable for {@code toVersion}
	 */
	Map<String, Object> migrate(int fromVersion, int toVersion, Map<String, Object> values);
}
