package org.zensavel.plinth.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of one loaded config file keyed by full dotted key, such as {@code "section.key"}.
 *
 * <p>Consumers only read it; Plinth stages changes on copies.</p>
 */
public final class ConfigInstance {

	private final Map<String, Object> values;

	ConfigInstance(Map<String, Object> values) {
		this.values = new LinkedHashMap<>(values);
	}

	/**
	 * Returns the value of one entry, or {@code null} when the config has no such key. Enum
	 * entries hold their constant and list entries an unmodifiable list.
	 *
	 * @param key full dotted key
	 * @param <T> type the caller expects
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) values.get(key);
	}

	void put(String key, Object value) {
		values.put(key, value);
	}

	ConfigInstance copy() {
		return new ConfigInstance(values);
	}
}
