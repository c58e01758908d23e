package com.seltevan.mod.year;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The current Seltevan "year" — a world-global number in [1900, 1999], starting at 1999.
 * A roll never lands on the current year; every other year in the range is equally likely.
 */
public class YearData extends SavedData {
    private static final String NAME = "seltevan_year";

    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 1999;
    public static final int START_YEAR = 1999;

    private int year = START_YEAR;
    /** The year held before the current one. */
    private int previousYear = START_YEAR;

    public static YearData get(MinecraftServer server) {
        DimensionDataStorage s = server.m_129783_().m_8895_();
        return s.m_164861_(YearData::load, YearData::new, NAME);
    }

    public static YearData load(CompoundTag tag) {
        YearData d = new YearData();
        d.year = clamp(tag.m_128441_("year") ? tag.m_128451_("year") : START_YEAR);
        // A save without previous_year falls back to the loaded year, so both start equal.
        d.previousYear = clamp(tag.m_128441_("previous_year") ? tag.m_128451_("previous_year") : d.year);
        // A missing or non-positive peak_players reads as one, keeping the peak at least one.
        d.peakPlayers = Math.max(1, tag.m_128451_("peak_players"));
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("year", year);
        tag.m_128405_("previous_year", previousYear);
        tag.m_128405_("peak_players", peakPlayers);
        return tag;
    }

    /** High-water mark of simultaneous players for the current year (≥1). */
    public int peakPlayers() {
        return Math.max(1, peakPlayers);
    }

    /**
     * Records the current online count against this year's peak. Returns true (and re-dirties,
     * so saved) only when it exceeds the previous peak.
     */
    public boolean notePlayers(int online) {
        // Only a strictly higher count marks the data dirty, so equal or lower counts cause no
        // save.
        if (online <= peakPlayers) return false;
        peakPlayers = online;
        m_77762_();
        return true;
    }

    public int year() {
        return year;
    }

    /** Highest simultaneous-player count this year (reset by {@link #roll} / {@link #set}). */
    private int peakPlayers = 1;

    /** The year held before the current one. */
    public int previousYear() {
        return previousYear;
    }

    /**
     * Re-rolls the year: picks uniformly among the 99 years in [1900, 1999] other than the
     * current one, by stepping 1..99 years forward and wrapping around.
     */
    public int roll(RandomSource rng) {
        // span is 99, one less than the 100 years in range; offset runs 1..99, so a roll can never
        // step a full cycle back to the current year.
        int span = MAX_YEAR  - MIN_YEAR;
        int offset = 1 + rng.m_188503_(span);
        // Wrapping modulo 100 keeps the result in range, e.g. year 1999 with offset 1 gives 1900 +
        // (99 + 1) mod 100 = 1900.
        int next = MIN_YEAR + Math.floorMod(year - MIN_YEAR + offset, span + 1);
        set(next);
        return next;
    }

    /** Hard-sets the year and remembers the old one as previous. */
    public void set(int newYear) {
        int v = clamp(newYear);
        // Setting the current year again changes nothing, so previousYear and the peak tally
        // survive and nothing is marked dirty.
        if (v == year) return;
        previousYear = year;
        year = v;
        // Each new year starts its own peak from one player.
        peakPlayers = 1;   // new year → new peak tally
        m_77762_();
    }

    private static int clamp(int v) {
        return Mth.m_14045_(v, MIN_YEAR, MAX_YEAR);
    }
}
