package com.seltevan.mod.client.data;

import java.util.List;
import java.util.Map;

/**
 * Client-side mirror of the NPC board ledger: the names and the count for
 * each NPC key.
 */
public final class BoardLedgerClientData {
    private BoardLedgerClientData() {}

    /**
     * Both maps are replaced wholesale from outside; they default to empty so lookups never see
     * null.
     */
    public static Map<String, List<String>> names = Map.of();
    public static Map<String, Integer> counts = Map.of();

    public static List<String> namesFor(String npcKey) {
        // An unknown key gives an empty list rather than null.
        return names.getOrDefault(npcKey, List.of());
    }

    /** Count for this NPC key, or 0 when unknown. */
    public static int countFor(String npcKey) {
        return counts.getOrDefault(npcKey, 0);
    }
}
