package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;
import com.seltevan.mod.block.entity.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Gilded Annuity: a node that pays out Sharpodonty over time to each player who has unlocked
 * it. Right-click opens the player's own ledger ({@link GildedAnnuityBlockEntity} is the menu
 * provider); the block entity accrues once a second on the server and is drawn by its GeckoLib
 * renderer.
 */
public class GildedAnnuityBlock extends BaseEntityBlock {

    /**
     * The one state property this block has; the default state, the state definition and placement
     * all use it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public GildedAnnuityBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state faces north, so a state not built through placement still has a facing
        // value.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here, or setting it on a state fails.
        builder.m_61104_(FACING);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces the player who placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success. The screen is opened from the server side alone.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // NetworkHooks.openScreen needs a ServerPlayer; any other player gets PASS and no screen.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        // With no annuity entity at the position, the click is still consumed, but no screen
        // opens.
        if (!(level.m_7702_(pos) instanceof GildedAnnuityBlockEntity annuity)) return InteractionResult.CONSUME;
        // The position goes into the buffer, so the client menu is built for the same node.
        NetworkHooks.openScreen(sp, annuity, buf -> buf.m_130064_(pos));
        return InteractionResult.CONSUME;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, which holds every player's ledger for that node.
        return new GildedAnnuityBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Accrual runs on the server only; the client learns the balance from the menu's data.
        if (level.f_46443_) return null;
        // A ticker is returned only when the type asked for is GILDED_ANNUITY; for any other type
        // this gives no ticker.
        return m_152132_(type, ModBlockEntities.GILDED_ANNUITY.get(), GildedAnnuityBlockEntity::serverTick);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Drawn by the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
