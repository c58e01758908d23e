package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.ProtectionDoveBlockEntity;
import com.seltevan.mod.menu.DoveArrayMenu;
import com.seltevan.mod.network.DoveArrayViewPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.stormmod.ChunkRevertState;
import com.seltevan.mod.stormmod.DoveArrayView;
import com.seltevan.mod.stormmod.DoveArrays;
import com.seltevan.mod.stormmod.DoveCoverage;
import com.seltevan.mod.stormmod.WorldRevertData;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Protection Dove — a two-block-tall block. The <b>lower half is the master</b>:
 * it carries the {@link ProtectionDoveBlockEntity}; the upper half is just the head.
 * It may only be placed in the Dove dimension, with a free block above.
 */
public class ProtectionDoveBlock extends Block implements EntityBlock {

    /**
     * Only the LOWER half carries the block entity and the Dove record, so every path that gets a
     * position from the head first steps down one block.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    public ProtectionDoveBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New states default to LOWER, so a state built from the default with no HALF set is
        // always the master half.
        m_49959_(f_49792_.m_61090_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HALF);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the lower half carries the Dove's block entity.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new ProtectionDoveBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (!DoveCoverage.isDoveDimension(level)) return null;          // only in the Dove dimension
        // The head goes at pos + 1, so the lower half must sit at least two below the build limit.
        // Otherwise the head placed in m_6402_ would fall outside the world.
        if (pos.m_123342_() >= level.m_151558_() - 1) return null;    // no room for the upper half
        // The head cell is checked with the same placement context, so only a block that could be
        // replaced by this placement counts as free.
        if (!level.m_8055_(pos.m_7494_()).m_60629_(context)) return null; // head must fit
        return super.m_5573_(context);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Place the upper "head" half above; the block entity comes from m_142194_.
        level.m_7731_(pos.m_7494_(), m_49966_().m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        // The head is set before super runs, so anything super triggers already sees a complete
        // two-block Dove.
        super.m_6402_(level, pos, state, placer, stack);
        // The message is sent on the server only. The client also runs this method and would
        // otherwise show it twice.
        if (!level.f_46443_ && placer instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237113_("The Dove settles. "
                    + "Right-click it to see what it watches over.").m_130940_(ChatFormatting.GOLD));
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Work from the lower half, which carries the Dove.
        BlockPos anchor = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
        // The client reports success at once so the hand swings. All lookup and menu work happens
        // on the server, which answers for the same click.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        MinecraftServer server = sp.m_20194_();
        if (server == null) return InteractionResult.PASS;

        // Find the array this Dove belongs to.
        DoveArrays.Array arr = DoveArrays.containing(server, anchor);
        if (arr == null) {
            sp.m_213846_(Component.m_237113_("This Dove is not watching anything yet.")
                    .m_130940_(ChatFormatting.GRAY));
            // CONSUME, not PASS, so a Dove with no array still takes the click and no item use
            // falls through.
            return InteractionResult.CONSUME;
        }

        NetworkHooks.openScreen(sp,
                new SimpleMenuProvider((wid, inv, pl) -> new DoveArrayMenu(wid, anchor, arr.primary(),
                        DoveArrayMenu.snapshot(arr, anchor)),
                        Component.m_237115_("block.seltevan.protection_dove")),
                buf -> {
                    // Extra data for the client-side menu.
                    buf.m_130064_(anchor);   // dove anchor (lower half)
                    // The buffer is written in the order anchor, then primary. The client-side
                    // menu must read the two positions in that same order.
                    buf.m_130064_(arr.primary());
                });
        // The view packet is sent after the screen is opened, carrying the anchor as its key. The
        // client can then tie the data to the menu that was just opened for this Dove.
        ModNetwork.sendToPlayer(sp, new DoveArrayViewPacket(anchor, DoveArrayView.of(server, anchor)));
        return InteractionResult.CONSUME;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                                  LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // If the block directly below/above is no longer our matching half, we're air.
        if (dir.m_122434_().m_122478_() && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)) {
            // The half survives only if the partner cell holds this block with the opposite HALF.
            // If the head is mined, the lower half turns to air on the next update, and the
            // reverse also holds.
            return neighbour.m_60713_(this) && neighbour.m_61143_(HALF) != half
                    ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbour, level, pos, neighbourPos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A head can stand only on this block's LOWER half. The lower half follows the normal
        // support rules.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
        }
        return super.m_7898_(state, level, pos);
    }

    /**
     * Creative-breaking the head also removes the lower half, without drops.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // This runs only for creative players breaking the head on the server. In survival, the
        // lower half is removed by the neighbour-update rule in m_7417_ instead.
        if (!level.f_46443_ && player.m_7500_()
                && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos anchorPos = pos.m_7495_();
            BlockState anchor = level.m_8055_(anchorPos);
            // The cell below is checked first, so a head whose lower half is already gone removes
            // nothing else.
            if (anchor.m_60713_(this) && anchor.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                // 35 = update all, suppress drops
                level.m_7731_(anchorPos, Blocks.f_50016_.m_49966_(), 35);
                // 2001 = block-break particles and sound
                level.m_5898_(player, 2001, anchorPos, Block.m_49956_(anchor));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The Dove is really the lower half's block entity, so only that half's removal
        // means the Dove is gone — the upper half holds no data.
        if (!state.m_60713_(newState.m_60734_()) && state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                && level instanceof ServerLevel sl && DoveCoverage.isDoveDimension(sl)) {
            MinecraftServer server = sl.m_7654_();
            if (server != null) {
                // The record is removed under the same position key that the lower half was placed
                // at.
                WorldRevertData.get(server).removeDove(pos);
                // Clients are resynced after each removal so their revert state does not keep
                // showing the removed Dove.
                ChunkRevertState.syncFromServer(server);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
