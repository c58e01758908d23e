/*
 * Pins the critter rules: the experience curve and per-level stat scaling in CritterLevel, rolled
 * stats and their quality score in CritterStats, mode lookup, the roster and its save format, the
 * whistle report and artifact data. Several tests change shared values in SelteVanCommonConfig.
 * Each puts the old value back in a finally block, so a failed assertion cannot leak a setting
 * into other tests.
 */
package com.seltevan.mod.critter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class CritterRulesTest {

    @Test
    void levelCurveGrowsWithTheSquareAndStopsAtTheCap() {
        // Each step costs 40 times the square of the current level: 40 at 1, 160 at 2 and 3240 at
        // 9. From the cap, level 10, it costs nothing.
        assertEquals(40, CritterLevel.xpToNext(1));
        assertEquals(160, CritterLevel.xpToNext(2));
        assertEquals(3240, CritterLevel.xpToNext(9));
        assertEquals(0, CritterLevel.xpToNext(10));
        assertEquals(0, CritterLevel.xpTotalTo(1));
        // Reaching 10 takes 40 × (1 + 4 + ... + 81) = 40 × 285 = 11400, and higher targets are
        // held to that total.
        assertEquals(11_400, CritterLevel.xpTotalTo(10));
        assertEquals(11_400, CritterLevel.xpTotalTo(50));
    }

    @Test
    void levelScalingClampsAndRoundsTheWholeStats() {
        // Level 0 scales by 1.0, and level 99 is held to the cap, where armour scales by 1.54.
        assertEquals(1.0, CritterLevel.scale(CritterLevel.HEALTH_PER_LEVEL, 0), 1e-9);
        assertEquals(1.54, CritterLevel.scale(CritterLevel.ARMOUR_PER_LEVEL, 99), 1e-9);
        CritterStats.Rolled born = new CritterStats.Rolled(7, 10, 10, 0.25);
        // At level 2 health scales by 1.12, so 7 becomes 7.84 and rounds to 8. Armour and attack
        // also round to whole numbers, while speed stays fractional: 0.25 becomes 0.255.
        CritterStats.Rolled lv2 = CritterLevel.apply(born, 2);
        assertEquals(8, lv2.health());
        assertEquals(11, lv2.armour());
        assertEquals(11, lv2.attack());
        assertEquals(0.255, lv2.speed(), 1e-9);
        // unapply divides without rounding, so health comes back as 8 / 1.12, not 7, while speed
        // returns to exactly 0.25.
        CritterStats.Rolled back = CritterLevel.unapply(lv2, 2);
        assertEquals(8 / 1.12, back.health(), 1e-9);
        assertEquals(0.25, back.speed(), 1e-9);
    }

    @Test
    void qualityAveragesClampedPositionsAndTreatsAZeroRangeAsFull() {
        // Each stat's place in its range is averaged, with values outside the range clamped. In
        // the second roll, health and attack sit above their ranges and count as 1, armour and
        // speed sit below and count as 0, so the average is 0.5.
        assertEquals(0.5, CritterStats.quality(new CritterStats.Rolled(20, 7.5, 12.5, 0.25)), 1e-9);
        assertEquals(0.5, CritterStats.quality(new CritterStats.Rolled(100, -3, 100, 0.0)), 1e-9);
        int lo = SelteVanCommonConfig.CRITTER_HP_MIN.get();
        try {
            // Raising the health minimum to meet the maximum of 30 leaves no range, so health
            // counts as 1 whatever its value. The other three stats are at or below their
            // minimums, so the average is 1/4.
            SelteVanCommonConfig.CRITTER_HP_MIN.set(30);
            assertEquals(0.25, CritterStats.quality(new CritterStats.Rolled(1, 5, 5, 0.2)), 1e-9);
        } finally {
            SelteVanCommonConfig.CRITTER_HP_MIN.set(lo);
        }
    }

    @Test
    void rolledStatsStayInsideReversedOrNormalBounds() {
        int lo = SelteVanCommonConfig.CRITTER_ATK_MIN.get(), hi = SelteVanCommonConfig.CRITTER_ATK_MAX.get();
        try {
            // Here the minimum of 9 is above the maximum of 7. Over 300 rolls from a source seeded
            // with 3, attack must stay between 7 and 9 and hit both 7 and 9, so both ends are
            // inclusive after the swap.
            SelteVanCommonConfig.CRITTER_ATK_MIN.set(9);
            SelteVanCommonConfig.CRITTER_ATK_MAX.set(7);
            net.minecraft.util.RandomSource rng = net.minecraft.util.RandomSource.m_216335_(3L);
            boolean sawTop = false, sawBottom = false;
            for (int i = 0; i < 300; i++) {
                CritterStats.Rolled r = CritterStats.roll(rng);
                assertTrue(r.attack() >= 7 && r.attack() <= 9, "attack " + r.attack());
                // Health must be a whole number from 10 to 30, and speed must be at least 0.2 and
                // below 0.3.
                assertTrue(r.health() >= 10 && r.health() <= 30 && r.health() == Math.rint(r.health()));
                assertTrue(r.speed() >= 0.2 && r.speed() < 0.3);
                sawTop |= r.attack() == 9;
                sawBottom |= r.attack() == 7;
            }
            assertTrue(sawTop && sawBottom, "both ends are inclusive");
        } finally {
            SelteVanCommonConfig.CRITTER_ATK_MIN.set(lo);
            SelteVanCommonConfig.CRITTER_ATK_MAX.set(hi);
        }
    }

    @Test
    void modesFallBackToFollowAndSplitRootedFromTravelling() {
        // Ids outside the enum and unknown names fall back to FOLLOW, and id 5 is GUARD.
        assertEquals(CritterMode.FOLLOW, CritterMode.of(-1));
        assertEquals(CritterMode.FOLLOW, CritterMode.of(6));
        assertEquals(CritterMode.GUARD, CritterMode.of(5));
        assertEquals(CritterMode.FOLLOW, CritterMode.byId("dance"));
        assertEquals(CritterMode.ROAM, CritterMode.byId("roam"));
        // rooted, travels and hunts are independent. STAND is rooted yet travels, SIT is rooted
        // and does not travel, and ROAM hunts without being rooted or travelling.
        assertTrue(CritterMode.STAND.rooted() && CritterMode.STAND.travels() && !CritterMode.STAND.hunts());
        assertTrue(CritterMode.SIT.rooted() && !CritterMode.SIT.travels());
        assertTrue(CritterMode.ROAM.hunts() && !CritterMode.ROAM.travels() && !CritterMode.ROAM.rooted());
    }

    @Test
    void rosterUpdatesInPlaceReleasesAndHonoursAnUnlimitedCap() {
        TestWorld w = new TestWorld();
        CritterRoster roster = CritterRoster.of(w.level);
        UUID owner = UUID.randomUUID(), a = UUID.randomUUID(), b = UUID.randomUUID();
        roster.bond(owner, a, "Pip", "minecraft:overworld", "carbunclew");
        // Bonding the same pet again updates its entry in place. The owner still has two pets, and
        // Pip's dimension is now minecraft:the_nether.
        roster.bond(owner, a, "Pip", "minecraft:the_nether", "carbunclew");
        roster.bond(owner, b, "Critter", "minecraft:overworld", "mushroom_lion");
        assertEquals(2, roster.count(owner));
        assertEquals("minecraft:the_nether", roster.entries(owner).get(0).dimension());
        // release returns the pet's owner, and returns null once the pet is already gone.
        assertEquals(owner, roster.release(a));
        assertNull(roster.release(a));

        int cap = SelteVanCommonConfig.CRITTER_PET_CAP.get();
        try {
            SelteVanCommonConfig.CRITTER_PET_CAP.set(1);
            assertTrue(roster.atCap(owner));
            // A cap of 1 is reached with one pet left, while a cap of 0 means no limit.
            SelteVanCommonConfig.CRITTER_PET_CAP.set(0);
            assertFalse(roster.atCap(owner));
        } finally {
            SelteVanCommonConfig.CRITTER_PET_CAP.set(cap);
        }
    }

    @Test
    void rosterSaveDropsEmptyOwnersAndDefaultsTheSpecies() {
        CritterRoster roster = new CritterRoster();
        UUID kept = UUID.randomUUID(), emptied = UUID.randomUUID(), pet = UUID.randomUUID(), gone = UUID.randomUUID();
        roster.bond(kept, pet, "Pip", "minecraft:overworld", "mushroom_lion");
        roster.bond(emptied, gone, "Old", "minecraft:overworld", "carbunclew");
        roster.release(gone);
        // The owner whose only pet was released is left out of the saved owners list. Loading
        // gives the kept owner entries equal to the originals.
        CompoundTag saved = roster.m_7176_(new CompoundTag());
        assertEquals(1, saved.m_128437_("owners", 10).size());
        CritterRoster loaded = CritterRoster.load(saved);
        assertEquals(roster.entries(kept), loaded.entries(kept));

        // With the species entry removed from the saved pet, loading falls back to carbunclew.
        saved.m_128437_("owners", 10).m_128728_(0).m_128437_("pets", 10).m_128728_(0).m_128473_("species");
        assertEquals("carbunclew", CritterRoster.load(saved).entries(kept).get(0).species());
    }

    @Test
    void whistleReportAndDimensionNames() {
        // minecraft:the_nether has its own short name. Other ids lose any namespace and have their
        // underscores turned into spaces.
        assertEquals("Nether", CritterSquad.shortDimension("minecraft:the_nether"));
        assertEquals("deep caves", CritterSquad.shortDimension("mymod:deep_caves"));
        assertEquals("odd place", CritterSquad.shortDimension("odd_place"));
        // The report uses singular or plural as the count needs and says no critter for zero. The
        // mode name follows after formatting codes.
        assertTrue(CritterSquad.report(1, CritterMode.GUARD).getString().endsWith("1 critter \u00a77-> \u00a7fguard"));
        assertTrue(CritterSquad.report(3, CritterMode.SIT).getString().contains("3 critters"));
        assertTrue(CritterSquad.report(0, CritterMode.SIT).getString().contains("No critter"));
    }

    @Test
    void artifactWeightsOrdinalsAndTheClockworkCooldown() {
        // The capsule weights add up to 40, and ordinal lookups outside the enum return null.
        assertEquals(40, CritterArtifact.capsuleTotal());
        assertTrue(CritterArtifact.TONIC.isTag());
        assertFalse(CritterArtifact.EMBER.isTag());
        assertNull(CritterArtifact.of(-1));
        assertNull(CritterArtifact.of(CritterArtifact.values().length));
        ItemStack heart = new ItemStack(Items.f_42415_);
        // With no WoundReadyAt stored, the wait is 0. A deadline of 600 read at 500 leaves 100,
        // and once the deadline has passed the wait is 0.
        assertEquals(0L, CritterArtifacts.clockworkTicksLeft(heart, 500L));
        heart.m_41784_().m_128356_("WoundReadyAt", 600L);
        assertEquals(100L, CritterArtifacts.clockworkTicksLeft(heart, 500L));
        assertEquals(0L, CritterArtifacts.clockworkTicksLeft(heart, 900L));
        // A deadline 6001 ticks ahead also reads as 0 rather than 6001.
        heart.m_41784_().m_128356_("WoundReadyAt", 500L + 6001L);
        assertEquals(0L, CritterArtifacts.clockworkTicksLeft(heart, 500L));
    }
}
