// Plain stand-in for Mojang Brigadier: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

/** Parses a command line against the registered tree (literals before arguments, with backtracking),
 *  checks each node's requirement against the source, and runs the command of the last node. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> args = new HashMap<>();
        try {
            Command<S> command = walk(root, input, 0, source, args);
            StringReader reader = new StringReader(input);
            reader.setCursor(input.length());
            return new ParseResults<>(new CommandContextBuilder<>(source, args, command), reader, null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(new CommandContextBuilder<>(source, args, null), new StringReader(input), e);
        }
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        String input = parse.getReader().getString();
        return parse.getContext().getCommand().run(parse.getContext().build(input));
    }

    private Command<S> walk(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (cursor >= input.length()) {
            if (node.getCommand() != null && node != root) return node.getCommand();
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, cursor);
        }
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ')
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, cursor);
            start = cursor + 1;
        }
        CommandSyntaxException best = null;
        // Each usable child is tried in turn, backtracking on failure, and the first full match
        // wins. Brigadier instead tries only a literal that matches the next word, and arguments
        // only when none does. It parses all of those and prefers results that read everything
        // without errors.
        for (CommandNode<S> child : node.orderedChildren()) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                Map<String, Object> next = new HashMap<>(args);
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = input.indexOf(' ', start);
                    String word = input.substring(start, end < 0 ? input.length() : end);
                    if (!word.equals(literal.getLiteral())) continue;
                    reader.setCursor(start + word.length());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    Object value = parse(argument.getType(), reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                    next.put(argument.getName(), value);
                }
                Command<S> found = walk(child, input, reader.getCursor(), source, next);
                args.clear();
                args.putAll(next);
                return found;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error"
                : "Incorrect argument for command", input, start);
    }

    private static Object parse(ArgumentType<?> type, StringReader reader) throws CommandSyntaxException {
        return type.parse(reader);
    }
}
