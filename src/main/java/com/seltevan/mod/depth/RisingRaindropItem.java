/*
 * Lets a player inside the Depth of Myth use the item to return to the surface through
 * DepthOfMythTravel.surface; anywhere else it fails with an action-bar message and the stack is
 * left untouched. On the server it refuses while PendingTravel still holds a trip for the player,
 * takes one item when charging applies, and hands surface a callback that puts that item back.
 */
package com.seltevan.mod.depth;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Rising Raindrop consumable — brings the player back to the surface from
 * inside the Depth of Myth.
 *
 * <p>Outside the Depth of Myth it is a no-op (refuses, no consume).
 */
public class RisingRaindropItem extends Item {

    public RisingRaindropItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The Depth check runs on both sides so they return the same failing result; only the
        // server sends the message, so it shows once.
        if (!DepthOfMyth.isIn(level)) {
            if (!level.m_5776_()) {
                player.m_5661_(
                        Component.m_237115_("item.seltevan.rising_raindrop.outside"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // Travel is started only on the logical server, where the player is a ServerPlayer; the
        // client just returns the result below.
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            // One return trip at a time.
            if (PendingTravel.isPending(serverPlayer)) {
                player.m_5661_(
                        Component.m_237115_("message.seltevan.depth_of_myth.busy"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Captured as final so the refund callback, whenever it runs, gives back only an item
            // that was actually taken.
            final boolean charged = !player.m_150110_().f_35937_;
            if (charged) {
                stack.m_41774_(1);
            }
            DepthOfMythTravel.surface(serverPlayer, false,
                    () -> {
                        // Give the spent charge back.
                        if (charged) {
                            player.m_150109_().m_150079_(new ItemStack(this));
                        }
                    });
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.rising_raindrop.tooltip"));
    }
}
