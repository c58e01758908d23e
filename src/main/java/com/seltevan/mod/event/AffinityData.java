package com.seltevan.mod.event;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.network.AffinitySyncPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Affinity data, stored in the player's persistent data (not on any world/level), so it
 * follows the player across death and dimension changes. Each gained point also grants
 * personal Arcanist EXP.
 *
 * Keys:
 *   seltevan.aff.<npc> → int 0..max()
 *   seltevan.aff.<npc>.<action>cd → long gameTime of last use of <action> (talk/gift/keepsake)
 */
public final class AffinityData {
    private AffinityData() {}

    // Config-backed knobs, read on every call.
    public static int tier1() { return SelteVanCommonConfig.AFFINITY_TIER1.get(); }
    public static int tier2() { return SelteVanCommonConfig.AFFINITY_TIER2.get(); }
    public static int max() { return SelteVanCommonConfig.AFFINITY_MAX.get(); }
    public static int talkAmount() { return SelteVanCommonConfig.AFFINITY_TALK_AMOUNT.get(); }
    /**
     * Seconds times 20 gives ticks, so a 30 second cooldown is 600 ticks.
     */
    public static int talkCdTicks() { return SelteVanCommonConfig.AFFINITY_TALK_COOLDOWN_SECONDS.get() * 20; }
    public static int flowerAmount() { return SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT.get(); }
    public static int flowerCdTicks() { return SelteVanCommonConfig.AFFINITY_FLOWER_COOLDOWN_SECONDS.get() * 20; }
    public static int keepsakeAmountPerTier() { return SelteVanCommonConfig.AFFINITY_KEEPSAKE_AMOUNT.get(); }
    public static int keepsakeCdTicks() { return SelteVanCommonConfig.AFFINITY_KEEPSAKE_COOLDOWN_SECONDS.get() * 20; }
    public static int witherAmount() { return SelteVanCommonConfig.AFFINITY_WITHER_AMOUNT.get(); }
    /** Personal Arcanist EXP granted per affinity point gained. */
    public static int expPerPoint() { return SelteVanCommonConfig.AFFINITY_EXP_PER_POINT.get(); }

    /** All nine NPC ids. */
    public static final String[] ALL_NPCS = {
            "vertin", "sonetto", "matilda", "druvis", "carbunclew",
            "regulus", "lilya", "sotheby", "newbabel"
    };

    /**
     * The affinity value key is also the prefix of the cooldown keys below, so an npc id that ends
     * in ".talkcd" would collide with another npc's cooldown key.
     */
    private static String key(String npc) { return "seltevan.aff." + npc; }
    private static String talkKey(String npc) { return "seltevan.aff." + npc + ".talkcd"; }
    private static String giftKey(String npc) { return "seltevan.aff." + npc + ".giftcd"; }
    private static String keepsakeKey(String npc) { return "seltevan.aff." + npc + ".keepsakecd"; }

    /** Current affinity 0..max for an NPC (clamped). */
    public static int get(Player p, String npc) {
        // Clamping on read means a stored value left above a lowered max() reads as the new max
        // without being rewritten; a missing key reads as 0.
        return Math.max(0, Math.min(max(), p.getPersistentData().m_128451_(key(npc))));
    }

    /** True if the player's affinity with npc is at least tier. */
    public static boolean hasTier(Player p, String npc, int tier) {
        return get(p, npc) >= tier;
    }

    /** Add affinity (clamped to [0, max]); syncs to client. Returns the amount actually
     *  applied. A POSITIVE gain is first modified by the Arcanist armour (see
     *  ArcanistArmorEvents.passAffinity); negative amounts are not. The applied gain then
     *  grants personal Arcanist EXP (see ArcanistData.addExp). Use addExact to bypass the
     *  armour passive. */
    public static int add(ServerPlayer p, String npc, int amount) {
        // Only gains pass through the armour; losses are applied as given.
        if (amount > 0) amount = ArcanistArmorEvents.passAffinity(p, amount);
        return addExact(p, npc, amount);
    }

