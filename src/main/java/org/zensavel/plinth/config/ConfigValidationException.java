package org.zensavel.plinth.config;

/**
 * Thrown when a config value has the wrong type or lies out of its bounds.
 */
public final class ConfigValidationException extends IllegalArgumentException {

	private final String key;

	/**
	 * @param key full dotted key of the offending entry
	 * @param message what is wrong with the value
	 */
	public ConfigValidationException(String key, String message) {
		super(message);
		this.key = key;
	}

	/**
	 * Full dotted key of the offending entry.
	 */
	public String key() {
		return key;
	}
}
