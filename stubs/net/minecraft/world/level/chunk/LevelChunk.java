// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk of a level: reads and writes go to the level's own blocks; a server level's chunk holds its structure starts. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.m_141937_(), level.m_141928_());
        this.level = level;
        // a server chunk is first made by generation, whose structure-start step gives it its starts
        if (level instanceof net.minecraft.server.level.ServerLevel server && server.m_7726_().m_8481_() != null)
            server.m_7726_().m_8481_().createStructures(server, this);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    @Nullable
    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 2);
        return old;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
}
