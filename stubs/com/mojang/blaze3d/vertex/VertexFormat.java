// Plain stand-in for Minecraft's client: vertex formats and primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) { this.name = name; }

    public enum Mode {
        LINES, QUADS
    }
}
