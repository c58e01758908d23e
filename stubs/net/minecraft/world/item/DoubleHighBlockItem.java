// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        // Always air, whereas Minecraft uses water if water is above.
        context.m_43725_().m_7731_(context.m_8083_().m_7494_(), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 27);
        return super.m_7429_(context, state);
    }
}
