package com.seltevan.mod.money;

import com.seltevan.mod.event.SothebyBondEvents;
import com.seltevan.mod.year.YearData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Per-player purse state for the Sotheby market: one daily purse and one spend tally. The tally
 *  is keyed by game day (level time / DAY_TICKS); a tally from an earlier day reads as 0 and is
 *  replaced by the next purchase. */
public final class SothebyDesk {
    private SothebyDesk() {}

    private static final String KEY_DAY = "seltevan.sotheby.day";
    private static final String KEY_SPENT = "seltevan.sotheby.spent";

    private static final long DAY_TICKS = 24000L;

    public static long today(Player player) {
        // Negative level time would give a negative day; clamped to 0.
        return Math.max(0L, player.m_9236_().m_46467_() / DAY_TICKS);
    }

    /** The game day wrapped to 15 bits. */
    public static long marketDay(Player player) {
        // Wraps after 32768 days back to 0, so market boards repeat on that cycle.
        return today(player) & 0x7FFFL;
    }

    /** Current year; 1999 when no server is available. */
    public static int year(Player player) {
        MinecraftServer server = player.m_20194_();
        return server == null ? 1999 : YearData.get(server).year();
    }

    public static int spentToday(Player player) {
        // A tally stored for another day counts as nothing spent, so the purse refills without a
        // reset.
        if (player.getPersistentData().m_128454_(KEY_DAY) != today(player)) return 0;
        return Math.max(0, player.getPersistentData().m_128451_(KEY_SPENT));
    }

    /** Bond bonus to the daily purse, in percent. */
    public static int bondBonusPercent(Player player) {
        return SothebyBondEvents.purseBonusPercent(player);
    }

    /** The day's purse at the current year plus the bond bonus. */
    public static int purseToday(Player player) {
        return SothebyMarket.dailyPurse(year(player), bondBonusPercent(player));
    }

    public static int purseLeft(Player player) {
        return Math.max(0, purseToday(player) - spentToday(player));
    }

    /** Book a buy against the daily purse. */
    public static void spend(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        // Can overflow int for huge amounts; the max(0, ...) then stores 0.
        int now = spentToday(player) + amount;
        // The day is rewritten with each purchase, so an old tally is replaced instead of added
        // to.
        player.getPersistentData().m_128356_(KEY_DAY, today(player));
        player.getPersistentData().m_128405_(KEY_SPENT, Math.max(0, now));
    }

    /** Ticks until the purse refills. */
    public static int ticksUntilRefill(Player player) {
        long into = player.m_9236_().m_46467_() % DAY_TICKS;
        // Always 1..24000; exactly at a day boundary it reports a full day.
        return (int) (DAY_TICKS - into);
    }

    /** Clear the tally. */
    public static void reset(ServerPlayer player) {
        // Removing the day key makes spentToday read 0 on the next call.
        player.getPersistentData().m_128473_(KEY_DAY);
        player.getPersistentData().m_128473_(KEY_SPENT);
    }
}
