package com.seltevan.mod.item;

import com.seltevan.mod.network.EuphoriaResourcePacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * Server-side EUPHORIA resources. One slot per {@link Kind}, held in memory per
 * player and pushed to the client via {@link EuphoriaResourcePacket} whenever a
 * stored value changes.
 *
 * Which kind a player is currently generating is derived from the EUPHORIA
 * artifact they wear; a player wearing none has no kind.
 */
public final class EuphoriaResource {
    private EuphoriaResource() {}

    /** Resource kinds, each with a display name and an RGB colour. */
    public enum Kind {
        MOXIE("Moxie", 0xE8C24C),
        INSPIRATION("Inspiration", 0xF0D45C),
        EUREKA("Eureka", 0xE87BC4),
        VIRTUE("Virtue", 0x9B6BD4),
        AMMO("Bullets", 0xA8D45F);
        public final String display;
        public final int color;
        Kind(String display, int color) { this.display = display; this.color = color; }
        private static final Kind[] VALUES = values();
        /**
         * Out-of-range ordinals fall back to MOXIE rather than throwing, so an ordinal arriving in
         * a packet can't index past the table.
         */
        public static Kind byOrdinalSafe(int i) { return (i >= 0 && i < VALUES.length) ? VALUES[i] : MOXIE; }
    }

    private record Binding(RegistryObject<Item> artifact, Kind kind) {}

    /** The artifact binding table. Ordered; first equipped artifact wins. */
    private static final Binding[] BINDINGS = new Binding[] {
            new Binding(ModItems.OPEN_WING, Kind.MOXIE),
            new Binding(ModItems.OMNIPRESENT_PEACE, Kind.MOXIE),
            new Binding(ModItems.JUSTICE_JOURNEY, Kind.MOXIE),
            new Binding(ModItems.SHINE_BRIGHT_LIKE_REGULUS, Kind.INSPIRATION),
            new Binding(ModItems.BITTERSWEET_WALTZ, Kind.EUREKA),
            new Binding(ModItems.ECHOES_BELOW, Kind.VIRTUE),
            new Binding(ModItems.HUNDRED_EYES, Kind.AMMO),
    };

    private static final Map<UUID, int[]> STORE = new ConcurrentHashMap<>();

    /** Game time this was last memoised for + the computed kind (absent = none).
     *  Recomputed only when the game time advances, so repeated callers within one
     *  tick share the worn-artifact scan. */
    private static final Map<UUID, long[]> MEMO_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Kind> MEMO_KIND = new ConcurrentHashMap<>();

    /** Which EUPHORIA Kind this living entity is currently generating, or null. */
    public static Kind wornKind(LivingEntity e) { return wornKind(e, e.m_9236_().m_46467_()); }

    /** Variant for callers that already have the game time. */
    public static Kind wornKind(LivingEntity e, long gameTime) {
        UUID id = e.m_20148_();
        long[] stamp = MEMO_TICK.get(id);
        // A stamp for the same game time returns the memoised kind; a missing MEMO_KIND entry then
        // means none is worn, so null is returned without rescanning.
        if (stamp != null && stamp[0] == gameTime) return MEMO_KIND.get(id);
        Kind found = null;
        // BINDINGS order decides ties: wearing OPEN_WING and HUNDRED_EYES together yields MOXIE,
        // because the scan stops at the first worn artifact.
        for (Binding b : BINDINGS) if (EuphoriaRank.worn(e, b.artifact()) > 0) { found = b.kind(); break; }
        MEMO_TICK.put(id, new long[]{gameTime});
        // No worn artifact removes the entry rather than storing null, because ConcurrentHashMap
        // rejects null values.
        if (found == null) MEMO_KIND.remove(id); else MEMO_KIND.put(id, found);
        return found;
    }

    public static int get(UUID id, Kind k) {
        int[] v = STORE.get(id);
        return v == null ? 0 : v[k.ordinal()];
    }

    /** Clamp + store, notifying the client only when the stored value actually
     *  changed so a steady pool doesn't spam packets. */
    public static void set(ServerPlayer p, Kind k, int value, int cap, int readyAt) {
        int clamped = Math.max(0, Math.min(value, cap));
        // One array per player, sized to every Kind, created on the first set; get() reports 0 for
        // every kind until then.
        int[] slot = STORE.computeIfAbsent(p.m_20148_(), u -> new int[Kind.VALUES.length]);
        // Returning early on an unchanged value is what keeps a steady pool from re-sending the
        // same packet every tick.
        if (slot[k.ordinal()] == clamped) return;
        slot[k.ordinal()] = clamped;
        ModNetwork.sendToPlayer(p, new EuphoriaResourcePacket(k.ordinal(), clamped, cap, readyAt));
    }

    /** Gain {@code n} credits (negative spends), floored at 0 and capped; notifies. */
    public static int add(ServerPlayer p, Kind k, int n, int cap, int readyAt) {
        // Spending below zero floors at 0, so add(p, k, -5, 10, r) on a pool of 3 stores and
        // returns 0, not -2.
        int next = Math.max(0, Math.min(get(p.m_20148_(), k) + n, cap));
        set(p, k, next, cap, readyAt);
        return next;
    }

    /**
     * Drops the stored pool and both memo entries, so the next wornKind call rescans even within
     * the same tick.
     */
    public static void clear(UUID id) { STORE.remove(id); MEMO_TICK.remove(id); MEMO_KIND.remove(id); }

    /** Reset a single kind to 0. Silent — no packet is sent. */
    public static void clear(UUID id, Kind k) {
        int[] v = STORE.get(id);
        // No packet goes out here, so the client keeps showing the old value until the next set()
        // or add() changes it.
        if (v != null) v[k.ordinal()] = 0;
    }
}
