/*
 * Pins the garden plot rules held on the player: a seed's growth stages timed against the level
 * clock, flower boosts, how the druvis bond and passive shorten a stage, and key slots that lock
 * once held long enough. Tests move the clock with setTime on a fresh TestWorld, and stage reads
 * follow the new time with no ticking in between.
 */
package com.seltevan.mod.garden;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.PassiveData;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class GardenRulesTest {

    @Test
    void aSeedCatchesUpOnMissedStagesOnItsOwnSchedule() {
        TestWorld w = new TestWorld();
        assertEquals(GardenPlot.MODE_IDLE, GardenPlot.mode(w.player));
        assertEquals(-1, GardenPlot.ticksToNextStage(w.player));
        assertTrue(GardenPlot.plant(w.player));
        assertFalse(GardenPlot.plant(w.player));
        assertEquals(GardenPlot.MODE_SEED, GardenPlot.mode(w.player));

        // A seed planted at time 0 starts at stage 1 with 6000-tick stages. At 13000 ticks two
        // full stages have passed, giving stage 3, and the next stage comes at 18000, 5000 ticks
        // away.
        w.level.setTime(13_000L);
        assertEquals(3, GardenPlot.stage(w.player));
        assertEquals(5_000, GardenPlot.ticksToNextStage(w.player));
        w.level.setTime(1_000_000L);
        // Long past the last stage, the seed stays at MAX_STAGE, reports no next stage and refuses
        // a flower boost with -1.
        assertEquals(GardenPlot.MAX_STAGE, GardenPlot.stage(w.player));
        assertEquals(-1, GardenPlot.ticksToNextStage(w.player));
        assertEquals(-1, GardenPlot.flowerBoost(w.player));
    }

    @Test
    void aScheduleFarInTheFutureIsPulledBackToOneStage() {
        TestWorld w = new TestWorld();
        // Planted at 100000 with the clock then set back to 0, the plot shows stage 1 and waits
        // only one stage length, 6000 ticks.
        w.level.setTime(100_000L);
        GardenPlot.plant(w.player);
        w.level.setTime(0L);
        assertEquals(1, GardenPlot.stage(w.player));
        assertEquals(6_000, GardenPlot.ticksToNextStage(w.player));
    }

    @Test
    void flowersAddAStageAndRestartTheTimer() {
        TestWorld w = new TestWorld();
        assertEquals(-1, GardenPlot.flowerBoost(w.player));
        GardenPlot.plant(w.player);
        w.level.setTime(5_000L);
        // At 5000 ticks, before the first stage passes, a flower moves the seed from stage 1 to 2
        // and puts the next stage a full 6000 ticks away again.
        assertEquals(2, GardenPlot.flowerBoost(w.player));
        assertEquals(6_000, GardenPlot.ticksToNextStage(w.player));
        GardenPlot.clearSeed(w.player);
        assertEquals(GardenPlot.MODE_IDLE, GardenPlot.mode(w.player));
    }

    @Test
    void druvisPassiveAndBondEachShortenTheStage() {
        TestWorld w = new TestWorld();
        assertEquals(6000, GardenPlot.stageTicks(w.player));
        // Affinity 800 counts as bonded and takes 15% off, 6000 to 5100. The druvis_400 passive
        // then takes 30% off that: 5100 × 0.7 = 3570.
        AffinityData.set(w.player, "druvis", 800);
        assertEquals("bonded", GardenPlot.rateNote(w.player));
        assertEquals(5100, GardenPlot.stageTicks(w.player));
        PassiveData.toggle(w.player, "druvis_400");
        assertEquals(3570, GardenPlot.stageTicks(w.player));
        assertEquals("tended - bonded", GardenPlot.rateNote(w.player));
    }

    @Test
    void keysLockAfterAMinuteAndKeepTheirClockWhenSwapped() {
        TestWorld w = new TestWorld();
        w.level.setTime(1_000L);
        ItemStack[] keys = {new ItemStack(Items.f_42415_, 5)};
        // Placing a stack of 5 stores a single key and leaves the caller's stack at 5. An unused
        // slot has age -1.
        GardenPlot.writeKeys(w.player, keys);
        assertEquals(1, GardenPlot.keysPlaced(w.player));
        assertEquals(1, GardenPlot.key(w.player, 0).m_41613_());
        assertEquals(5, keys[0].m_41613_());
        assertEquals(-1, GardenPlot.keyAge(w.player, 1));
        assertTrue(GardenPlot.key(w.player, 9).m_41619_());

        w.level.setTime(1_000L + GardenPlot.LOCK_TICKS - 1);
        // Rewriting one tick short of LOCK_TICKS keeps slot 0's placement time of 1000. At 1000 +
        // LOCK_TICKS only slot 0 is locked, while slot 1, placed later, is not.
        GardenPlot.writeKeys(w.player, new ItemStack[] {new ItemStack(Items.f_42416_), new ItemStack(Items.f_42416_)});
        assertFalse(GardenPlot.anyKeyLocked(w.player));
        w.level.setTime(1_000L + GardenPlot.LOCK_TICKS);
        assertTrue(GardenPlot.keyLocked(w.player, 0));
        assertFalse(GardenPlot.keyLocked(w.player, 1));
        GardenPlot.clearKeys(w.player);
        assertEquals(0, GardenPlot.keysPlaced(w.player));
    }
}
