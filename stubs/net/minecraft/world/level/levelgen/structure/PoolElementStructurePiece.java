// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;

    /** Plumbing: a jigsaw piece of an element, covering the given box. */
    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox box) {
        super(null, 0, box);
        this.element = element;
    }

    public StructurePoolElement m_209918_() { return element; }

    /**
     * Places nothing, where Minecraft's piece places its element's blocks.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) { }
}
