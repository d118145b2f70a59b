// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.api.distmarker;

/**
 * The side the game was launched as.
 */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
