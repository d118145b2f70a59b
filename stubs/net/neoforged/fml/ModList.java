// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The mods of the current launch.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return FMLLoader.getCurrent().getMods();
    }
}
