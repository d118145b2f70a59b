/*
 * Describes the running NeoForge environment in the loader-neutral form the shared platform code
 * expects. It reads the loaded mod ids, the Minecraft and NeoForge versions, the config and game
 * directories and the physical side from the live loader. It then hands them, with the loader type
 * fixed to NEOFORGE, to the common base class.
 */
package org.zensavel.plinth.neoforge;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

import org.zensavel.plinth.platform.AbstractPlatformHandle;
import org.zensavel.plinth.platform.LoaderType;
import org.zensavel.plinth.platform.RuntimeEnvironment;

public final class NeoForgePlatformHandle extends AbstractPlatformHandle {
    /**
     * Queries the loader's global state directly, so it depends on NeoForge having built its mod
     * list and version info; the entrypoint constructor calls it during mod construction.
     */
    public static NeoForgePlatformHandle create() {
        // Duplicate ids collapse into one entry, and the resulting set cannot be modified
        // afterwards.
        Set<String> loadedMods = ModList.get().getMods().stream()
            .map(IModInfo::getModId)
            .collect(Collectors.toUnmodifiableSet());
        // Only the client dist maps to CLIENT; every other dist value is reported as
        // DEDICATED_SERVER.
        return new NeoForgePlatformHandle(
            FMLLoader.getCurrent().getVersionInfo().mcVersion(),
            FMLLoader.getCurrent().getVersionInfo().neoForgeVersion(),
            FMLPaths.CONFIGDIR.get(),
            FMLPaths.GAMEDIR.get(),
            FMLEnvironment.getDist() == Dist.CLIENT ? RuntimeEnvironment.CLIENT : RuntimeEnvironment.DEDICATED_SERVER,
            loadedMods
        );
    }

    /**
     * Takes every value explicitly, so a handle can be built without consulting the loader; only
     * the loader type is fixed.
     */
    public NeoForgePlatformHandle(
        String minecraftVersion,
        String loaderVersion,
        Path configDirectory,
        Path gameDirectory,
        RuntimeEnvironment environment,
        Set<String> loadedMods
    ) {
        super(LoaderType.NEOFORGE, minecraftVersion, loaderVersion, configDirectory, gameDirectory, environment, loadedMods);
    }
}
