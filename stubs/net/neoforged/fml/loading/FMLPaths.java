// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Directories of the current launch: the game directory and its config folder.
 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = FMLLoader.getCurrent().gameDir();
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
