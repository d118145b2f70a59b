// Stand-in for Brigadier (com.mojang:brigadier), which no reachable registry serves: only the members Plinth and its example host call.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * The completions offered for a partly typed line, as plain texts.
 */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
