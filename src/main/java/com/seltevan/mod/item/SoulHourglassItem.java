package com.seltevan.mod.item;

import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.fate.FateRite;
import com.seltevan.mod.menu.SoulReviveMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * An hourglass that is used on the Spinning Wheel. When at least one soul can
 * be revived, using it on the wheel opens the soul revive wheel there; used
 * anywhere else it does nothing.
 */
public class SoulHourglassItem extends Item {

    public SoulHourglassItem(Properties props) { super(props); }

    /** Using it in the air does nothing. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Passes in the air, so the hand is not swung and other handlers may act.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Using it on any block of a Spinning Wheel opens the revive wheel. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        ctx.m_43722_();
        BlockPos pos = ctx.m_8083_();
        // Without a player there is no one to answer or open a menu for.
        if (player == null) return InteractionResult.PASS;

        // On the client this reports success, so the hand swings, and all real work is left to the
        // server.
        if (level.m_5776_()) return InteractionResult.m_19078_(level.m_5776_());

        if (!(level instanceof ServerLevel)) return InteractionResult.PASS;

        // Resolve the clicked block to the wheel's core position.
        BlockPos core = SpinningWheelBlock.coreAt(level, pos);
        // A click that is not on any part of a wheel fails with a hint rather than passing
        // silently.
        if (core == null) {
            player.m_213846_(Component.m_237113_(
                    "§c§l✗ §7Use this on the §6Spinning Wheel§7. "
                            + "Nothing else will take a soul."));
            return InteractionResult.FAIL;
        }

        // The menu and the revive options need a server player; anything else passes without a
        // message.
        if (!(player instanceof ServerPlayer sp))
            return InteractionResult.PASS;

        // Refuse before opening the wheel when there is nobody to revive.
        if (SoulReviveMenu.computeOptions(sp).isEmpty()) {
            player.m_213846_(Component.m_237113_(
                    "§c§l✗ §7No souls available to revive right now."));
            return InteractionResult.FAIL;
        }

        // The wheel is opened at the core position, not the clicked block, so every part of the
        // multiblock behaves the same.
        FateRite.openWheel(sp, core);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.soul_hourglass.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.soul_hourglass.tooltip2")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.soul_hourglass.tooltip3")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.seltevan.soul_hourglass.tooltip4")
                .m_130940_(ChatFormatting.GOLD));
        // The item's own lines come first, then whatever the base item adds.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
