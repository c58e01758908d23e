package com.seltevan.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The dragon head: a decorative block facing the player who placed it,
 * which can also be worn in the head slot.
 */
public class DragonHeadBlock extends HorizontalDirectionalBlock implements Equipable {

    /* A 14x13x14 box centred on the block. */
    private static final VoxelShape SHAPE = m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 13.0D, 15.0D);

    public DragonHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HorizontalDirectionalBlock supplies the facing property; its default here is north.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One shape serves all facings, since the box is symmetric about the vertical axis.
        return SHAPE;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        /* Faces the player who placed it. */
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The inherited facing must be registered here, or setting it in the constructor fails.
        builder.m_61104_(f_54117_);
    }

    @Override
    public EquipmentSlot m_40402_() {
        /* Equipable: the item is worn in the HEAD slot. */
        return EquipmentSlot.HEAD;
    }
}
