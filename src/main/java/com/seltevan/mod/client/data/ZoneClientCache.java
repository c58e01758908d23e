package com.seltevan.mod.client.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;

/** Client copy of the zones, exactly as the server syncs them. Empty until the first sync. */
public final class ZoneClientCache {
    private ZoneClientCache() {}

    private static Map<String, AABB> zones = Collections.emptyMap();

    public static void set(Map<String, AABB> incoming) {
        // Copying means later changes to the caller's map do not show up here. The order of
        // incoming is kept.
        zones = new LinkedHashMap<>(incoming);
    }

    /**
     * Returns the map stored by the last set, or the empty map before any sync.
     */
    public static Map<String, AABB> all() {
        return zones;
    }
}
