package com.seltevan.mod.client.data;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Client cache of box and station positions.
 */
public final class BoxClientCache {
    private BoxClientCache() {}

    private static List<BlockPos> boxes = Collections.emptyList();

    /** Station positions, delivered alongside {@link #boxes}. */
    private static List<BlockPos> stations = Collections.emptyList();

    /**
     * Stores the given lists as they are, with no copy, so later changes to them by the caller
     * show through here.
     */
    public static void set(List<BlockPos> incomingBoxes, List<BlockPos> incomingStations) {
        boxes = incomingBoxes;
        stations = incomingStations;
    }

    /** All cached station block positions. */
    public static List<BlockPos> stations() { return stations; }

    /**
     * Returns the stored list itself; it is empty until the first set.
     */
    public static List<BlockPos> all() {
        return boxes;
    }
}
