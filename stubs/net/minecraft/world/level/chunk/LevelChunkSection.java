// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmpty;

    public LevelChunkSection() { }

    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = m_62982_(x, y, z);
        if (!old.m_60795_()) nonEmpty--;
        if (!state.m_60795_()) nonEmpty++;
        states[i] = state;
        return old;
    }

    /**
     * Ignores useLocks, unlike Minecraft, which takes the section's lock when it is true.
     */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) { return m_62986_(x, y, z, state); }

    public boolean m_188008_() { return nonEmpty == 0; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
