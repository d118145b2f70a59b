// Stand-in for NeoForge/FML, which no reachable registry serves: only the members Plinth and its example host call.
package net.neoforged.fml.loading;

/**
 * Versions of the running game and loader.
 */
public record VersionInfo(String mcVersion, String neoForgeVersion) {
}
