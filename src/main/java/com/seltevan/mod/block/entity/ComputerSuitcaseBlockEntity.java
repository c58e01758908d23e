package com.seltevan.mod.block.entity;

import com.seltevan.mod.menu.ComputerSuitcaseMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the Computer Suitcase: unlock state, the bound storage boxes
 * and computing stations, the storage cap, and the queued cook jobs with their
 * shared fuel.
 */
public class ComputerSuitcaseBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Translation key, so the menu title is resolved on the client in the player's language.
     */
    private static final Component TITLE = Component.m_237115_("container.seltevan.computer_suitcase");

    private boolean unlocked = false;

    /** default network storage cap. */
    public static final int DEFAULT_BOX_CAP = 50;
    /**
     * Not read by addCap, which takes its ceiling from the common config instead.
     */
    public static final int MAX_BOX_CAP = 1000;
    public static final int CAP_PER_CARD = 50;
    /** the bound storage boxes. */
    private final java.util.LinkedHashSet<BlockPos> networkBoxes = new java.util.LinkedHashSet<>();
    /** current cap; starts at the default and grows through addCap. */
    private int boxCap = DEFAULT_BOX_CAP;

    /** the bound computing stations. */
    private final java.util.LinkedHashSet<BlockPos> networkStations = new java.util.LinkedHashSet<>();

    /** replace the bound boxes and stations. */
    public void setBackup(java.util.Set<BlockPos> boxes, java.util.Set<BlockPos> stations) {
        // Clear before adding so a backup replaces the old network rather than merging into it;
        // the LinkedHashSet drops duplicates and keeps insertion order.
        networkBoxes.clear(); networkBoxes.addAll(boxes);
        networkStations.clear(); networkStations.addAll(stations);
        m_6596_();
    }

    /**
     * Returns the live set, so callers that modify it must mark the entity changed themselves.
     */
    public java.util.Set<BlockPos> getNetworkStations() { return networkStations; }

    // -------- the cook pipeline --------

    private boolean cookStalled;

    public boolean isCookStalled() { return cookStalled; }
    public void setCookStalled(boolean v) { cookStalled = v; }

    /** up to 16 queued cook jobs. */
    private final java.util.List<com.seltevan.mod.craft.CookJob> cookJobs = new java.util.ArrayList<>();
    /** fuel state shared by the queued jobs. */
    private final com.seltevan.mod.craft.CookQueue.FuelState fuelState = new com.seltevan.mod.craft.CookQueue.FuelState();

    public java.util.List<com.seltevan.mod.craft.CookJob> getCookJobs() { return cookJobs; }
    public com.seltevan.mod.craft.CookQueue.FuelState getFuelState() { return fuelState; }

    /** queue a cook job; false when 16 are already queued. */
    public boolean enqueue(com.seltevan.mod.craft.CookJob job) {
        // Hard limit of 16 jobs; a rejected job leaves the queue and dirty flag untouched.
        if (cookJobs.size() >= 16) return false;
        cookJobs.add(job);
        m_6596_();
        return true;
    }

    /** outstanding batches across all jobs. */
    public int pendingBatches() {
        int n = 0;
        // Sum of remaining batches; an empty queue gives 0.
        for (com.seltevan.mod.craft.CookJob j : cookJobs) n += j.remaining;
        return n;
    }

    /** bound storage boxes (persisted). */
    public java.util.Set<BlockPos> getNetworkBoxes() { return networkBoxes; }

    public int getBoxCap() { return boxCap; }

    /** raise the cap by amount, up to the configured maximum; false if already at it. */
    public boolean addCap(int amount) {
        // The ceiling is read on every call, so a lowered config value stops further growth but
        // never shrinks a cap already above it.
        int max = com.seltevan.mod.config.SelteVanCommonConfig.SUITCASE_MAX_BOX_CAP.get();
        if (boxCap >= max) return false;
        // Clamped to the ceiling: with max 1000, cap 980 and amount 50, the cap becomes 1000 and
        // the next call returns false.
        boxCap = Math.min(max, boxCap + amount);
        m_6596_();
        return true;
    }

    public ComputerSuitcaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPUTER_SUITCASE.get(), pos, state);
        // Overrides the DEFAULT_BOX_CAP initializer with the configured default; a later load
        // replaces it again.
        this.boxCap = com.seltevan.mod.config.SelteVanCommonConfig.SUITCASE_DEFAULT_BOX_CAP.get();
    }

    @Override
    public Component m_5446_() {
        return TITLE;
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new ComputerSuitcaseMenu(containerId, inventory, this, f_58858_);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void unlock() {
        this.unlocked = true;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("boxCap", boxCap);
        // persist the bound storage boxes and stations
        long[] boxes = new long[networkBoxes.size()];
        int i = 0;
        // Positions are packed as longs so each set is stored as one long array, in set order.
        for (BlockPos p : networkBoxes) boxes[i++] = p.m_121878_();
        tag.m_128388_("networkBoxes", boxes);
        long[] stations = new long[networkStations.size()];
        i = 0;
        for (BlockPos p : networkStations) stations[i++] = p.m_121878_();
        tag.m_128388_("networkStations", stations);
        // the cook jobs + fuel
        ListTag jobs = new ListTag();
        for (com.seltevan.mod.craft.CookJob j : cookJobs) jobs.add(j.save());
        tag.m_128365_("cookJobs", jobs);
        tag.m_128405_("burnLeft", fuelState.burnLeft);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.unlocked = tag.m_128471_("unlocked");
        // Saves without a boxCap key fall back to the constant 50, not the configured default used
        // by the constructor.
        this.boxCap = tag.m_128441_("boxCap") ? tag.m_128451_("boxCap") : DEFAULT_BOX_CAP;
        networkBoxes.clear();
        // A missing key reads as an empty array, leaving the set empty.
        for (long l : tag.m_128467_("networkBoxes")) networkBoxes.add(BlockPos.m_122022_(l));
        networkStations.clear();
        for (long l : tag.m_128467_("networkStations")) networkStations.add(BlockPos.m_122022_(l));
        cookJobs.clear();
        // Type 10 selects compound entries; entries of any other type are skipped.
        ListTag jobs = tag.m_128437_("cookJobs", 10);
        for (int i = 0; i < jobs.size(); i++) {
            com.seltevan.mod.craft.CookJob j = com.seltevan.mod.craft.CookJob.load(jobs.m_128728_(i));
            // Jobs that fail to load or have no batches left are dropped so they never re-enter
            // the queue.
            if (j != null && j.remaining > 0) cookJobs.add(j);
        }
        fuelState.burnLeft = tag.m_128451_("burnLeft");
    }
}
