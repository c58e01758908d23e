package com.seltevan.mod.client.data;

import com.seltevan.mod.event.AffinityData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side mirror of every NPC's affinity, filled from server snapshots
 * and read with a simple lookup.
 */
public final class AffinityClientData {
    private AffinityClientData() {}

    private static final Map<String, Integer> VALUES = new HashMap<>();

    /** Flattened convenience getters; kept in sync with {@link #accept}. */
    public static int vertin, sonetto, matilda, druvis;
    public static int carbunclew, regulus, lilya, sotheby, newbabel;

    /** Server snapshot handler: mirrors each value onto the local player, then caches it. */
    public static void acceptFromServer(String[] npcs, int[] values) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            // Pairs are read up to the shorter array, so extra names or extra values are ignored.
            for (int i = 0; i < npcs.length && i < values.length; i++) {
                AffinityData.mirrorOnClient(p, npcs[i], values[i]);
            }
        }
        accept(npcs, values);
    }

    public static void accept(String[] npcs, int[] values) {
        // Merges into the map: ids missing from this snapshot keep their previous value rather
        // than dropping to 0.
        for (int i = 0; i < npcs.length && i < values.length; i++) {
            VALUES.put(npcs[i], values[i]);
        }
        // Recomputed after every merge so the flattened fields always match the map; an unknown id
        // reads as 0.
        vertin      = of("vertin");
        sonetto     = of("sonetto");
        matilda     = of("matilda");
        druvis      = of("druvis");
        carbunclew  = of("carbunclew");
        regulus     = of("regulus");
        lilya       = of("lilya");
        sotheby     = of("sotheby");
        newbabel    = of("newbabel");
    }

    public static int of(String npcId) {
        Integer v = VALUES.get(npcId);
        // Absent ids read as 0, so an NPC never synced cannot be told apart from one synced at 0.
        return v == null ? 0 : v;
    }

    /** Wipe everything and zero the flattened getters. */
    public static void reset() {
        VALUES.clear();
        // Called with empty arrays only to zero the flattened fields through the same path as a
        // real snapshot.
        accept(new String[0], new int[0]);
    }
}
