package com.seltevan.mod.client.data;

import com.seltevan.mod.stormmod.DoveArrayView;

import net.minecraft.core.BlockPos;

/**
 * <b>Client-side view state for the array detail screen.</b>
 *
 * <p>Holds the last-received {@link DoveArrayView} snapshot keyed by the dove
 * position it was delivered for, so a caller can tell whether the cached view
 * belongs to the dove it is showing.
 */
public final class DoveArrayClientState {
    private DoveArrayClientState() {}

    /** Dove position the cached view was delivered for, or {@code null} when
     *  nothing is cached. */
    private static BlockPos viewedFrom = null;

    private static DoveArrayView view = DoveArrayView.EMPTY;

    /** Replace the cached payload. */
    public static void set(BlockPos from, DoveArrayView incoming) {
        // Both fields are replaced together, so a view is only ever paired with the dove it came
        // for.
        viewedFrom = from;
        view = incoming;
    }

    /** Returns the cached view iff it was delivered for {@code dove}; returns
     *  {@link DoveArrayView#EMPTY} otherwise. */
    public static DoveArrayView viewFor(BlockPos dove) {
        // A null dove, or one different from the cached position, gets EMPTY and never another
        // dove's view.
        return dove == null || !dove.equals(viewedFrom) ? DoveArrayView.EMPTY : view;
    }

    /** Clear the cached payload. */
    public static void clear() {
        viewedFrom = null;
        view = DoveArrayView.EMPTY;
    }
}