    /** Apply an affinity change EXACTLY (no Arcanist armour passive). Also grants the
     *  positive-gain personal EXP. Returns the signed amount actually applied. */
    public static int addExact(ServerPlayer p, String npc, int amount) {
        int old = get(p, npc);
        // Example: max 1000, old 990, amount 50 stores 1000 and returns delta 10, so EXP is
        // granted for 10 points, not 50.
        int now = Math.max(0, Math.min(max(), old + amount));
        p.getPersistentData().m_128405_(key(npc), now);
        int delta = now - old;
        // A loss or a gain capped at max grants no EXP, since delta is then zero or negative.
        if (delta > 0) ArcanistData.addExp(p, delta * expPerPoint());
        // Sync is sent even when nothing changed, so the client always matches the stored value
        // after a call.
        sync(p);
        return delta;
    }

    /** Set affinity directly. */
    public static void set(ServerPlayer p, String npc, int value) {
        p.getPersistentData().m_128405_(key(npc), Math.max(0, Math.min(max(), value)));
        sync(p);
    }

    // --- per-action cooldowns (game time) ---

    /** True if the talk action for npc is off cooldown (or never used). */
    public static boolean talkReady(Player p, String npc) {
        // A key never written reads as 0, so the action is ready once game time reaches the
        // cooldown; a cooldown of 0 or less is always ready.
        return p.m_9236_().m_46467_() - p.getPersistentData().m_128454_(talkKey(npc)) >= talkCdTicks();
    }
    /**
     * The stamp is game time, which can sit ahead of the current level's time after moving between
     * levels; cooldownLeft treats such a future stamp as ready.
     */
    public static void markTalk(Player p, String npc) {
        p.getPersistentData().m_128356_(talkKey(npc), p.m_9236_().m_46467_());
    }

    /** True if the gift action for npc is off cooldown (or never used). */
    public static boolean giftReady(Player p, String npc) {
        return p.m_9236_().m_46467_() - p.getPersistentData().m_128454_(giftKey(npc)) >= flowerCdTicks();
    }
    public static void markGift(Player p, String npc) {
        p.getPersistentData().m_128356_(giftKey(npc), p.m_9236_().m_46467_());
    }

    /** True if the keepsake action for npc is off cooldown (or never used). */
    public static boolean keepsakeReady(Player p, String npc) {
        return p.m_9236_().m_46467_() - p.getPersistentData().m_128454_(keepsakeKey(npc)) >= keepsakeCdTicks();
    }
    public static void markKeepsake(Player p, String npc) {
        p.getPersistentData().m_128356_(keepsakeKey(npc), p.m_9236_().m_46467_());
    }

    // --- remaining cooldown (in ticks, 0 = ready) ---
    /** Ticks until the talk action is off cooldown for npc (0 = ready now). */
    public static int talkCooldownLeft(Player p, String npc) {
        return cooldownLeft(p, talkKey(npc), talkCdTicks());
    }
    /** Ticks until the gift action is off cooldown for npc (0 = ready now). */
    public static int giftCooldownLeft(Player p, String npc) {
        return cooldownLeft(p, giftKey(npc), flowerCdTicks());
    }
    /** Ticks until the keepsake action is off cooldown for npc (0 = ready now). */
    public static int keepsakeCooldownLeft(Player p, String npc) {
        return cooldownLeft(p, keepsakeKey(npc), keepsakeCdTicks());
    }

    private static int cooldownLeft(Player p, String key, int cooldown) {
        // A disabled cooldown counts as ready without reading the stamp.
        if (cooldown <= 0) return 0;
        long since = p.m_9236_().m_46467_() - p.getPersistentData().m_128454_(key);
        // A stamp later than now reports ready here, while talkReady and the other ready checks
        // report not ready for the same stamp.
        if (since < 0) return 0;
        // Example: cooldown 600, since 150 gives 450 ticks left; since 700 gives 0.
        return (int) Math.max(0L, Math.min(cooldown, cooldown - since));
    }

    /** Send the player's affinity state to their client. */
    public static void sync(ServerPlayer p) {
        ModNetwork.sendToPlayer(p, AffinitySyncPacket.forPlayer(p));
    }

    /** Client-side: mirror an applied server value into the local store. */
    public static void mirrorOnClient(Player p, String npc, int value) {
        // Uses the local max(), so a client whose config max differs clamps the server value
        // differently.
        p.getPersistentData().m_128405_(key(npc), Math.max(0, Math.min(max(), value)));
    }
}
