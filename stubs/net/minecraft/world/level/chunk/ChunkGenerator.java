// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import com.mojang.datafixers.util.Pair;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** No world generation: a flat generator at sea level, which finds the structure starts already recorded in chunks. */
public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource m_62218_() { return biomeSource; }

    public int m_6337_() { return 63; }

    private int baseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return m_6337_() + 1; }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return baseHeight(x, z, type, level, random) - 1;
    }

    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from,
                                                       int radius, boolean skipKnown) {
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDist = Double.MAX_VALUE;
        for (LevelChunk chunk : level.loadedChunks()) {
            for (Holder<Structure> h : structures) {
                StructureStart start = chunk.m_213652_(h.m_203334_());
                if (start == null || !start.m_73603_()) continue;
                BlockPos at = start.m_73601_().m_162394_();
                if (Math.abs((at.m_123341_() >> 4) - (from.m_123341_() >> 4)) > radius
                        || Math.abs((at.m_123343_() >> 4) - (from.m_123343_() >> 4)) > radius) continue;
                double d = at.m_123331_(from);
                if (d < bestDist) {
                    bestDist = d;
                    best = Pair.of(at, h);
                }
            }
        }
        return best;
    }

    /** Places the biomes' features in a chunk (no world generation in the stand-in). */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}
}
