// Plain stand-in for Minecraft's client: the mouse handler (a mixin target only).
package net.minecraft.client;

public class MouseHandler {
}
