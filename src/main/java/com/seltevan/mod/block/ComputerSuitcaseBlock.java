/*
 * Places a facing block that owns a ComputerSuitcaseBlockEntity and routes each right-click by the
 * held item and the entity's lock state. While the suitcase is locked, only a master card does
 * anything: it unlocks the entity and schedules the screen to open later. Once it is unlocked, a
 * tablet starts an install, a master card raises the box capacity, and anything else opens the
 * entity's own menu. On the server, the entity is also ticked every tick through CookQueue.
 */
package com.seltevan.mod.block;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.block.entity.ModBlockEntities;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.craft.CookQueue;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.SuitcaseTabletItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ComputerSuitcaseBlock extends BaseEntityBlock {
    public ComputerSuitcaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north with the boolean property false; placement overrides the
        // facing but keeps the boolean false.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.NORTH)
                .m_61124_(BlockStateProperties.f_61446_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61372_, BlockStateProperties.f_61446_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Opposite of the placer's horizontal facing, so the front points back at the player.
        Direction facing = context.m_8125_().m_122424_();
        return this.m_49966_().m_61124_(BlockStateProperties.f_61372_, facing)
                .m_61124_(BlockStateProperties.f_61446_, false);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The client side returns SUCCESS and changes nothing; all state changes happen on the
        // server.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;

        BlockEntity be = level.m_7702_(pos);
        // Without the expected block entity, the click is still consumed rather than passed on.
        if (!(be instanceof ComputerSuitcaseBlockEntity suitcase)) return InteractionResult.CONSUME;

        ItemStack heldStack = player.m_21120_(hand);

        if (!suitcase.isUnlocked()) {
            if (heldStack.m_150930_(ModItems.SUITCASE_MASTER_CARD.get())) {
                suitcase.unlock();
                // Creative players keep the card; everyone else spends one.
                if (!player.m_150110_().f_35937_) {
                    heldStack.m_41774_(1);
                }
                level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.8F, 1.3F);
                player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.unlocked"));
                // Open the suitcase after a 2s delay.
                if (level instanceof ServerLevel sl) {
                    // 40 ticks is the 2 s delay at the standard 20 ticks per second; the opening
                    // is handed to ModEvents instead of happening now.
                    ModEvents.scheduleComputerOpen(sl, pos, 40);
                }
                return InteractionResult.CONSUME;
            }
            // Any other item, including an empty hand, only gets the locked message.
            player.m_213846_(Component.m_237115_("message.seltevan.computer_suitcase.locked"));
            return InteractionResult.CONSUME;
        }

        // Unlocked interactions
        if (heldStack.m_150930_(ModItems.SUITCASE_TABLET.get())) {
            // Tablet install sequence
            SuitcaseTabletItem.beginInstall(heldStack, pos, level, player);
            return InteractionResult.CONSUME;
        }

        if (heldStack.m_150930_(ModItems.SUITCASE_MASTER_CARD.get())) {
            // Upgrade box capacity with a card.
            if (suitcase.addCap(SelteVanCommonConfig.SUITCASE_CAP_PER_CARD.get())) {
                if (!player.m_150110_().f_35937_) {
                    heldStack.m_41774_(1);
                }
                level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.8F, 1.5F);
                player.m_213846_(Component.m_237113_("§b[Suitcase] §7Box capacity upgraded to §e" + suitcase.getBoxCap() + "§7."));
            } else {
                player.m_213846_(Component.m_237113_("§b[Suitcase] §7Box capacity is already at the §emaximum (" + SelteVanCommonConfig.SUITCASE_MAX_BOX_CAP.get() + ")§7."));
            }
            return InteractionResult.CONSUME;
        }

        // Default behavior: open suitcase menu
        level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.8F, 1.1F);
        // The block entity itself is the menu provider; the position is sent along so the client
        // can locate it.
        NetworkHooks.openScreen(serverPlayer, suitcase, buf -> buf.m_130064_(pos));
        return InteractionResult.CONSUME;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ComputerSuitcaseBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // No ticker is returned on the client, so CookQueue only runs on the server.
        if (level.f_46443_) return null;
        // The helper returns the ticker only when the requested type is the computer suitcase
        // type, and null for any other type.
        return m_152132_(type, ModBlockEntities.COMPUTER_SUITCASE.get(),
                (lvl, pos, st, be) -> CookQueue.tick(lvl, be));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders as invisible by default; MODEL makes the block model draw.
        return RenderShape.MODEL;
    }
}
