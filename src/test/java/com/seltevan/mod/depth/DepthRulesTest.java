/*
 * Pins the depth zone rules: the fragment cost of sinking, the depth fraction, and the progress
 * DepthProgress keeps for each player. That progress covers current and deepest depth, a return
 * point and a one-time death stash. Cost settings live in SelteVanCommonConfig and are restored in
 * a finally block, and the other tests each use a fresh TestWorld player.
 */
package com.seltevan.mod.depth;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

class DepthRulesTest {

    @Test
    void sinkCostRunsFromTopToFloorBetweenDepthTenAndNinety() {
        int top = SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP.get(), floor = SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR.get();
        try {
            SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP.set(2);
            SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR.set(10);
            // With cost 2 at the top and 10 at the floor, the cost runs linearly from depth 10 to
            // depth 90. Depth 50 is halfway, (50 − 10) / 80 = 0.5, so the cost is 2 + 0.5 × 8 = 6.
            // Depths outside that span keep the end costs.
            assertEquals(6, DepthOfMythTravel.sinkCost(50));
            assertEquals(2, DepthOfMythTravel.sinkCost(0));
            assertEquals(10, DepthOfMythTravel.sinkCost(90));
            assertEquals(10, DepthOfMythTravel.sinkCost(300));
            SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP.set(10);
            SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR.set(2);
            // The span also works when costs fall: depth 30 is a quarter of the way, so the cost
            // is 10 − 0.25 × 8 = 8.
            assertEquals(8, DepthOfMythTravel.sinkCost(30));
        } finally {
            SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP.set(top);
            SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR.set(floor);
        }
    }

    @Test
    void fractionSpansSurfaceToZoneFloor() {
        // Depth 55 reads as halfway, depth 3 reads 0, and depth 120 is held to 1.
        assertEquals(0.5f, DepthOfMyth.fraction(55), 1e-6);
        assertEquals(0f, DepthOfMyth.fraction(3), 1e-6);
        assertEquals(1f, DepthOfMyth.fraction(120), 1e-6);
    }

    @Test
    void deepestOnlyGrowsUntilADeathTakesAStep() {
        TestWorld w = new TestWorld();
        DepthProgress.setDepth(w.player, 30);
        DepthProgress.setDepth(w.player, 20);
        // A shallower setDepth moves the current depth but leaves deepest at 30.
        assertEquals(20, DepthProgress.depth(w.player));
        assertEquals(30, DepthProgress.deepest(w.player));
        // Each death step takes 10 off deepest, which goes no lower than 10: 30 becomes 20, then
        // 10 after both later steps.
        DepthProgress.loseDeepestStep(w.player);
        assertEquals(20, DepthProgress.deepest(w.player));
        DepthProgress.loseDeepestStep(w.player);
        DepthProgress.loseDeepestStep(w.player);
        assertEquals(10, DepthProgress.deepest(w.player));
    }

    @Test
    void returnPointIsAbsentUntilRecorded() {
        TestWorld w = new TestWorld();
        assertNull(DepthProgress.returnDim(w.player));
        DepthProgress.setReturn(w.player, Level.f_46429_, new Vec3(1.5, 64, -7.25), 90f);
        assertEquals(Level.f_46429_.m_135782_(), DepthProgress.returnDim(w.player).m_135782_());
        assertEquals(-7.25, DepthProgress.returnPos(w.player).f_82481_, 1e-9);
        assertEquals(90f, DepthProgress.returnYaw(w.player), 1e-6);
    }

    @Test
    void aDeathStashIsHandedBackOnlyOnce() {
        TestWorld w = new TestWorld();
        assertFalse(DepthProgress.hasStash(w.player));
        assertFalse(DepthProgress.takePendingReturn(w.player));
        w.player.f_36078_ = 12;
        w.player.f_36079_ = 300;
        CompoundTag inv = new CompoundTag();
        inv.m_128405_("marker", 7);
        // The stash records the two player fields, 12 and 300, along with the inventory tag. The
        // fields are zeroed afterwards so the restore can be seen.
        DepthProgress.stashDeath(w.player, inv);
        w.player.f_36078_ = 0;
        w.player.f_36079_ = 0;

        // takePendingReturn is true only once per stash, and taking the inventory clears hasStash.
        assertTrue(DepthProgress.takePendingReturn(w.player));
        assertFalse(DepthProgress.takePendingReturn(w.player));
        assertEquals(7, DepthProgress.takeStashInventory(w.player).m_128451_("marker"));
        assertFalse(DepthProgress.hasStash(w.player));
        DepthProgress.restoreStashXp(w.player);
        assertEquals(12, w.player.f_36078_);
        assertEquals(300, w.player.f_36079_);
        // A second restore sets the first field to 0, not the stashed 12.
        DepthProgress.restoreStashXp(w.player);
        assertEquals(0, w.player.f_36078_);
    }
}
