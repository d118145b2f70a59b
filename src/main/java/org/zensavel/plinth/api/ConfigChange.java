package org.zensavel.plinth.api;

import org.zensavel.plinth.config.ReloadPolicy;

/**
 * One value that differs between the committed config and the file on disk.
 *
 * @param fileName config file
 * @param key full dotted key
 * @param oldValue committed value
 * @param newValue value read from the file
 * @param reloadPolicy when the new value takes effect
 */
public record ConfigChange(String fileName, String key, Object oldValue, Object newValue, ReloadPolicy reloadPolicy) {
}
