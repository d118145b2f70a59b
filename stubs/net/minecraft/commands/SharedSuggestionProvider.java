// Stand-in for Minecraft, which no reachable registry serves: only the members Plinth and its example host call.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * Completion helpers for command arguments.
 */
public interface SharedSuggestionProvider {
    /**
     * Offers each candidate that starts with the partly typed word, ignoring case.
     */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase();
        for (String candidate : candidates)
            if (candidate.toLowerCase().startsWith(remaining)) builder.suggest(candidate);
        return builder.buildFuture();
    }
}
