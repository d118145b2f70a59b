// Stand-in for Minecraft, which no reachable registry serves: only the members Plinth and its example host call.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Who runs a command: a permission level, and where its success and failure messages go.
 */
public class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<Component> successes;
    private final Consumer<Component> failures;

    public CommandSourceStack(int permissionLevel, Consumer<Component> successes, Consumer<Component> failures) {
        this.permissionLevel = permissionLevel;
        this.successes = successes;
        this.failures = failures;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * @param allowLogging whether other operators are told too; there are none here
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        successes.accept(message.get());
    }

    public void sendFailure(Component message) {
        failures.accept(message);
    }
}
