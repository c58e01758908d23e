package com.seltevan.mod.depth;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Terrain helpers for the Depth of Myth: the {@link #STRIP} and {@link #SEABED} block tags,
 * a water-only check for block states, and seabed repainting of generated chunks.
 */
public final class DepthOfMythTerrain {

    private DepthOfMythTerrain() {
    }

    /** Blocks always treated as water-only. */
    public static final TagKey<Block> STRIP = BlockTags.create(
            new ResourceLocation("seltevan", "depth_of_myth_strip"));

    /** Seabed blocks that get repainted below sea level. */
    public static final TagKey<Block> SEABED = BlockTags.create(
            new ResourceLocation("seltevan", "depth_of_myth_seabed"));

    /**
     * Maximum number of seabed blocks under the surface that are turned into dirt.
     */
    private static final int SEABED_DEPTH = 4;

    public static boolean isWaterOnly(BlockState state) {
        // The strip tag takes priority over every state-based check below.
        if (state.m_204336_(STRIP)) {
            return true;
        }
        // A state counts as water-only when it is not the water block itself and not solid, holds
        // water, and lacks the property checked last.
        return !state.m_60713_(Blocks.f_49990_)
                && !state.m_280555_()
                && state.m_60819_().m_205070_(FluidTags.f_13131_)
                && !state.m_61138_(BlockStateProperties.f_61362_);
    }

    /**
     * Repaints every column of a chunk whose ocean floor lies below sea level and above the
     * minimum build height: a {@link #SEABED} or dirt surface block becomes a grass block,
     * and up to {@link #SEABED_DEPTH} {@link #SEABED} blocks directly below it become dirt.
     * Columns inside a nearby structure are left intact. Returns whether anything changed.
     */
    public static boolean repaintSeabed(ChunkAccess chunk, StructureManager structures,
                                        int seaLevel) {
        boolean changed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        // Structures are looked up once per chunk, from the chunk's start section position,
        // instead of once per column.
        Set<Structure> nearby = structures.m_220522_(chunk.m_7697_().m_45615_())
                .keySet();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR, x, z);
                // Columns at or above sea level, or with the floor at the minimum build height,
                // are left as they are.
                if (top >= seaLevel || top <= chunk.m_141937_()) {
                    continue;
                }
                pos.m_122178_(baseX + x, top, baseZ + z);
                BlockState surface = chunk.m_8055_(pos);
                if (!surface.m_204336_(SEABED) && !surface.m_60713_(Blocks.f_50493_)) {
                    continue;
                }
                if (insideStructure(structures, nearby, pos)) {
                    continue;
                }
                // Dirt surfaces are also turned into grass, so repainting a column a second time
                // gives the same result.
                chunk.m_6978_(pos, Blocks.f_50440_.m_49966_(), false);
                // The dirt layer stops at the first block that is not in the seabed tag, so rock
                // beneath stays untouched.
                for (int depth = 1; depth <= SEABED_DEPTH; depth++) {
                    pos.m_142448_(top - depth);
                    if (!chunk.m_8055_(pos).m_204336_(SEABED)) {
                        break;
                    }
                    chunk.m_6978_(pos, Blocks.f_50493_.m_49966_(), false);
                }
                // Changed is set as soon as the surface block is replaced, even when no block
                // below it became dirt.
                changed = true;
            }
        }
        return changed;
    }

    /** Whether {@code pos} lies inside any of the given structures. */
    private static boolean insideStructure(StructureManager structures, Set<Structure> nearby,
                                           BlockPos pos) {
        for (Structure structure : nearby) {
            // A column is spared if its surface block lies inside any structure start found
            // nearby.
            if (structures.m_220524_(pos, structure).m_73603_()) {
                return true;
            }
        }
        return false;
    }
}
