// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
