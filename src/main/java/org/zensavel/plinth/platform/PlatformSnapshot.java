/*
 * Fixed copy of a handle's values taken at one moment. It leaves out loaded mods because the
 * interface only offers a lookup by ID.
 */
package org.zensavel.plinth.platform;

import java.nio.file.Path;

public record PlatformSnapshot(
        LoaderType loaderType,
        String minecraftVersion,
        String loaderVersion,
        Path configDirectory,
        Path gameDirectory,
        RuntimeEnvironment environment
) {

    /**
     * Calls each accessor once, so a null handle throws straight away.
     */
    public static PlatformSnapshot from(PlatformHandle handle) {
        return new PlatformSnapshot(
                handle.loaderType(),
                handle.minecraftVersion(),
                handle.loaderVersion(),
                handle.configDirectory(),
                handle.gameDirectory(),
                handle.environment()
        );
    }
}
