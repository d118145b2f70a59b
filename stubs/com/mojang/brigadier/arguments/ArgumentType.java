// Stand-in for Brigadier (com.mojang:brigadier), which no reachable registry serves: only the members Plinth and its example host call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one word of a typed line into an argument value.
 */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
