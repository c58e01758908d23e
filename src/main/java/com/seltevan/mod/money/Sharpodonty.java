package com.seltevan.mod.money;

import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.SharpodontySyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Sharpodonty - a player's second currency. Stored as a capped int in the player's persistent
 *  data and mirrored to the client by SharpodontySyncPacket. */
public final class Sharpodonty {
    private Sharpodonty() {}

    private static final String KEY = "seltevan.sharpodonty";

    /** Upper cap on the balance. */
    public static final int MAX = 1_000_000_000;

    /** Bonus on every earn while the "sotheby_400" passive is active. */
    private static final int APPRAISER_PERCENT = 20;

    public static int get(Player player) {
        // Clamped on read too, so a stored value outside 0..MAX (set elsewhere) still reads in
        // range.
        return Math.max(0, Math.min(MAX, player.getPersistentData().m_128451_(KEY)));
    }

    /** Client-side write of the synced balance. */
    public static void mirrorOnClient(Player player, int amount) {
        // Writes storage without syncing, unlike set(); it only applies the value received from
        // the server.
        player.getPersistentData().m_128405_(KEY, Math.max(0, Math.min(MAX, amount)));
    }

    public static void set(ServerPlayer player, int amount) {
        int clamped = Math.max(0, Math.min(MAX, amount));
        player.getPersistentData().m_128405_(KEY, clamped);
        sync(player);
    }

    /** Add a positive earn, boosted by the appraiser passive. Non-positive amounts do nothing.
     *  Returns what actually landed after the cap. */
    public static int add(ServerPlayer player, int delta) {
        if (delta <= 0) return 0;
        // The bonus is applied before the cap, so add() may return more than delta, e.g. 100 with
        // the passive gives 120.
        delta = appraise(player, delta);
        int before = get(player);
        // Long addition avoids int overflow near MAX; at the cap the excess is dropped and only
        // the landed part is returned.
        int after = (int) Math.min(MAX, (long) before + delta);
        // Skips the write and packet when already at MAX.
        if (after == before) return 0;
        player.getPersistentData().m_128405_(KEY, after);
        sync(player);
        return after - before;
    }

    /** +APPRAISER_PERCENT on a positive earn while the player has the "sotheby_400" passive. */
    private static int appraise(ServerPlayer player, int delta) {
        if (!PassiveData.isActive(player, "sotheby_400")) return delta;
        // delta * 20 / 100 in long; small earns round the bonus down, e.g. 4 gives 4 + 0 = 4.
        return (int) Math.min(MAX, delta + delta * (long) APPRAISER_PERCENT / 100L);
    }

    /** Spend if affordable. Returns true on success, false when the player can't cover it (no charge). */
    public static boolean spend(ServerPlayer player, int amount) {
        // Non-positive costs succeed without touching the balance.
        if (amount <= 0) return true;
        int before = get(player);
        if (before < amount) return false;
        player.getPersistentData().m_128405_(KEY, before - amount);
        sync(player);
        return true;
    }

    /** Drain a percentage (capped at 100) of the player's balance. Returns the amount lost.
     *  No-op at 0. */
    public static int takePercent(ServerPlayer player, int percent) {
        if (percent <= 0) return 0;
        int before = get(player);
        // Rounds down, so 10% of a balance of 9 loses nothing and returns 0.
        int loss = (int) (((long) before) * Math.min(100, percent) / 100L);
        if (loss <= 0) return 0;
        player.getPersistentData().m_128405_(KEY, before - loss);
        sync(player);
        return loss;
    }

    public static void sync(ServerPlayer player) {
        ModNetwork.sendToPlayer(player, new SharpodontySyncPacket(get(player)));
    }
}
