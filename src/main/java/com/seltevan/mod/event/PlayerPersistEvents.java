package com.seltevan.mod.event;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the mod's persisted player data across death and cleans up session state.
 *
 * <ul>
 *   <li><b>Death clone</b> — copy every seltevan.* key (plus the "PlayerPersisted"
 *       compound) from the old entity to the fresh one.</li>
 *   <li><b>Respawn</b> — re-sync the client mirrors and end any NPC chat.</li>
 *   <li><b>Logout</b> — drop the session-only state. The on-disk data is left
 *       untouched.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerPersistEvents {

    private static final String PREFIX = "seltevan.";

    private PlayerPersistEvents() {}

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player oldP = event.getOriginal();
        Player newP = event.getEntity();
        // Only keys under seltevan. and the PlayerPersisted compound are copied; other
        // persistent data from the old entity is dropped.
        if (oldP == null || newP == null) return;

        // Revive → copy → invalidate: the original's capabilities are revived only
        // for the duration of the copy.
        oldP.reviveCaps();
        try {
        CompoundTag from = oldP.getPersistentData();
        CompoundTag to = newP.getPersistentData();
        for (String key : from.m_128431_()) {
            if (!key.startsWith(PREFIX)) continue;
            Tag value = from.m_128423_(key);
            // Each value is deep-copied, so the new entity never shares tag objects with the dead
            // one.
            if (value != null) to.m_128365_(key, value.m_6426_());
        }
        // The "PlayerPersisted" compound is copied wholesale as well.
        if (from.m_128441_("PlayerPersisted")) {
            to.m_128365_("PlayerPersisted", from.m_128469_("PlayerPersisted").m_6426_());
        }
        } finally {
            oldP.invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Push the client mirrors right away.
            AffinityData.sync(sp);
            PassiveData.sync(sp);
            // End any open NPC chat.
            NpcChat.end(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() == null) return;
        UUID id = event.getEntity().m_20148_();
        NpcChat.end(id);
        // Session-only wing state (progression persists via PersistentData; these maps
        // must not leak across the server run).
        ShineBrightEvents.forget(id);
        EchoesBelowEvents.forget(id);
        OmnipresentPeaceEvents.forget(id);
        OpenWingEvents.forget(id);
        BittersweetWaltzEvents.forget(id);
        FlutteringEvents.forget(id);
        HundredEyesEvents.forget(id);
        JusticeJourneyEvents.forget(id);
        TheGrayEvents.forget(id);
        EuphoriaChargeEvents.forget(id);
    }
}
