/*
 * Runs when NeoForge constructs this mod: it bootstraps Plinth with a NeoForge platform handle
 * plus this mod's id and version, then adds the command registration listener.
 */
package org.zensavel.plinth.neoforge;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.zensavel.plinth.api.Plinth;
import org.zensavel.plinth.bootstrap.PlinthBootstrapRequest;
import org.zensavel.plinth.generated.PlinthModMetadata;

@Mod(PlinthModMetadata.MOD_ID)
public final class PlinthNeoForgeEntrypoint {
    public PlinthNeoForgeEntrypoint(ModContainer modContainer) {
        Plinth.bootstrap(PlinthBootstrapRequest.builder(NeoForgePlatformHandle.create())
            .modId(PlinthModMetadata.MOD_ID)
            .modVersion(modContainer.getModInfo().getVersion().toString())
            .build());
        // RegisterCommandsEvent is posted on the game event bus, so the listener is attached to
        // NeoForge.EVENT_BUS rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(PlinthNeoForgeCommands::register);
    }
}
