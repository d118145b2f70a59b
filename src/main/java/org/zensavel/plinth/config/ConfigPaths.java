package org.zensavel.plinth.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.zensavel.plinth.platform.PlatformHandle;

/**
 * Canonical TOML paths for Plinth-managed mod configs.
 *
 * <p>Layout: {@code <config>/plinth/<mod id>/<config file>}.</p>
 */
public final class ConfigPaths {

	private ConfigPaths() {
	}

	/**
	 * Resolves and validates the TOML path for one config.
	 *
	 * @throws IllegalArgumentException if the normalized file escapes the mod directory
	 */
	public static Path resolve(PlatformHandle platform, ConfigDefinition definition) {
		// Both paths are normalized before the prefix check, so "../other/x.toml" collapses
		// outside root and is rejected. An absolute file name also lands outside root.
		Path root = platform.configDirectory().resolve("plinth").resolve(definition.modId()).toAbsolutePath().normalize();
		Path file = root.resolve(definition.fileName()).toAbsolutePath().normalize();
		if (!file.startsWith(root))
			throw new IllegalArgumentException("Config path escapes its mod directory");
		return file;
	}

	/**
	 * Best-effort 1-based line lookup for a dotted config key.
	 *
	 * <p>Used only to enrich validation errors. I/O failures or a key that is
	 * not found return {@code -1}.</p>
	 */
	public static int findLine(Path file, String fullKey) {
		try {
			String section = "";
			List<String> lines = Files.readAllLines(file);
			for (int index = 0; index < lines.size(); index++) {
				String text = lines.get(index).trim();
				// A section header sets the prefix for the keys that follow.
				if (text.startsWith("[") && text.endsWith("]")) {
					section = text.substring(1, text.length() - 1).trim();
					continue;
				}
				int equals = text.indexOf('=');
				// Skips lines without '=' and lines that start with '='.
				if (equals <= 0) continue;
				String key = text.substring(0, equals).trim();
				String candidate = section.isEmpty() ? key : section + "." + key;
				// Converted to 1-based.
				if (candidate.equals(fullKey)) return index + 1;
			}
		} catch (IOException ignored) {
		}
		return -1;
	}
}
