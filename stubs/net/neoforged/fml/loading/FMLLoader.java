// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The launch state: side, game directory, versions and loaded mods, set once by the launching
 * code through {@link #launch} and read by FMLEnvironment, FMLPaths and ModList.
 */
public final class FMLLoader {
    private static FMLLoader current;

    private final Dist dist;
    private final Path gameDir;
    private final VersionInfo versionInfo;
    private final List<IModInfo> mods;

    private FMLLoader(Dist dist, Path gameDir, VersionInfo versionInfo, List<IModInfo> mods) {
        this.dist = dist;
        this.gameDir = gameDir;
        this.versionInfo = versionInfo;
        this.mods = List.copyOf(mods);
    }

    public static synchronized void launch(Dist dist, Path gameDir, VersionInfo versionInfo, List<IModInfo> mods) {
        current = new FMLLoader(dist, gameDir.toAbsolutePath().normalize(), versionInfo, mods);
    }

    public static synchronized FMLLoader getCurrent() {
        if (current == null) throw new IllegalStateException("The game has not been launched");
        return current;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    Dist dist() {
        return dist;
    }

    Path gameDir() {
        return gameDir;
    }
}
