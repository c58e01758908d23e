// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Plumbing: the plain text of these contents. */
    String text();
}
