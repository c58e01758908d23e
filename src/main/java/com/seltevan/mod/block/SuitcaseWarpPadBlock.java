package com.seltevan.mod.block;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.event.IslandControlData;
import com.seltevan.mod.util.IslandArrival;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Warp pad for the island. Using a pad makes it your personal arrival point on the
 * island (using it again releases it); sneak-using it sets or clears the island's
 * shared arrival point. A pad is lit while it is someone's arrival point.
 */
public class SuitcaseWarpPadBlock extends Block {
    /** Lit while the pad is a player's arrival point or the shared arrival point. */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /** A flat, low mat three pixels tall. */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 3.0, 16.0);

    public SuitcaseWarpPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Client reports success at once so the hand swings; all state changes happen on the
        // server.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        // Outside the island dimension the pad does nothing besides the message.
        if (!level.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rA warp pad only means anything on the island. §8Place it where you want to arrive."));
            return InteractionResult.FAIL;
        }
        // Sneak + use re-points the SHARED arrival; gated by config + (optionally)
        // op level, distinct from the personal pad.
        if (sp.m_6144_()) {
            return setShared(serverLevel, pos, sp);
        }
        BlockPos current = IslandArrival.storedPos(sp);
        // Equal only when the stored pad is this exact position; a null stored position never
        // matches.
        if (pos.equals(current)) {
            // Using your own pad again releases it — you arrive at the dock.
            IslandArrival.clear(sp);
            // Go dark unless it is the shared pad or another player's pad.
            refreshLit(serverLevel, pos, sp);
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rWarp pad released. §8You will arrive at the dock."));
            level.m_5594_(null, pos, SoundEvents.f_144242_, SoundSource.BLOCKS, 0.6f, 0.8f);
            return InteractionResult.CONSUME;
        }
        IslandArrival.set(sp, pos);
        // Lit before the old pad is refreshed, so moving to the same pad cannot leave it dark.
        setLit(serverLevel, pos, true); // light the newly attuned pad
        // The pad you moved FROM goes out, unless it is the island's shared pad or
        // another player's pad.
        if (current != null) refreshLit(serverLevel, current, sp);
        sp.m_213846_(Component.m_237113_(
                "§5[Timekeeper] §rWarp pad attuned. §8You will arrive here from now on."));
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8f, 1.2f);
        serverLevel.m_8767_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.3, pos.m_123343_() + 0.5,
                18, 0.35, 0.1, 0.35, 0.02);
        return InteractionResult.CONSUME;
    }

    /** Sneak-click on a pad: re-point, or clear, the island's SHARED arrival pad. */
    private static InteractionResult setShared(ServerLevel level, BlockPos pos, ServerPlayer sp) {
        if (!SelteVanCommonConfig.ISLAND_SHARED_PAD.get()) {
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rShared warp pads are switched off on this world."));
            return InteractionResult.FAIL;
        }
        // The op check applies only when the op-only config is on; level 2 is the permission level
        // required.
        if (SelteVanCommonConfig.ISLAND_SHARED_PAD_OP_ONLY.get()
                && !sp.m_20310_(2)) {
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rOnly this world's keeper can move the island's front door."));
            return InteractionResult.FAIL;
        }
        IslandControlData data = IslandControlData.get(level);
        BlockPos cur = data.getSharedArrivalPos();
        // Sneak-using the current shared pad toggles it off instead of re-setting it.
        if (pos.equals(cur)) {
            data.setSharedArrivalPos(null);
            // Cleared before refreshLit so the shared-pad check no longer keeps it lit.
            refreshLit(level, pos, sp); // dark unless another player has it as their pad
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rIsland arrival cleared. §8Visitors land at the dock."));
            return InteractionResult.CONSUME;
        }
        data.setSharedArrivalPos(pos);
        setLit(level, pos, true); // the shared pad lights up for everyone
        // The old shared pad goes dark unless another player has it as their pad.
        if (cur != null) refreshLit(level, cur, sp);
        sp.m_213846_(Component.m_237113_(
                "§5[Timekeeper] §rIsland arrival set. §8Anyone without their own pad lands here."));
        level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.6f, 1.4f);
        return InteractionResult.CONSUME;
    }

    /** Flip a pad's lit state (a no-op if the position isn't a warp pad any more). */
    private static void setLit(ServerLevel level, BlockPos pos, boolean lit) {
        BlockState st = level.m_8055_(pos);
        // Writes only on a real change, avoiding needless block updates; flag 3 notifies
        // neighbours and sends the change to clients.
        if (st.m_60734_() instanceof SuitcaseWarpPadBlock && st.m_61143_(ACTIVE) != lit) {
            level.m_7731_(pos, st.m_61124_(ACTIVE, lit), 3);
        }
    }

    /**
     * Dims {@code pos} after it stops being someone's pad, unless a player other
     * than {@code except} still has it as their pad, or it is the shared pad
     * (which stays bright for everyone while it exists).
     */
    private static void refreshLit(ServerLevel level, BlockPos pos, ServerPlayer except) {
        // The shared pad stays lit no matter who else owns it.
        if (pos.equals(IslandControlData.get(level).getSharedArrivalPos())) return;
        // Only online players are scanned, so a pad owned solely by an offline player goes dark
        // here.
        for (ServerPlayer other : level.m_7654_().m_6846_().m_11314_()) {
            // Skipped because this player has just released or moved off the pad and may still
            // read as its owner.
            if (other == except) continue;
            if (pos.equals(IslandArrival.storedPos(other))) return; // still owned
        }
        setLit(level, pos, false);
    }
}
