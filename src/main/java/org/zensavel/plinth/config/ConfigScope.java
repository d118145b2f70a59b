package org.zensavel.plinth.config;

import org.zensavel.plinth.platform.RuntimeEnvironment;

/**
 * Runtime environment in which a config is loaded and exposed.
 *
 * @see org.zensavel.plinth.platform.RuntimeEnvironment
 */
public enum ConfigScope {
	/**
	 * Loaded in every runtime environment.
	 */
	COMMON,
	/**
	 * Loaded only in the {@link RuntimeEnvironment#CLIENT} environment.
	 */
	CLIENT,
	/**
	 * Loaded only in the {@link RuntimeEnvironment#DEDICATED_SERVER} environment.
	 */
	SERVER;

	/**
	 * Returns whether this scope participates in the given runtime.
	 */
	public boolean appliesTo(RuntimeEnvironment environment) {
		// SERVER applies only to a dedicated server. Any environment besides CLIENT and
		// DEDICATED_SERVER loads only COMMON configs.
		return this == COMMON
				|| this == CLIENT && environment == RuntimeEnvironment.CLIENT
				|| this == SERVER && environment == RuntimeEnvironment.DEDICATED_SERVER;
	}
}
