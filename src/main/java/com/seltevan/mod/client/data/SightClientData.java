package com.seltevan.mod.client.data;

import net.minecraft.world.entity.player.Player;

/**
 * Client flag for the Forget-Me-Not glasses' sight: while the server reports them worn, the
 * local player sees invisible entities. Written by {@code SightPacket}.
 */
public final class SightClientData {
    private SightClientData() {}

    private static volatile boolean worn = false;

    public static void set(boolean value) {
        worn = value;
    }

    /** Whether {@code viewer} (the local player) currently has the sight. */
    public static boolean active(Player viewer) {
        // The flag is not tied to a player; any non-null viewer gets the same answer.
        return viewer != null && worn;
    }

    /** Forget the state, as when leaving a world. */
    public static void clear() {
        // Leaves nothing set until the next server report arrives.
        worn = false;
    }
}
