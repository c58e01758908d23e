package com.seltevan.mod.stormmod;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Coverage geometry of PROTECTION DOVE arrays: array radius and the chunks it covers. */
public final class DoveCoverage {

    private DoveCoverage() {}

    /** Base coverage radius in blocks. */
    public static final int BASE_RADIUS_BLOCKS = 80;
    /** Minimum array radius in chunks. */
    public static final int BASE_RADIUS_CHUNKS = 5;
    /** Doves link when within this many BLOCKS (horizontal) of their array leader. */
    public static final int LINK_RANGE_BLOCKS = 96;

    /** Farthest an array may extend from its primary, in chunks. */
    public static final int MAX_ARRAY_RADIUS_CHUNKS = 32;

    /** Whether {@code level} is the overworld, the only dimension doves cover. */
    public static boolean isDoveDimension(Level level) {
        return level != null && Level.f_46428_.equals(level.m_46472_());
    }

    /** One array as sent to clients: the primary, its radius and the other members. */
    public record Anchor(BlockPos pos, int radiusChunks, List<BlockPos> secondaries) {}

    /** Radius in blocks for a {@code radiusChunks} array: {@code (radius+0.5)·16}. */
    public static double radiusBlocks(int radiusChunks) {
        // The extra half chunk reaches the outer edge of the ring; for example 5 chunks gives 88
        // blocks against a nominal 80.
        return (radiusChunks + 0.5) * 16.0;
    }

    /** The radius of a {@code radiusChunks} ring in whole blocks. */
    public static int nominalRadiusBlocks(int radiusChunks) {
        return radiusChunks * 16;
    }

    /**
     * The radius an ARRAY'S coverage spans: at least {@link #BASE_RADIUS_CHUNKS}, grown
     * so each member's chunk (by Chebyshev distance from the primary's chunk) keeps
     * {@link #BASE_RADIUS_CHUNKS} around it, capped at {@link #MAX_ARRAY_RADIUS_CHUNKS}.
     */
    public static int arrayRadiusChunks(BlockPos primary, Collection<BlockPos> members) {
        ChunkPos centre = new ChunkPos(primary);
        int radius = BASE_RADIUS_CHUNKS;
        for (BlockPos member : members) {
            ChunkPos at = new ChunkPos(member);
            // Chebyshev distance matches the square chunk area that forEachCoveredChunk visits. A
            // member 3 chunks east and 7 north gives 7 + 5 = 12.
            int reach = Math.max(Math.abs(at.f_45578_ - centre.f_45578_),
                                 Math.abs(at.f_45579_ - centre.f_45579_)) + BASE_RADIUS_CHUNKS;
            radius = Math.max(radius, reach);
        }
        // The cap means a member farther than 27 chunks from the primary no longer keeps the full
        // 5-chunk margin around it.
        return Math.min(radius, MAX_ARRAY_RADIUS_CHUNKS);
    }

    /** Visits every chunk within Chebyshev distance {@code radiusChunks} of {@code dove}'s chunk. */
    public static void forEachCoveredChunk(BlockPos dove, int radiusChunks,
            Consumer<ChunkPos> out) {
        ChunkPos centre = new ChunkPos(dove);
        // This visits (2r+1)² chunks, so 1089 at the 16-chunk cap.
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
                out.accept(new ChunkPos(centre.f_45578_ + dx, centre.f_45579_ + dz));
            }
        }
    }
}
