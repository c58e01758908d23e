// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /**
     * Every level gets the overworld height here.
     */
    default int m_141928_() { return 384; }

    default int m_141937_() { return -64; }
}
