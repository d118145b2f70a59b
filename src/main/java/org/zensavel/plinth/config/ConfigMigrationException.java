package org.zensavel.plinth.config;

/**
 * Thrown when a caller-provided migration cannot produce usable values.
 */
public final class ConfigMigrationException extends IllegalStateException {

	/**
	 * Unchecked because it extends IllegalStateException.
	 */
	public ConfigMigrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
