// Stand-in for Brigadier (com.mojang:brigadier), which no reachable registry serves: only the members Plinth and its example host call.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * Holds the registered command trees, runs typed lines through them and completes partly typed
 * ones. Words are separated by spaces; a node whose requirement the source fails does not exist
 * for that source.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /**
     * Runs one line for the source and returns the command's result.
     *
     * @throws CommandSyntaxException if a word matches no node or the line ends on a node with
     *                                nothing to run
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        ArgumentBuilder<S, ?> node = walk(words(input), source, arguments);
        if (node == null || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the last, partly typed word of the line, sorted.
     */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        List<String> typed = words(input.substring(0, start));
        if (!typed.isEmpty()) {
            ArgumentBuilder<S, ?> node = walk(typed, source, arguments);
            children = node.getArguments();
        }
        String partial = input.substring(start).toLowerCase();
        TreeSet<String> result = new TreeSet<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(partial))
                result.add(literal.getLiteral());
            SuggestionProvider<S> provider = child instanceof RequiredArgumentBuilder<?, ?> ? argument(child).getSuggestionsProvider() : null;
            if (provider != null)
                result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, start)).join().getList());
        }
        return new Suggestions(new ArrayList<>(result));
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> children = roots;
        for (String word : words) {
            node = match(children, word, source, arguments);
            if (node == null) throw new CommandSyntaxException("Unknown or incorrect argument '" + word + "'");
            children = node.getArguments();
        }
        return node;
    }

    /**
     * A literal child wins over an argument child, so "reload all" is never read as a mod id.
     */
    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> child : children)
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word) && child.getRequirement().test(source))
                return child;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(source)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return child;
            } catch (CommandSyntaxException notThisOne) {
                // Another argument child may still take the word.
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <S> RequiredArgumentBuilder<S, ?> argument(ArgumentBuilder<S, ?> node) {
        return (RequiredArgumentBuilder<S, ?>) node;
    }

    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        for (String word : input.trim().split(" +"))
            if (!word.isEmpty()) words.add(word);
        return words;
    }
}
