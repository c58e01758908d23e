/*
 * Handles a right-click by calling ModEvents.teleportToSavedSuitcase, but only when
 * level.m_5776_() is false and the player is a ServerPlayer; otherwise the stack is returned
 * unchanged. On success it plays a sound, sends a translated message, and may shrink the stack.
 * The tooltip shows three translated lines and then the superclass lines.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.event.ModEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Right-click to teleport the player to their saved suitcase anchor; consumed on
 * success unless the player is in creative.
 */
public class LocatedSuitcaseItem extends Item {

    public LocatedSuitcaseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // If the teleport call returns false, the no_anchor message is sent and the method returns
        // before any sound or consumption, so the stack is unchanged.
        if (!ModEvents.teleportToSavedSuitcase(sp)) {
            sp.m_213846_(Component.m_237115_("message.seltevan.located_suitcase.no_anchor"));
            return InteractionResultHolder.m_19100_(stack);
        }

        // This point is reached only after the teleport call returned true.
        sp.m_284548_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 1.0f);
        sp.m_213846_(Component.m_237115_("message.seltevan.located_suitcase.teleported"));

        // The player flag read here decides whether one item is removed; otherwise a stack of 3
        // becomes 2.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.located_suitcase.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.located_suitcase.tooltip2").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.seltevan.located_suitcase.tooltip3")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // The superclass lines are added after the three translated lines, so they appear last.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
