// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
