/*
 * Gives a lantern a block entity and its own outline: the shape method returns a box six pixels
 * wide and twelve tall, on the floor or raised to the top of the cell depending on the boolean
 * property f_153459_, and each placed lantern gets a ManusLanternBlockEntity.
 */
package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.ManusLanternBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lantern with a block entity: six pixels wide and twelve tall, standing
 * or hanging.
 */
public class ManusLanternBlock extends LanternBlock implements EntityBlock {

    private static final VoxelShape STANDING = Block.m_49796_(5, 0, 5, 11, 12, 11);
    /**
     * Same footprint as STANDING but spanning y 4 to 16, so the box touches the top of the block
     * cell instead of the floor.
     */
    private static final VoxelShape HANGING_SHAPE = Block.m_49796_(5, 4, 5, 11, 16, 11);

    public ManusLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos,
                              CollisionContext context) {
        // A true f_153459_ picks the raised box, and false picks the floor box.
        return state.m_61143_(f_153459_) ? HANGING_SHAPE : STANDING;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos,
                                 BlockState state) {
        return new ManusLanternBlockEntity(pos, state);
    }
}
