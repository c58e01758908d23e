package com.seltevan.mod.client.data;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side set of entity UUIDs currently marked as protected, backed by a
 * concurrent set.
 */
public class HofmannClientState {

    /**
     * A concurrent set, so reads and writes may happen on different threads.
     */
    private static final Set<UUID> PROTECTED = ConcurrentHashMap.newKeySet();

    public static void set(UUID id, boolean active) {
        if (active) {
            PROTECTED.add(id);
        } else {
            PROTECTED.remove(id);
        }
    }

    public static boolean isProtected(UUID id) {
        return PROTECTED.contains(id);
    }

    /** Drop all state. */
    public static void clear() {
        PROTECTED.clear();
    }
}
