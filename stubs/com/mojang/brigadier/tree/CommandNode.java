// Plain stand-in for Mojang Brigadier: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /** Adds the child, merging it into an existing child of the same name. */
    public void addChild(CommandNode<S> node) {
        // A RootCommandNode child is accepted here; Brigadier throws
        // UnsupportedOperationException.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        // Only fills a missing command; Brigadier replaces the existing child's command whenever
        // the new node has one.
        if (node.getCommand() != null && existing.getCommand() == null) {
            CommandNode<S> merged = existing.withCommand(node.getCommand());
            for (CommandNode<S> c : existing.getChildren()) merged.addChild(c);
            children.put(node.getName(), merged);
            existing = merged;
        }
        for (CommandNode<S> c : node.getChildren()) existing.addChild(c);
    }

    abstract CommandNode<S> withCommand(Command<S> command);

    /** Literals are tried before arguments. */
    public List<CommandNode<S>> orderedChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) out.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) out.add(c);
        return out;
    }
}
