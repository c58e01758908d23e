package com.seltevan.mod.client;

import com.seltevan.mod.network.CraftSyncPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Client mirror of the server crafting state, filled from a {@link CraftSyncPacket}.
 *
 * <p>Holds the process list the server sent, the active process id and a locally
 * edited 3×3 {@link #pattern} template.</p>
 */
public final class CraftClientData {

    private CraftClientData() {}

    /** One process row as the client needs it. */
    public record Entry(ResourceLocation id, String title, boolean usable, int width, int height) {
        /** True when the process's shape covers the cell at ({@code row},{@code col}). */
        public boolean live(int row, int col) {
            return col < width && row < height;
        }
    }

    // ----- process list + cursor (written by CraftSyncPacket) -----
    private static List<Entry> processes = List.of();
    private static ResourceLocation activeId;

    public static ResourceLocation activeId() { return activeId; }

    /** Set the active process by id. */
    public static void setActiveId(ResourceLocation id) {
        activeId = id;
        pruneToShape(active());     // changing process changes the live shape — blank stray cells
    }
    /** The active process, falling back to the first one; null when the list is empty. */
    public static Entry active() {
        // When the list is empty the result is null, and pruneToShape then does nothing.
        if (processes.isEmpty()) return null;
        for (Entry e : processes) if (e.id().equals(activeId)) return e;
        // An activeId that isn't in the list, or is null, falls back to the first entry.
        return processes.get(0);
    }
    /** True when the process with {@code id} is in the list the server sent. */
    public static boolean has(ResourceLocation id) {
        for (Entry e : processes) if (e.id().equals(id)) return true;
        return false;
    }

    // ----- the 3×3 template (local) -----
    private static final ItemStack[] pattern = new ItemStack[9];
    static { Arrays.fill(pattern, ItemStack.f_41583_); }

    // ----- server-driven scalars (written by CraftSyncPacket) -----
    private static int pending;
    private static boolean stalled;

    public static void accept(CraftSyncPacket packet) {
        List<Entry> out = new ArrayList<>(packet.ids.size());
        for (int i = 0; i < packet.ids.size(); i++) {
            // Shape is packed as width * 4 + height, each clamped to 1..3.
            int packed = packet.shapes.get(i);
            // Width is the packed value divided by 4, height the remainder; for example 13 unpacks
            // to width 3 and height 1. Values out of range are pulled back into 1..3, so an entry
            // never has a zero-sized shape.
            int w = Math.max(1, Math.min(3, packed / 4));
            int h = Math.max(1, Math.min(3, packed % 4));
            out.add(new Entry(packet.ids.get(i), packet.titles.get(i), packet.usable.get(i), w, h));
        }
        // The list is replaced with an immutable copy, so the list processes() hands out can't be
        // changed by callers.
        processes = List.copyOf(out);
        // A negative pending count from the packet is read as 0.
        pending = Math.max(0, packet.pending);
        stalled = packet.stalled;
        // The active process may have changed shape; blank any stray cells so the template stays valid.
        pruneToShape(active());
    }

    public static boolean stalled()                  { return stalled; }
    public static int pending()                      { return pending; }
    public static List<Entry> processes()            { return processes; }

    public static ItemStack pattern(int i) {
        if (i < 0 || i >= pattern.length) return ItemStack.f_41583_;
        // Out-of-range indexes and null cells both read as the empty stack, so callers never see
        // null.
        return pattern[i] == null ? ItemStack.f_41583_ : pattern[i];
    }

    public static void setPattern(int i, ItemStack stack) {
        if (i < 0 || i >= pattern.length) return;
        // Only a single item is stored per cell, and an empty stack is normalised to the shared
        // empty stack, so cells are never null after a write.
        pattern[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    public static void clearPattern() { Arrays.fill(pattern, ItemStack.f_41583_); }

    /** Defensive copy of the template, flat 9-slot. */
    public static ItemStack[] patternCopy() {
        ItemStack[] out = new ItemStack[9];
        // Each cell is copied, so edits to the returned stacks never reach the template.
        for (int i = 0; i < 9; i++) out[i] = pattern(i).m_41777_();
        return out;
    }

    /**
     * Blank every template cell that {@code e} doesn't use. No-op for a null {@code e}.
     */
    public static void pruneToShape(Entry e) {
        if (e == null) return;
        for (int i = 0; i < 9; i++) {
            // Cell i sits at row i / 3 and column i % 3; for a 2x1 shape only cells 0 and 1
            // survive.
            if (!e.live(i / 3, i % 3)) pattern[i] = ItemStack.f_41583_;
        }
    }

    /**
     * True when the whole template is empty.
     */
    public static boolean patternEmpty() {
        for (int i = 0; i < 9; i++) if (!pattern(i).m_41619_()) return false;
        return true;
    }
}
