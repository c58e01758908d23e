// Plain stand-in for Mojang Brigadier: only what the seltevan mod (and the other stand-ins) call.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    /** Plumbing: the suggested texts. */
    public List<String> texts() { return list; }
}
