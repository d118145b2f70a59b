// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * The side of the current launch.
 */
public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return FMLLoader.getCurrent().dist();
    }
}
