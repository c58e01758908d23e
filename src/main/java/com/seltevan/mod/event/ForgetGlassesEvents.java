package com.seltevan.mod.event;

import com.seltevan.mod.item.ForgetGlassesItem;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.SightPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side sight-limiter trigger. Runs on {@link TickEvent.PlayerTickEvent} END phase
 * and remembers the last sent state per player so the {@link SightPacket} is emitted
 * ONLY on the on→off / off→on transition, never every tick.
 *
 * <p>The state map is keyed by player UUID and is scrubbed on logout. On a transition
 * the new state is sent to that player's client.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgetGlassesEvents {

    private ForgetGlassesEvents() {}

    /** Re-check interval — once per half-second. */
    private static final int PERIOD = 10;

    /**
     * Values are the last state sent; a missing entry means nothing has been sent yet, so the
     * first check always sends.
     */
    private static final Map<UUID, Boolean> LAST =
            new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var player = event.player;
        // Only ServerPlayer instances pass, so this does nothing on the client side.
        if (!(player instanceof ServerPlayer sp)) return;

        // Cheap throttle.
        if ((sp.f_19797_ % PERIOD) != 0) return;

        boolean worn = ForgetGlassesItem.isWorn(sp);
        var last = LAST.get(sp.m_20148_());
        // Boolean auto-unboxes for ==, so the comparison is by value, not identity.
        if (last != null && last == worn) return;
        LAST.put(sp.m_20148_(), worn);

        // Send the new state to this player's client only.
        ModNetwork.sendToPlayer(
                sp,
                new SightPacket(worn));
    }

    /** Scrub stale entries when a player leaves so the map can't leak. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // After re-login the entry is gone, so the current state gets sent again.
        LAST.remove(event.getEntity().m_20148_());
    }
}
