/*
 * Places one camp template tile at the corner GuidingCampStructure gives it, with the same fixed
 * settings whether the piece is freshly built or reloaded from saved data. After the normal
 * template placement, the middle tile also places the summoning puddle through GuidingSummoning.
 */
package com.seltevan.mod.guiding;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * One template tile of the camp. The middle tile also places the summoning puddle at
 * the camp centre.
 */
public class GuidingCampPiece extends TemplateStructurePiece {

    public GuidingCampPiece(StructureTemplateManager manager, ResourceLocation template, BlockPos origin) {
        super(ModStructures.GUIDING_CAMP_PIECE.get(), 0, manager, template,
                template.toString(), settings(), origin);
    }

    /**
     * Rebuilds the placement settings through the callback rather than storing them, so a reloaded
     * piece places blocks exactly like a new one.
     */
    public GuidingCampPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructures.GUIDING_CAMP_PIECE.get(), tag, context.f_226956_(),
                id -> settings());
    }

    private static StructurePlaceSettings settings() {
        // Placed as authored: no rotation, no mirroring.
        return new StructurePlaceSettings()
                .m_74379_(Rotation.NONE)
                .m_74377_(Mirror.NONE)
                .m_74383_(BlockIgnoreProcessor.f_74046_);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos centrePos) {
        super.m_213694_(level, structureManager, generator, random, chunkBox, chunkPos, centrePos);

        // GuidingCampStructure lays tile (x2, z2) at corner + x2*45, so tile 2_2 starts at 2*45 =
        // 90 = CENTRE_X (likewise Z), which is the camp centre.
        int middle = 2;
        if (!f_163658_.endsWith("tile_" + middle + "_" + middle)) {
            return;
        }

        // The middle tile starts at the camp centre; the puddle goes at ground level there.
        BlockPos spawn = f_73658_.m_7918_(0, GuidingCamp.GROUND_Y, 0);
        // This method runs once per generated chunk the piece overlaps, so the puddle is placed
        // only by the chunk that holds the spawn block. This keeps it to one placement and out of
        // chunks not being generated.
        if (chunkBox.m_71051_(spawn)) {
            GuidingSummoning.placePuddle(level, spawn);
        }
    }

    /**
     * Data markers in the templates are left as they are.
     */
    @Override
    protected void m_213704_(String dataId, BlockPos pos, ServerLevelAccessor level,
                             RandomSource random, BoundingBox box) {
        // No data markers are handled.
    }
}
