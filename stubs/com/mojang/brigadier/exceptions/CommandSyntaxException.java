// Plain stand-in for Mojang Brigadier: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** Plumbing: a syntax error with its message, and where in the input it was found (-1 if unknown). */
    public CommandSyntaxException(String message, String input, int cursor) {
        // Stack traces are always off; Brigadier enables them by default.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Plumbing: an error about the command's target rather than its text. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    @Override public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int from = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(input.length(), cursor)) + "<--[HERE]";
    }

    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
