package org.zensavel.plinth.config;

/**
 * Type of value a {@link ConfigEntry} holds.
 */
public enum ValueKind {
	BOOLEAN,
	INTEGER,
	DOUBLE,
	STRING,
	/**
	 * Stored as the constant's name.
	 */
	ENUM,
	/**
	 * A list whose elements all have the entry's element type.
	 */
	LIST
}
