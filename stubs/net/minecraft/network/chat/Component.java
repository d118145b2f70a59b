// Stand-in for Minecraft, which no reachable registry serves: only the members Plinth and its example host call.
package net.minecraft.network.chat;

/**
 * A chat message; here only its plain text.
 */
@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
