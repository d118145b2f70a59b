package org.zensavel.plinth.config;

/**
 * Application point for a newly loaded config value.
 *
 * <p>Changed {@link #GAME_RESTART} values are reported as
 * {@link org.zensavel.plinth.api.ConfigChange} during a staged reload, but the
 * previously committed value stays in effect.</p>
 */
public enum ReloadPolicy {
	/**
	 * Effective immediately after the reload commit.
	 */
	LIVE,
	/**
	 * Effective when the current world/session is reloaded.
	 */
	WORLD_RELOAD,
	/**
	 * Effective after the game restarts.
	 */
	GAME_RESTART
}
