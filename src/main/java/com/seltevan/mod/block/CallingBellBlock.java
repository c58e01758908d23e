/*
 * Places a small bell block that turns to face whoever places it. A right-click on the server
 * first refreshes the clicking player's island state through IslandPresence, then opens a
 * CallingBellMenu bound to the bell's position. The position is also written into the opening
 * packet, so the client can build the matching menu.
 */
package com.seltevan.mod.block;

import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.menu.CallingBellMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * The calling bell. Right-click to open its screen; the menu is served by
 * {@link CallingBellMenu}, so this block stays a pure door with no data of its own.
 */
public class CallingBellBlock extends HorizontalDirectionalBlock {
    /**
     * A 10 by 9 by 10 pixel box standing on the block floor and centred horizontally; it is
     * returned for every state, so the facing never changes the outline.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 9, 13);

    public CallingBellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Takes the opposite of the placer's horizontal facing, so the bell faces the player who
        // places it.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext c) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The client answers SUCCESS without opening anything; the screen is only opened from the
        // server through NetworkHooks.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            IslandPresence.sync(sp); // fresh island state for whoever opens it
            // The block position goes into both the server-side menu and the extra buffer, so both
            // sides know which bell the screen belongs to.
            NetworkHooks.openScreen(sp,
                    new SimpleMenuProvider((id, inv, p) -> new CallingBellMenu(id, pos),
                            Component.m_237115_("block.seltevan.calling_bell")),
                    buf -> buf.m_130064_(pos));
        }
        return InteractionResult.CONSUME;
    }
}
