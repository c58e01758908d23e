// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

/** Literal text contents (package helper). */
record LiteralText(String value) implements ComponentContents {
    @Override public String text() { return value; }
}
