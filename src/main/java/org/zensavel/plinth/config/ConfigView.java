package org.zensavel.plinth.config;

import java.util.Map;

/**
 * Read-only access to the configs currently committed for one runtime.
 *
 * <p>Consumers can retrieve values, but cannot initiate, stage, or complete a
 * reload.</p>
 */
public interface ConfigView {

	/**
	 * Returns the only committed config registered for the mod.
	 *
	 * @throws IllegalArgumentException when the mod has no config or several configs
	 */
	ConfigInstance get(String modId);

	/**
	 * Returns one committed config file.
	 *
	 * @throws IllegalArgumentException when that file has not been loaded
	 */
	ConfigInstance get(String modId, String fileName);

	/**
	 * Returns all committed configs for the mod keyed by config file name.
	 */
	Map<String, ConfigInstance> configsFor(String modId);
}
