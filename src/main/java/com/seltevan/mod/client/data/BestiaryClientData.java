package com.seltevan.mod.client.data;

import com.seltevan.mod.event.BestiaryData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Client mirror of the bestiary entries, keyed by id. */
public final class BestiaryClientData {
    private BestiaryClientData() {}

    /**
     * Returned for unknown ids so callers never get null; it reads as unseen, with -1 in the fifth
     * slot.
     */
    private static final BestiaryData.Entry NONE =
            new BestiaryData.Entry("", false, 0, 0, -1, 0);

    private static volatile Map<String, BestiaryData.Entry> byId = Map.of();

    /**
     * Builds the new map fully before publishing it through the volatile field, so readers see
     * either the old map or the whole new one.
     */
    public static void set(List<BestiaryData.Entry> rows) {
        Map<String, BestiaryData.Entry> m = new HashMap<>();
        // A repeated id keeps the last row in the list.
        for (BestiaryData.Entry e : rows) m.put(e.id(), e);
        byId = m;
    }

    public static BestiaryData.Entry of(String id) {
        return byId.getOrDefault(id, NONE);
    }

    /**
     * Whether the player has seen this enemy — either per the server snapshot
     * or as discovered locally by {@link BestiaryTracker}.
     */
    public static boolean seen(String id) {
        return of(id).seen() || BestiaryTracker.DISCOVERED.contains(id);
    }
}
