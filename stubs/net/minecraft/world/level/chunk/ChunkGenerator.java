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
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.resources.ResourceLocation;
import java.util.Optional;

/** No world generation: a flat generator at sea level; a chunk's structure starts come from the structure sets' placements. */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    /** The structure sets a flat generator's structure_overrides name; null places every set (as the noise generator). */
    @Nullable private final java.util.Set<ResourceLocation> structureOverrides;

    public ChunkGenerator(BiomeSource biomeSource) { this(biomeSource, null); }

    /** Plumbing: a generator whose level places only the named structure sets. */
    public ChunkGenerator(BiomeSource biomeSource, @Nullable java.util.Set<ResourceLocation> structureOverrides) {
        this.biomeSource = biomeSource;
        this.structureOverrides = structureOverrides;
    }

    /** The structure sets this generator's level places. */
    private java.util.List<StructureSet> structureSets() {
        var registry = BuiltInRegistries.<StructureSet>registry(Registries.f_256998_);
        java.util.List<StructureSet> out = new java.util.ArrayList<>();
        for (StructureSet set : registry) if (structureOverrides == null || structureOverrides.contains(registry.m_7981_(set))) out.add(set);
        return out;
    }

    public BiomeSource m_62218_() { return biomeSource; }

    public int m_6337_() { return 63; }

    private int baseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return m_6337_() + 1; }

    /**
     * Always 63 in this stub; Minecraft's generators derive it from their terrain.
     */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return baseHeight(x, z, type, level, random) - 1;
    }

    /** The nearest start of these structures, ring by ring of regions up to radius: each random_spread structure set
     *  holding one of them names the candidate chunk of every region on the ring, whose start (made with the chunk)
     *  is read there. */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from,
                                                       int radius, boolean skipKnown) {
        int cx = from.m_123341_() >> 4, cz = from.m_123343_() >> 4;
        for (int ring = 0; ring <= radius; ring++) {
            Pair<BlockPos, Holder<Structure>> best = null;
            for (StructureSet set : structureSets()) {
                Pair<BlockPos, Holder<Structure>> found = onRing(level, set, structures, cx, cz, ring, skipKnown);
                if (found != null && (best == null || from.m_123331_(found.getFirst()) < from.m_123331_(best.getFirst()))) best = found;
            }
            if (best != null) return best;
        }
        return null;
    }

    @Nullable
    private Pair<BlockPos, Holder<Structure>> onRing(ServerLevel level, StructureSet set, HolderSet<Structure> structures,
                                                     int cx, int cz, int ring, boolean skipKnown) {
        for (int i = -ring; i <= ring; i++) {
            for (int j = -ring; j <= ring; j++) {
                if (i != -ring && i != ring && j != -ring && j != ring) continue;
                ChunkPos at = set.potentialChunk(level.m_7328_(), cx + set.spacing() * i, cz + set.spacing() * j);
                for (Holder<Structure> h : structures) {
                    if (!set.structures().contains(h.m_203334_())) continue;
                    StructureStart start = startAt(level, h.m_203334_(), at);
                    if (start != null && (!skipKnown || start.addReference())) return Pair.of(new BlockPos(at.m_45604_(), 0, at.m_45605_()), h);
                }
            }
        }
        return null;
    }

    /** The structure's start in that chunk (the chunk is made, with its starts, if it was not yet); null if none. */
    @Nullable
    private StructureStart startAt(ServerLevel level, Structure structure, ChunkPos at) {
        return level.m_7726_().m_7131_(at.f_45578_, at.f_45579_).m_213652_(structure);
    }

    /** Plumbing, generation's structure-start step for a chunk first made: each of the level's structure sets whose
     *  region picks this chunk starts the first of its structures that fits here, recorded in the chunk and the
     *  level's structure manager; no blocks are placed. */
    public void createStructures(ServerLevel level, ChunkAccess chunk) {
        ChunkPos at = chunk.m_7697_();
        for (StructureSet set : structureSets()) {
            if (!set.potentialChunk(level.m_7328_(), at.f_45578_, at.f_45579_).equals(at)) continue;
            // Takes the first structure that fits, in set order; Minecraft picks among a set's
            // structures at random by weight.
            for (Structure structure : set.structures()) {
                Optional<Structure.GenerationStub> stub = structure.findValidGenerationPoint(new Structure.GenerationContext(
                        level.m_9598_(), this, biomeSource, null, level.m_215082_(), level.m_7328_(), at, null));
                if (stub.isEmpty()) continue;
                StructurePiecesBuilder pieces = new StructurePiecesBuilder();
                stub.get().generator().accept(pieces);
                StructureStart start = new StructureStart(structure, at, 0, pieces.pieces());
                if (!start.m_73603_()) continue;
                chunk.m_213792_(structure, start);
                level.m_215010_().addStart(start);
                break;
            }
        }
    }

    /** Places the biomes' features in a chunk (no world generation in the stand-in). */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {}
}
