// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.LevelReader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class SpreadingSnowyDirtBlock extends Block {
    protected SpreadingSnowyDirtBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** Grass stays grass unless a fluid covers it. */
    private static boolean canBeGrass(BlockState state, LevelReader level, BlockPos pos) {
        // Skips Minecraft's snow layer and light checks.
        BlockState above = level.m_8055_(pos.m_7494_());
        return above.m_60795_() || above.m_60819_().m_76178_();
    }
}
