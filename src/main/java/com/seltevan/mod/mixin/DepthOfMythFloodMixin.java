package com.seltevan.mod.mixin;

import com.seltevan.mod.depth.DepthOfMyth;
import com.seltevan.mod.depth.DepthOfMythTerrain;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Post-processes each Depth chunk after vanilla decoration: the seabed is repainted, then every
 * air or water-only cell becomes water, dry waterloggable blocks are waterlogged, and other
 * non-solid cells without fluid become water. Dimension-gated, so ordinary worlds are untouched.
 * {@code require = 0}: if the injection target ever shifts, the mixin no-ops instead of blocking
 * launch.
 */
@Mixin(ChunkGenerator.class)
public class DepthOfMythFloodMixin {

    /**
     * These four heightmaps are primed again after flooding, since water changes the
     * motion-blocking and surface heights.
     */
    private static final Set<Heightmap.Types> SELTEVAN$HEIGHTMAPS =
            EnumSet.of(Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.WORLD_SURFACE);

    /**
     * Runs at RETURN so the flooding sees the chunk after vanilla features are placed.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"), require = 0)
    private void seltevan$floodDepthOfMyth(WorldGenLevel level, ChunkAccess chunk,
                                             StructureManager structureManager, CallbackInfo ci) {
        if (!level.m_6018_().m_46472_().equals(DepthOfMyth.DIMENSION)) return;

        BlockState waterState = Blocks.f_49990_.m_49966_();
        int chunkMax = chunk.m_151558_();
        // The seabed is repainted first, so the flood pass below fills around the repainted
        // blocks.
        boolean changed = DepthOfMythTerrain.repaintSeabed(chunk, structureManager,
                ((ChunkGenerator) (Object) this).m_6337_());

        int sectionCount = chunk.m_151559_();

        for (int i = 0; i < sectionCount; i++) {
            LevelChunkSection section = chunk.m_183278_(i);
            // Section index is converted to a block Y by shifting the section Y left 4; for
            // example, section Y -4 starts at block -64.
            int sectionMinY = chunk.m_151568_(i) << 4;
            // Cells at or above the chunk's maximum height are never written.
            if (sectionMinY >= chunkMax) break;
            for (int y = 0; y < 16; y++) {
                if (sectionMinY + y >= chunkMax) break;
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.m_62982_(x, y, z);
                        if (state.m_60795_() || DepthOfMythTerrain.isWaterOnly(state)) {
                            // The final false skips the section's locking, which assumes nothing
                            // else touches this chunk during generation.
                            section.m_62991_(x, y, z, waterState, false);
                            changed = true;
                            continue;
                        }
                        if (state.m_61138_(BlockStateProperties.f_61362_)) {
                            // Waterloggable blocks: only the dry ones need flipping.
                            if (!state.m_61143_(BlockStateProperties.f_61362_)) {
                                section.m_62991_(x, y, z,
                                        state.m_61124_(BlockStateProperties.f_61362_, true), false);
                                changed = true;
                            }
                            continue;
                        }
                        // Remaining non-solid cells without a fluid become water.
                        if (state.m_280555_() || !state.m_60819_().m_76178_()) continue;
                        section.m_62991_(x, y, z, waterState, false);
                        changed = true;
                    }
                }
            }
        }

        // When nothing changed the heightmaps and the unsaved flag are left alone.
        if (changed) {
            // Re-prime the heightmaps and mark the chunk unsaved.
            Heightmap.m_64256_(chunk, SELTEVAN$HEIGHTMAPS);
            // Marking the chunk unsaved ensures the flooded state is written to disk.
            chunk.m_8092_(true);
        }
    }
}
