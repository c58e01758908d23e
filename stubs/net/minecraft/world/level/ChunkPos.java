// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }

    public static long m_45589_(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }

    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_151390_() { return m_45604_() + 8; }

    public int m_151393_() { return m_45605_() + 8; }

    public BlockPos m_45615_() { return new BlockPos(m_45604_(), 0, m_45605_()); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    /**
     * Hashes the packed long, while the game mixes x and z through its own multiply-add formula,
     * so hash values differ.
     */
    @Override
    public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
