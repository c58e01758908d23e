package com.seltevan.mod.client.data;

import com.seltevan.mod.network.CraftSyncPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Client mirror of a computer's craft processes from {@link CraftSyncPacket},
 * plus the 3×3 craft pattern the player fills in.
 */
public final class CraftClientData {
    private CraftClientData() {}

    /** One process: id, title, usability and grid footprint. */
    public record Entry(net.minecraft.resources.ResourceLocation id, String title,
                        boolean usable, int width, int height) {
        /** Tray cell (row, col) is live — within the process's footprint. */
        public boolean live(int row, int col) {
            // Row and column are 0-based: a 2×1 process covers (0,0) and (0,1) only.
            return col < width && row < height;
        }
    }

    private static List<Entry> processes = List.of();
    @Nullable private static BlockPos source;
    private static net.minecraft.resources.ResourceLocation activeId;

    /**
     * False until the first sync and for a null computer, so a screen can tell whether the cached
     * processes belong to it.
     */
    public static boolean isFor(@Nullable net.minecraft.core.BlockPos computer) {
        return source != null && source.equals(computer);
    }

    /** The selected process id. */
    public static net.minecraft.resources.ResourceLocation activeId() { return activeId; }

    /** Selects a process and clears pattern cells outside its footprint. */
    public static void setActiveId(net.minecraft.resources.ResourceLocation id) {
        activeId = id;
        pruneToShape(active());
    }

    /**
     * Falls back to the first process when the selected id is missing or unset; null only when
     * there are no processes.
     */
    public static Entry active() {
        // With no processes nothing is pruned later, since pruneToShape ignores null.
        if (processes.isEmpty()) return null;
        for (Entry e : processes) {
            if (e.id().equals(activeId)) return e;
        }
        return processes.get(0);
    }

    public static boolean has(net.minecraft.resources.ResourceLocation id) {
        for (Entry e : processes) if (e.id().equals(id)) return true;
        return false;
    }

    /** The crafting pattern, row-major 3×3 (idx 0..8), empty where blank. */
    private static final net.minecraft.world.item.ItemStack[] pattern =
            new net.minecraft.world.item.ItemStack[9];

    /** Pending output count from the last sync. */
    private static int pending;
    /** Stalled flag from the last sync. */
    private static boolean stalled;

    static {
        java.util.Arrays.fill(pattern, net.minecraft.world.item.ItemStack.f_41583_);
    }

    public static void accept(CraftSyncPacket p) {
        List<Entry> out = new java.util.ArrayList<>(p.ids.size());
        // Assumes ids, titles, usable flags and shapes are parallel lists of the same length.
        for (int i = 0; i < p.ids.size(); i++) {
            // Shape is packed as width * 4 + height.
            int shape = p.shapes.get(i);
            // Width and height are each clamped to 1..3; shape 9 gives w=2, h=1, and shape 0 still
            // gives a 1×1 footprint.
            int w = Math.max(1, Math.min(3, shape / 4)), h = Math.max(1, Math.min(3, shape % 4));
            out.add(new Entry(p.ids.get(i), p.titles.get(i), p.usable.get(i), w, h));
        }
        // Published as an immutable copy so callers of processes() cannot change the cache.
        processes = List.copyOf(out);
        source = p.computer;
        // A negative pending count from the packet is shown as 0.
        pending = Math.max(0, p.pending);
        stalled = p.stalled;
        pruneToShape(active()); // keep the open shape; drop cells it no longer covers
    }

    /** Stalled flag from the last sync. */
    public static boolean stalled() { return stalled; }
    /** Pending outputs seen at last sync. */
    public static int pending() { return pending; }

    public static List<Entry> processes() { return processes; }

    /**
     * Out-of-range indices and null cells both read as the empty stack.
     */
    public static net.minecraft.world.item.ItemStack pattern(int idx) {
        return (idx >= 0 && idx < pattern.length && pattern[idx] != null)
                ? pattern[idx] : net.minecraft.world.item.ItemStack.f_41583_;
    }

    /**
     * An out-of-range index is ignored; a non-empty stack is stored as a single item, so a stack
     * of 16 becomes 1.
     */
    public static void setPattern(int idx, net.minecraft.world.item.ItemStack s) {
        if (idx >= 0 && idx < pattern.length)
            pattern[idx] = s.m_41619_() ? net.minecraft.world.item.ItemStack.f_41583_ : s.m_255036_(1);
    }

    public static void clearPattern() {
        java.util.Arrays.fill(pattern, net.minecraft.world.item.ItemStack.f_41583_);
    }

    /** Defensive copy of the pattern (row-major 9, empty where blank). */
    public static net.minecraft.world.item.ItemStack[] patternCopy() {
        net.minecraft.world.item.ItemStack[] r = new net.minecraft.world.item.ItemStack[9];
        // Each cell is copied so callers cannot change the live pattern through the result.
        for (int i = 0; i < 9; i++) r[i] = pattern(i).m_41777_();
        return r;
    }

    /** Clear cells outside {@code t}'s footprint. */
    public static void pruneToShape(Entry t) {
        if (t == null) return;
        // Index i maps to row i / 3, column i % 3; for example index 5 is row 1, column 2.
        for (int i = 0; i < 9; i++)
            if (!t.live(i / 3, i % 3)) pattern[i] = net.minecraft.world.item.ItemStack.f_41583_;
    }

    /** True when no cell is set. */
    public static boolean patternEmpty() {
        for (int i = 0; i < 9; i++) if (!pattern(i).m_41619_()) return false;
        return true;
    }
}
