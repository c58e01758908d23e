// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    private static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(AGE); }

    /**
     * The limit is fixed at 7 here, while Minecraft compares against the overridable max age.
     */
    public boolean m_52307_(BlockState state) { return state.m_61143_(AGE) >= 7; }
}
