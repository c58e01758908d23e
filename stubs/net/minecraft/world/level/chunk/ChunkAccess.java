// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos chunkPos;
    private final LevelChunkSection[] sections;
    private final int minBuildHeight;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos, int minBuildHeight, int height) {
        this.chunkPos = pos;
        this.minBuildHeight = minBuildHeight;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos m_7697_() { return chunkPos; }

    @Override
    public int m_141937_() { return minBuildHeight; }

    @Override
    public int m_141928_() { return sections.length << 4; }

    public LevelChunkSection m_183278_(int index) { return sections[index]; }

    public int m_151568_(int y) { return (y >> 4) - (minBuildHeight >> 4); }

    public int m_280525_() {
        for (int i = sections.length - 1; i >= 0; i--) if (!sections[i].m_188008_()) return i;
        return -1;
    }

    public int m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = minBuildHeight + m_141928_() - 1; y >= minBuildHeight; y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y;
        }
        return minBuildHeight - 1;
    }

    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }

    public int m_151559_() { return sections.length; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int i = (pos.m_123342_() - minBuildHeight) >> 4;
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return sections[i].m_62982_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int i = (pos.m_123342_() - minBuildHeight) >> 4;
        if (i < 0 || i >= sections.length) return null;
        return sections[i].m_62986_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return null; }

    @Nullable
    public StructureStart m_213652_(Structure structure) { return structureStarts.get(structure); }

    /**
     * Records the start without marking the chunk unsaved, unlike Minecraft, which sets the
     * unsaved flag here.
     */
    public void m_213792_(Structure structure, StructureStart start) { structureStarts.put(structure, start); }

}
