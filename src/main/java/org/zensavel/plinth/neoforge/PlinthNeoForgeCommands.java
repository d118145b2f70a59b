/*
 * Adds a /plinth command tree, limited to gamemaster permission, for reloading, listing and
 * validating the configs of mods registered with Plinth. Each subcommand delegates to a Plinth
 * static method and reports the outcome to the command source. Each handler returns a Brigadier
 * result count, where zero signals failure.
 */
package org.zensavel.plinth.neoforge;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.zensavel.plinth.api.ConfigReloadReport;
import org.zensavel.plinth.api.Plinth;
import org.zensavel.plinth.config.ReloadPolicy;

final class PlinthNeoForgeCommands {
    private PlinthNeoForgeCommands() {
    }

    static void register(RegisterCommandsEvent event) {
        // Tree layout: "reload all", "reload <modId>", "list" and "validate <modId>". Both modId
        // arguments suggest the currently registered ids, and the permission check on the root
        // covers every branch.
        event.getDispatcher().register(Commands.literal("plinth")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("reload")
                .then(Commands.literal("all").executes(context -> reloadAll(context.getSource())))
                .then(Commands.argument("modId", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(Plinth.registeredModIds(), builder))
                    .executes(context -> reload(context.getSource(), StringArgumentType.getString(context, "modId")))))
            .then(Commands.literal("list").executes(context -> list(context.getSource())))
            .then(Commands.literal("validate")
                .then(Commands.argument("modId", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(Plinth.registeredModIds(), builder))
                    .executes(context -> validate(context.getSource(), StringArgumentType.getString(context, "modId"))))));
    }

    /**
     * Checks the id against the registered set before reloading, so a typo gets a clear "Unknown"
     * message instead of reaching the reload call.
     */
    private static int reload(CommandSourceStack source, String modId) {
        if (!Plinth.registeredModIds().contains(modId)) {
            source.sendFailure(Component.literal("Unknown Plinth mod: " + modId));
            return 0;
        }
        try {
            ConfigReloadReport report = Plinth.reloadConfigsReport(modId);
            // The true flag broadcasts the success message to other operators as well as the
            // sender.
            source.sendSuccess(() -> Component.literal("Reloaded " + report.configs().size() + " config file(s) for " + modId + pending(report)), true);
            // Clamped to at least 1 so a successful reload still counts as success with zero
            // config files; for example, 0 files returns 1 and 3 files return 3.
            return Math.max(1, report.configs().size());
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("Failed to reload " + modId + ": " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Reloads each registered mod in turn. A failure is reported and counted but does not stop the
     * remaining mods.
     */
    private static int reloadAll(CommandSourceStack source) {
        int succeeded = 0;
        int failed = 0;
        for (String modId : Plinth.registeredModIds()) {
            try {
                Plinth.reloadConfigsReport(modId);
                succeeded++;
            } catch (RuntimeException exception) {
                failed++;
                source.sendFailure(Component.literal("Failed to reload " + modId + ": " + friendly(exception)));
            }
        }
        // Copied into effectively final locals because the counters change in the loop and the
        // message lambda cannot capture them.
        int successCount = succeeded;
        int failureCount = failed;
        source.sendSuccess(() -> Component.literal("Reload all completed: " + successCount + " succeeded, " + failureCount + " failed"), true);
        // With three mods where one fails, the summary reads "2 succeeded, 1 failed" and the
        // command returns 2. It returns 0 when nothing is registered or everything fails.
        return succeeded;
    }

    private static int list(CommandSourceStack source) {
        Set<String> ids = Plinth.registeredModIds();
        // Ids appear in the set's iteration order. With no registered mods the message ends after
        // the colon and the command returns 0. The false flag keeps the message from other
        // operators.
        source.sendSuccess(() -> Component.literal("Plinth mods: " + String.join(", ", ids)), false);
        return ids.size();
    }

    private static int validate(CommandSourceStack source, String modId) {
        try {
            int count = Plinth.validateConfigs(modId);
            source.sendSuccess(() -> Component.literal("Validated " + count + " config file(s) for " + modId), false);
            // Clamped to at least 1 so a valid mod with zero files still reports success.
            return Math.max(1, count);
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("Validation failed for " + modId + ": " + friendly(exception) + ". Previous configuration remains active."));
            return 0;
        }
    }

    /**
     * Appends the pending results the report gives for the world-reload and game-restart policies,
     * so operators see what the reload could not apply immediately.
     */
    private static String pending(ConfigReloadReport report) {
        return "; pending world reload: " + report.pending(ReloadPolicy.WORLD_RELOAD)
            + ", game restart: " + report.pending(ReloadPolicy.GAME_RESTART);
    }

    // Message of the innermost cause, or its class name when it has none.
    private static String friendly(Throwable throwable) {
        // Follows getCause to the end of the chain; a RuntimeException wrapping an
        // IOException("bad") yields "bad", and an IOException with a null message yields
        // "IOException".
        Throwable current = throwable;
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }
}
