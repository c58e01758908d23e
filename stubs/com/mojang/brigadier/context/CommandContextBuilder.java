// Plain stand-in for Mojang Brigadier: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.HashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    /** Plumbing: made by the dispatcher's parse. */
    public CommandContextBuilder(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = new HashMap<>(arguments);
        this.command = command;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, arguments); }
}
