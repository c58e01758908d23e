// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int m_123171_(int blockCoord) { return blockCoord >> 4; }
}
