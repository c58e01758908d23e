// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String f_163658_;
    private StructureTemplate template;
    private StructurePlaceSettings placeSettings;
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager manager, ResourceLocation location,
                                  String templateName, StructurePlaceSettings settings, BlockPos pos) {
        super(type, genDepth, boxOf(manager.m_230359_(location), pos));
        this.f_163658_ = templateName;
        this.f_73658_ = pos;
        this.template = manager.m_230359_(location);
        this.placeSettings = settings;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager manager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFactory) {
        this(type, 0, manager, new ResourceLocation(tag.m_128461_("Template")), tag.m_128461_("Template"),
                settingsFactory.apply(new ResourceLocation(tag.m_128461_("Template"))),
                new BlockPos(tag.m_128451_("TPX"), tag.m_128451_("TPY"), tag.m_128451_("TPZ")));
    }

    /**
     * Unlike Minecraft, which builds the box through the place settings, this ignores rotation and
     * mirror; a 3 by 0 by 5 template at (10, 64, 20) spans (10, 64, 20) to (12, 64, 24).
     */
    private static BoundingBox boxOf(StructureTemplate template, BlockPos pos) {
        Vec3i size = template.m_163801_();
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + Math.max(size.m_123341_(), 1) - 1, pos.m_123342_() + Math.max(size.m_123342_(), 1) - 1,
                pos.m_123343_() + Math.max(size.m_123343_(), 1) - 1);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Unlike Minecraft, placement is not clipped to chunkBox, and m_213704_ is never called
        // for data markers.
        template.m_230328_(level, f_73658_, pivot, placeSettings, random, 2);
    }

    protected abstract void m_213704_(String dataId, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);
}
