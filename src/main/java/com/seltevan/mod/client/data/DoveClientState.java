package com.seltevan.mod.client.data;

import com.seltevan.mod.stormmod.DoveCoverage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/**
 * <b>Client-side mirror of the placed dove anchors.</b>
 *
 * <p>Each snapshot replaces the whole list. {@link #COVERED_CHUNKS} caches the
 * union of covered chunks so a shelter check is a single set lookup rather
 * than a recompute.
 */
public final class DoveClientState {
    private DoveClientState() {}

    private static final List<DoveCoverage.Anchor> ANCHORS = new ArrayList<>();

    /**
     * Union of every {@code ChunkPos.m_45588_()}-packed long currently
     * sheltered by at least one anchor.
     */
    private static final Set<Long> COVERED_CHUNKS = new HashSet<>();

    /**
     * Replace the mirror with the given snapshot and recompute
     * {@link #COVERED_CHUNKS}.
     */
    public static void set(List<DoveCoverage.Anchor> anchors) {
        // Keeps its own copy of the anchors, so later changes to the caller's list do not show
        // through here.
        ANCHORS.clear();
        ANCHORS.addAll(anchors);

        // The chunk set is rebuilt from scratch so chunks left by removed anchors stop counting as
        // sheltered.
        COVERED_CHUNKS.clear();
        for (DoveCoverage.Anchor anchor : anchors) {
            // Overlapping anchors add the same chunk twice, which the set keeps once.
            DoveCoverage.forEachCoveredChunk(anchor.pos(), anchor.radiusChunks(),
                    chunk -> COVERED_CHUNKS.add(chunk.m_45588_()));
        }
    }

    /** Drop every anchor. */
    public static void clear() {
        ANCHORS.clear();
        COVERED_CHUNKS.clear();
    }

    public static List<DoveCoverage.Anchor> anchors() {
        // A read-only view of the live list; it reflects later snapshots rather than being a copy.
        return Collections.unmodifiableList(ANCHORS);
    }

    public static boolean isEmpty() {
        return ANCHORS.isEmpty();
    }

    /** Whether any anchor covers this chunk. */
    public static boolean isSheltered(ChunkPos pos) {
        return COVERED_CHUNKS.contains(pos.m_45588_());
    }

    /** Block-position overload. */
    public static boolean isSheltered(BlockPos pos) {
        return isSheltered(new ChunkPos(pos));
    }

    /** {@code (x, z)} world block coordinates. */
    public static boolean isSheltered(int blockX, int blockZ) {
        // Shifting by 4 turns block coordinates into chunk coordinates (16 blocks per chunk), so
        // block -1 lands in chunk -1, not 0.
        return COVERED_CHUNKS.contains(ChunkPos.m_45589_(blockX >> 4, blockZ >> 4));
    }
}
