package org.zensavel.plinth.config;

/**
 * Descriptor of one config value. Compared by value, so two sections declaring the same entries
 * are equal.
 *
 * @param key local key within its section
 * @param defaultValue value used when the file lacks the entry
 * @param description written as a comment above the entry
 * @param kind type of the value
 * @param min lower bound of a number, or {@code null}
 * @param max upper bound of a number, or {@code null}
 * @param elementType class of a list's elements, or {@code null}
 * @param enumType enum class of an enum value, or {@code null}
 * @param reloadPolicy when a changed value takes effect
 * @param <T> type of the value
 */
public record ConfigEntry<T>(String key, T defaultValue, String description, ValueKind kind, T min, T max,
		Class<?> elementType, Class<?> enumType, ReloadPolicy reloadPolicy) {
}
