// Stand-in for Brigadier's CommandDispatcher: a command tree that parses input, runs commands and suggests words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import org.jspecify.annotations.Nullable;

public class CommandDispatcher<S> {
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
        throw failure != null ? failure : UNKNOWN.create();
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) out.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) out.add(child);
        return out;
    }

    /** Completions for the last word of the input, from literals and argument suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Set<String> found = new LinkedHashSet<>();
        suggest(root, input, 0, source, new HashMap<>(), found);
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        found.forEach(builder::suggest);
        return builder.buildFuture();
    }

    private void suggest(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args, Set<String> found) {
        int start = node == root ? cursor : cursor + 1;
        if (start > input.length() || (node != root && input.charAt(cursor) != ' ')) return;
        boolean lastWord = input.indexOf(' ', start) < 0;
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            if (lastWord) {
                String typed = input.substring(start);
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (literal.getLiteral().startsWith(typed)) found.add(literal.getLiteral());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                    try {
                        Suggestions s = argument.getCustomSuggestions().getSuggestions(
                                new CommandContext<>(source, args), new SuggestionsBuilder(input, start)).join();
                        for (Suggestion suggestion : s.getList()) found.add(suggestion.getText());
                    } catch (CommandSyntaxException e) {
                        // A provider that fails offers nothing.
                    }
                }
                continue;
            }
            Integer end = consume(child, input, start, args);
            if (end != null) suggest(child, input, end, source, args, found);
        }
    }

    private @Nullable Integer consume(CommandNode<S> child, String input, int start, Map<String, Object> args) {
        if (child instanceof LiteralCommandNode<S> literal) {
            int end = start + literal.getLiteral().length();
            return input.startsWith(literal.getLiteral(), start) && end < input.length() && input.charAt(end) == ' ' ? end : null;
        }
        if (child instanceof ArgumentCommandNode<S, ?> argument) {
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                args.put(argument.getName(), argument.getType().parse(reader));
                return reader.getCursor();
            } catch (CommandSyntaxException e) {
                return null;
            }
        }
        return null;
    }
}
