// Plain stand-in for Minecraft's client: narration element kinds.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
