package com.seltevan.mod.broom;

import com.seltevan.mod.item.BroomJetItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/**
 * Broomstick NBT, read and written in one place.
 *
 * <p>Cargo is stored with {@code ContainerHelper}'s item list layout.
 */
public final class BroomData {

    private static final String LEVELS = "BroomLevels";
    private static final String FUEL   = "BroomFuel";
    private static final String DOUBLE = "BroomDouble";
    private static final String CARGO  = "BroomCargo";

    private BroomData() {}

    public static int level(CompoundTag tag, BroomStats.Track track) {
        int[] levels = tag.m_128465_(LEVELS);
        int i = track.ordinal();
        // Missing or short arrays read as level 0 for the absent track; stored values outside 0–5
        // are clamped on read.
        return i < levels.length ? BroomStats.clampLevel(levels[i]) : 0;
    }

    /**
     * Grow the array instead of assuming its width. A stored array shorter than
     * the track count is widened with zeros (level 0), keeping existing levels.
     */
    public static void setLevel(CompoundTag tag, BroomStats.Track track, int level) {
        int[] levels = tag.m_128465_(LEVELS);
        if (levels.length < BroomStats.Track.values().length) {
            // Widening keeps older saves written with fewer tracks usable after tracks are added.
            int[] grown = new int[BroomStats.Track.values().length];
            System.arraycopy(levels, 0, grown, 0, levels.length);
            levels = grown;
        }
        levels[track.ordinal()] = BroomStats.clampLevel(level);
        tag.m_128385_(LEVELS, levels);
    }

    public static double stat(CompoundTag tag, BroomStats.Track track) {
        return BroomStats.value(track, level(tag, track));
    }

    public static int fuel(CompoundTag tag) {
        // Fuel is clamped on read as well as on write, so a hand-edited tag still reads within
        // 0–MAX_FUEL.
        return Math.max(0, Math.min(BroomStats.MAX_FUEL, tag.m_128451_(FUEL)));
    }

    public static void setFuel(CompoundTag tag, int fuel) {
        tag.m_128405_(FUEL, Math.max(0, Math.min(BroomStats.MAX_FUEL, fuel)));
    }

    public static boolean isDouble(CompoundTag tag) {
        return tag.m_128471_(DOUBLE);
    }

    public static void setDouble(CompoundTag tag, boolean twin) {
        tag.m_128379_(DOUBLE, twin);
    }

    public static int slotCount(CompoundTag tag) {
        return BroomStats.slots(level(tag, BroomStats.Track.STORAGE));
    }

    /** {@code true} for anything except a broom; empty stacks are allowed. */
    public static boolean canStore(ItemStack stack) {
        return stack.m_41619_() || !(stack.m_41720_() instanceof BroomJetItem);
    }

    public static NonNullList<ItemStack> readCargo(CompoundTag tag) {
        // The list is sized to the current slot count, so items saved in higher slots are not
        // loaded here; overflow returns those.
        NonNullList<ItemStack> items = NonNullList.m_122780_(slotCount(tag), ItemStack.f_41583_);
        if (tag.m_128441_(CARGO)) {
            ContainerHelper.m_18980_(tag.m_128469_(CARGO), items);
        }
        return items;
    }

    /**
     * Stacks stored in slots beyond the broom's current slot count, so they can
     * be handed back instead of deleted.
     */
    public static List<ItemStack> overflow(CompoundTag tag) {
        List<ItemStack> out = new ArrayList<>();
        if (!tag.m_128441_(CARGO)) return out;
        // Reads at the full 54-slot ceiling so every slot that could ever have been written is
        // seen.
        NonNullList<ItemStack> all = NonNullList.m_122780_(BroomStats.MAX_SLOTS, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag.m_128469_(CARGO), all);
        // With storage level 0 the broom has 9 slots, so slots 9–53 count as overflow.
        for (int i = slotCount(tag); i < all.size(); i++) {
            if (!all.get(i).m_41619_()) out.add(all.get(i));
        }
        return out;
    }

    public static void writeCargo(CompoundTag tag, NonNullList<ItemStack> items) {
        CompoundTag cargo = new CompoundTag();
        // Passing true writes the Items entry even when all stacks are empty, so clearing cargo
        // overwrites old contents.
        ContainerHelper.m_18976_(cargo, items, true);
        tag.m_128365_(CARGO, cargo);
    }

    /** Copy a broom's state from one tag to another. */
    public static void copy(CompoundTag from, CompoundTag to) {
        if (from.m_128441_(LEVELS)) to.m_128385_(LEVELS, from.m_128465_(LEVELS));
        if (from.m_128441_(FUEL))   to.m_128405_(FUEL, from.m_128451_(FUEL));
        if (from.m_128441_(DOUBLE)) to.m_128379_(DOUBLE, from.m_128471_(DOUBLE));
        // Cargo is deep-copied so later edits on one tag do not affect the other.
        if (from.m_128441_(CARGO))  to.m_128365_(CARGO, from.m_128469_(CARGO).m_6426_());
    }

    /** Whether the tag already carries broom levels or fuel. */
    public static boolean initialised(CompoundTag tag) {
        // A tag with either key counts as initialised, so initialise will not reset a broom that
        // only has fuel set.
        return tag.m_128441_(LEVELS) || tag.m_128441_(FUEL);
    }

    /** Level 0 on every track, a full tank and no twin seat. */
    public static void initialise(CompoundTag tag) {
        // A fresh zero array is one entry per track, i.e. level 0 on all five.
        tag.m_128385_(LEVELS, new int[BroomStats.Track.values().length]);
        setFuel(tag, BroomStats.MAX_FUEL);
        setDouble(tag, false);
    }
}
