/*
 * Keeps a per-level rolling log of the last ten player actions, each stamped with an in-game day
 * and clock time. addEntry formats and appends an entry, drops the oldest past the cap and marks
 * the data dirty; the entries are saved as a list of strings and read back in order.
 */
package com.seltevan.mod.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class VisitorLogData extends SavedData {

    private static final String DATA_NAME = "seltevan_visitor_log";
    private static final int MAX_ENTRIES = 10;

    private final List<String> entries = new ArrayList<>();

    public static VisitorLogData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            VisitorLogData::load, VisitorLogData::new, DATA_NAME);
    }

    private VisitorLogData() {}

    private static VisitorLogData load(CompoundTag tag) {
        VisitorLogData data = new VisitorLogData();
        // Type 8 is the NBT string tag type, so only string entries are read.
        ListTag list = tag.m_128437_("Entries", 8);
        for (int i = 0; i < list.size(); i++) {
            data.entries.add(list.m_128778_(i));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String entry : entries) list.add(StringTag.m_129297_(entry));
        tag.m_128365_("Entries", list);
        return tag;
    }

    public void addEntry(String playerName, String action, long dayTime) {
        // Day numbering starts at 1, and the +6000 shift makes tick 0 read 06:00. For example,
        // dayTime 30000 gives Day 2 at 12:00, and a timeOfDay of 18500 gives 00:30.
        long day = (dayTime / 24000L) + 1;
        long timeOfDay = dayTime % 24000L;
        int hour = (int)((timeOfDay + 6000L) / 1000L) % 24;
        int min = (int)(((timeOfDay + 6000L) % 1000L) * 60L / 1000L);

        String entry = String.format("[Day %d  %02d:%02d]  %s: %s", day, hour, min, playerName, action);
        entries.add(entry);
        while (entries.size() > MAX_ENTRIES) entries.remove(0);
        m_77762_();
    }

    public List<String> getEntries() {
        // Returns a read-only copy, so callers cannot change the stored log.
        return List.copyOf(entries);
    }
}
