/*
 * Spends Fragments to sink a player ten levels in the Depth of Myth. Outside the dimension it only
 * shows a message. On the server it refuses while a trip is already queued or at depth 100, then
 * checks the Fragments held against sinkCost. It removes the Fragments before queuing the sink,
 * and hands the sink a refund callback that gives them back if the trip never happens. Creative
 * players skip both the count and the payment.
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
 * The Fragment: a piece of the mural. Used in the Depth of Myth, it spends
 * Fragments to sink the player ten deeper. Creative players pay nothing.
 */
public class MuralFragmentItem extends Item {

    public MuralFragmentItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        if (!DepthOfMyth.isIn(level)) {
            if (!level.m_5776_())
                player.m_5661_(
                        Component.m_237115_("item.seltevan.mural_fragment.outside"), true);
            return InteractionResultHolder.m_19100_(held);
        }
        // The client stops here, so all checks and payment run only on the server.
        if (level.m_5776_() || !(player instanceof ServerPlayer server))
            return InteractionResultHolder.m_19090_(held);

        // Without this, a second use could pay for another trip while one still waits.
        if (PendingTravel.isPending(server)) {
            player.m_5661_(
                    Component.m_237115_("message.seltevan.depth_of_myth.busy"), true);
            return InteractionResultHolder.m_19100_(held);
        }

        int depth = DepthProgress.depth(server);
        // Each sink adds ten, so a player at 90 still reaches 100, and from 100 use is refused.
        if (depth >= 100) {
            player.m_5661_(DepthOfMythTravel.floorMessage(), true);
            return InteractionResultHolder.m_19100_(held);
        }

        int cost = DepthOfMythTravel.sinkCost(depth);
        // For creative players have is set to cost, so the check below always passes.
        int have = player.m_150110_().f_35937_ ? cost : count(player);
        if (have < cost) {
            player.m_5661_(
                    Component.m_237110_("item.seltevan.mural_fragment.not_enough", cost, have), true);
            return InteractionResultHolder.m_19100_(held);
        }

        boolean paid = !player.m_150110_().f_35937_;
        // Payment happens up front; the refund closure captures paid, so creative players are
        // never given items back.
        if (paid) take(player, cost);

        // Give the Fragments back if the trip does not happen.
        DepthOfMythTravel.sink(server, () -> {
            if (paid) player.m_150109_().m_150079_(new ItemStack(this, cost));
        });

        // short cooldown between uses
        player.m_36335_().m_41524_(this, 20);

        return InteractionResultHolder.m_19096_(held);
    }

    /**
     * Counts the main inventory and the offhand, the same two lists take draws from.
     */
    private int count(Player player) {
        int n = 0;
        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(this)) n += s.m_41613_();
        for (ItemStack s : player.m_150109_().f_35976_) if (s.m_150930_(this)) n += s.m_41613_();
        return n;
    }

    /** Takes from the offhand first, then the main inventory, rather than only the held stack. */
    private void take(Player player, int amount) {
        int left = amount;
        // After count has passed, left reaches zero unless the inventory changed in between.
        for (List<ItemStack> slots : List.of(player.m_150109_().f_35976_, player.m_150109_().f_35974_)) {
            for (ItemStack s : slots) {
                if (left == 0) return;
                if (s.m_150930_(this)) {
                    int t = Math.min(left, s.m_41613_());
                    s.m_41774_(t);
                    left -= t;
                }
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.mural_fragment.tooltip"));
    }
}
