/*
 * Keeps the sets of linked box and station positions in the tablet stack's NBT as long arrays,
 * with a copy on a computer suitcase block entity when one is passed. Every public accessor first
 * runs migrate, which copies the suitcase's network sets onto a tablet whose migrated flag is not
 * yet set, and then reads the tablet's arrays. Each successful add or remove writes the whole set
 * back, sets the migrated flag and mirrors both sets to the suitcase backup.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Box and station links stored on the tablet item, with a backup kept on the
 * computer suitcase block entity when one is available.
 */
public final class TabletNetwork {

    /**
     * NBT keys on the tablet stack: two long arrays of packed positions, and a flag that stops
     * migrate from copying again.
     */
    private static final String K_BOXES = "LinkedBoxes";
    private static final String K_STATIONS = "LinkedStations";
    private static final String K_MIGRATED = "LinksMigrated";

    private TabletNetwork() {}

    /**
     * Migration runs before the read, so a tablet that was never marked still shows the suitcase's
     * links on its first access.
     */
    public static Set<BlockPos> boxes(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        migrate(tablet, cse);
        return read(tablet, K_BOXES);
    }

    public static Set<BlockPos> stations(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        migrate(tablet, cse);
        return read(tablet, K_STATIONS);
    }

    public static int boxCount(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        return boxes(tablet, cse).size();
    }

    public static int stationCount(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        return stations(tablet, cse).size();
    }

    /**
     * Boxes are capped at the suitcase's limit, or at 50 when no suitcase is given; with 50 linked
     * boxes and no suitcase, 50 >= 50 reports full.
     */
    public static boolean isFull(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        int cap = cse != null ? cse.getBoxCap() : 50;
        return boxCount(tablet, cse) >= cap;
    }

    public static int boxCap(@Nullable ComputerSuitcaseBlockEntity cse) {
        return cse != null ? cse.getBoxCap() : 50;
    }

    /**
     * Returns false when the cap is reached or the position is already linked, and writes only
     * when the set really changed.
     */
    public static boolean addBox(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse, BlockPos pos) {
        if (isFull(tablet, cse)) return false;
        Set<BlockPos> b = boxes(tablet, cse);
        // An immutable copy is stored, so a mutable position passed in cannot change after it
        // enters the set.
        if (!b.add(pos.m_7949_())) return false;
        write(tablet, cse, K_BOXES, b);
        return true;
    }

    public static boolean removeBox(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse, BlockPos pos) {
        Set<BlockPos> b = boxes(tablet, cse);
        // Removal matches by coordinates, so any equal position works and no copy is needed.
        if (!b.remove(pos)) return false;
        write(tablet, cse, K_BOXES, b);
        return true;
    }

    /**
     * Stations have no cap, unlike boxes.
     */
    public static boolean addStation(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse, BlockPos pos) {
        Set<BlockPos> s = stations(tablet, cse);
        if (!s.add(pos.m_7949_())) return false;
        write(tablet, cse, K_STATIONS, s);
        return true;
    }

    public static boolean removeStation(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse, BlockPos pos) {
        Set<BlockPos> s = stations(tablet, cse);
        if (!s.remove(pos)) return false;
        write(tablet, cse, K_STATIONS, s);
        return true;
    }

    /**
     * Returns a new LinkedHashSet that keeps the stored order and that callers may change; a stack
     * with no tag yields an empty set.
     */
    private static Set<BlockPos> read(ItemStack tablet, String key) {
        LinkedHashSet<BlockPos> out = new LinkedHashSet<>();
        var tag = tablet.m_41783_();
        if (tag == null) return out;
        // A missing key reads as an empty array, which gives an empty set.
        for (long l : tag.m_128467_(key)) out.add(BlockPos.m_122022_(l));
        return out;
    }

    private static void write(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse, String key,
                              Set<BlockPos> set) {
        // Creates the tag if the stack has none, then replaces the whole array under the key.
        CompoundTag t = tablet.m_41784_();
        t.m_128388_(key, pack(set));
        // Setting the flag here stops a later migrate call from overwriting edits made before any
        // suitcase was seen.
        t.m_128379_(K_MIGRATED, true);
        mirror(tablet, cse);
    }

    /** Keep the computer suitcase's own backup of the links current with every
     *  tablet edit, not just the one-time migration below. */
    private static void mirror(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        // Both sets are read back from the tablet, so the backup matches what was just written,
        // including the set that was not edited.
        if (cse == null) return;
        cse.setBackup(read(tablet, K_BOXES), read(tablet, K_STATIONS));
    }

    /** One-time copy of the suitcase's links onto a tablet not yet marked as migrated. */
    private static void migrate(ItemStack tablet, @Nullable ComputerSuitcaseBlockEntity cse) {
        var tag = tablet.m_41783_();
        if (tag != null && tag.m_128471_(K_MIGRATED)) return;
        // Without a suitcase the flag stays unset, so a later call that has one can still migrate.
        if (cse == null) return;
        CompoundTag t = tablet.m_41784_();
        // Overwrites any arrays already on the tablet with the suitcase's network sets; this step
        // does not call mirror.
        t.m_128388_(K_BOXES, pack(cse.getNetworkBoxes()));
        t.m_128388_(K_STATIONS, pack(cse.getNetworkStations()));
        t.m_128379_(K_MIGRATED, true);
    }

    /**
     * Packs each position into one long in the set's iteration order; read turns each long back
     * into a position.
     */
    private static long[] pack(Set<BlockPos> set) {
        long[] packed = new long[set.size()];
        int i = 0;
        for (BlockPos p : set) packed[i++] = p.m_121878_();
        return packed;
    }
}
