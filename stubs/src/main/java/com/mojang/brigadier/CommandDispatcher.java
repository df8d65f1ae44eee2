// Stand-in for Brigadier's CommandDispatcher: a command tree that parses input, and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    /**
     * Used whenever no child gave its own error; Brigadier instead throws "Unknown command" or
     * "Incorrect argument for command" and attaches the input position.
     */
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal's tree to the root; a literal already there is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node kept in the tree, which after a merge is the older node; Brigadier
        // returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the whole input (without a leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, input, 0, source, new HashMap<>());
        return parsed.command().run(new CommandContext<>(source, parsed.arguments()));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private Parsed<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (cursor >= input.length()) {
            if (node.getCommand() == null) throw UNKNOWN.create();
            return new Parsed<>(node.getCommand(), args);
        }
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ') throw UNKNOWN.create();
            start++;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = start + literal.getLiteral().length();
                    if (input.startsWith(literal.getLiteral(), start) && (end == input.length() || input.charAt(end) == ' ')) {
                        // As in Brigadier, a matching literal is the only path tried.
                        return parse(child, input, end, source, args);
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    StringReader reader = new StringReader(input);
                    reader.setCursor(start);
                    Object value = argument.getType().parse(reader);
                    int end = reader.getCursor();
                    if (end == input.length() || input.charAt(end) == ' ') {
                        Map<String, Object> more = new HashMap<>(args);
                        more.put(argument.getName(), value);
                        return parse(child, input, end, source, more);
                    }
                }
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        // Rethrows the first child's error even when several children failed; Brigadier rethrows a
        // child's error only when exactly one failed.
        throw failure != null ? failure : UNKNOWN.create();
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) out.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) out.add(child);
        return out;
    }
}
