// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class SpreadingSnowyDirtBlock extends Block {
    protected SpreadingSnowyDirtBlock(BlockBehaviour.Properties properties) { super(properties); }
}
