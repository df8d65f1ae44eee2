// Stand-in for Brigadier's ArgumentCommandNode: a node that parses a value of its argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Predicate;
import org.jspecify.annotations.Nullable;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    /**
     * Unlike Brigadier's constructor, this one takes no suggestion provider, redirect, redirect
     * modifier or fork flag.
     */
    public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable Command<S> command,
            Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }
}
