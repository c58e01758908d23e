package com.seltevan.mod.item;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.menu.WishingOrbMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wishing Orb. Right-click opens {@link com.seltevan.mod.menu.WishingOrbMenu}
 * unless the orb is on cooldown; the cooldown stamp lives at
 * {@code seltevan.wishOrbUsedAt} (world clock).
 */
public class WishingOrbItem extends Item {

    /**
     * Player-persistent-data key holding the game time the orb was last used.
     */
    private static final String READY_AT = "seltevan.wishOrbUsedAt";

    public WishingOrbItem(Properties properties) {
        super(properties);
    }

    /** Cooldown duration in ticks. */
    public static int cooldownTicks() {
        // Seconds to ticks at 20 per second; a config of 0 disables the cooldown.
        return SelteVanCommonConfig.WISH_COOLDOWN_SECONDS.get() * 20;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // The client reports success so the hand swings, while the menu opens only on the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(held, true);
        }
        if (player instanceof ServerPlayer p) {
            int wait = cooldownTicksLeft(p);
            if (wait > 0) {
                p.m_5661_(Component.m_237113_(
                        "\u00A77The glass is still cold \u2014 \u00A7e" + fmt(wait) + " \u00A77left."), true);
                // Fail leaves the stack untouched and shows the remaining time on the actionbar.
                return InteractionResultHolder.m_19100_(held);
            }
            WishingOrbMenu.open(p);
            return InteractionResultHolder.m_19090_(held);
        }
        return InteractionResultHolder.m_19098_(held);
    }

    /** Ticks until the orb can be used again (0 = ready). */
    public static int cooldownTicksLeft(net.minecraft.world.entity.player.Player p) {
        int span = cooldownTicks();
        if (span <= 0) return 0;
        long usedAt = p.getPersistentData().m_128454_(WishingOrbItem.READY_AT);
        // No stored stamp reads as 0, meaning ready.
        if (usedAt <= 0) return 0;
        long since = p.m_9236_().m_46467_() - usedAt;
        // A stamp in the future, such as after the world clock is reset, counts as ready rather
        // than blocking.
        if (since < 0) return 0;
        // Clamped to 0..span, so a longer cooldown set in config after the stamp never exceeds the
        // new span.
        return (int) Math.max(0L, Math.min((long) span, span - since));
    }

    /** Stamp the cooldown from now. */
    public static void startCooldown(net.minecraft.server.level.ServerPlayer p) {
        // Stores world game time, which keeps counting across logouts, so offline time uses up the
        // cooldown.
        p.getPersistentData().m_128356_(WishingOrbItem.READY_AT,
                p.m_9236_().m_46467_());
        // Shade the orb in the player's inventory.
        applyVisualCooldown(p, cooldownTicks());
    }

    /** Shade the orb slot for {@code ticks} (no-op for <= 0). */
    private static void applyVisualCooldown(net.minecraft.world.entity.player.Player p, int ticks) {
        // Item cooldowns are not saved, so this is visual only; the persisted stamp is what blocks
        // use.
        if (ticks > 0) p.m_36335_().m_41524_(ModItems.WISHING_ORB.get(), ticks);
    }

    /** Consume one held orb, start the cooldown and play the shatter effect. */
    public static void consumeAndShatter(net.minecraft.server.level.ServerPlayer p) {
        // Consume one from main hand first, then off-hand.
        if (p.m_21205_().m_150930_(ModItems.WISHING_ORB.get())) p.m_21205_().m_41774_(1);
        else if (p.m_21206_().m_150930_(ModItems.WISHING_ORB.get())) p.m_21206_().m_41774_(1);
        // Stamp the persisted cooldown + shade any remaining orbs.
        startCooldown(p);
        // Runs after the stack shrinks so the effect plays once the orb is gone.
        com.seltevan.mod.menu.WishingOrbMenu.shatterFx(p);
    }

    public static boolean holds(net.minecraft.world.entity.player.Player p) {
        return p.m_21205_().m_150930_(ModItems.WISHING_ORB.get())
                || p.m_21206_().m_150930_(ModItems.WISHING_ORB.get());
    }

    public static String fmt(int ticks) {
        int s = Math.max(0, ticks) / 20;
        // Under a minute shows seconds, otherwise m:ss; 1500 ticks is 75 s, shown as 1:15.
        return s < 60 ? (s + "s") : ((s / 60) + ":" + String.format("%02d", s % 60));
    }

    /** Re-shade the orb cooldown when a player logs in still on cooldown. */
    @Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Rejoin {
        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            Player p = event.getEntity();
            if (!(p instanceof ServerPlayer)) return;
            // Restores the slot shading lost on logout for whatever time is left.
            applyVisualCooldown(p, cooldownTicksLeft(p));
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
                "item.seltevan.wishing_orb.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(
                "item.seltevan.wishing_orb.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));
        // Ticks to whole minutes via 1200 per minute, rounded down.
        tooltip.add(Component.m_237110_(
                "item.seltevan.wishing_orb.tooltip3", cooldownTicks() / 1200).m_130940_(ChatFormatting.DARK_PURPLE));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
