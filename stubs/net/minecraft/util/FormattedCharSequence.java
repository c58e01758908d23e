// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Plumbing: the plain text of this sequence (what a font would draw). */
    String text();
}
