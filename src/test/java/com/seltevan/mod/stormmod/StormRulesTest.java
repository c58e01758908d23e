/*
 * Tests the storm mod's pure rules: how far dove coverage reaches, how doves group into arrays,
 * when a chunk reverts to an older epoch, and how revert data, syndrome ticks, raid gain and
 * lifted blocks survive saving. Most checks call static helpers directly with small hand-picked
 * positions. The chunk-revert test primes static state in ChunkRevertState and clears it in a
 * finally block, so later tests see none of it. The raid test changes a shared config value and
 * restores it the same way.
 */
package com.seltevan.mod.stormmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class StormRulesTest {

    @Test
    void arrayRadiusKeepsAMarginAroundEveryMemberUpToTheCap() {
        BlockPos primary = new BlockPos(8, 64, 8);
        // A lone dove gets a five-chunk margin. Its block (8,64,8) lies inside chunk (0,0).
        assertEquals(5, DoveCoverage.arrayRadiusChunks(primary, List.of(primary)));
        // The second member is 112 blocks, or seven chunks, north of the primary. The expected 12
        // is that span plus the same five-chunk margin.
        assertEquals(12, DoveCoverage.arrayRadiusChunks(primary, List.of(primary, new BlockPos(8 + 48, 64, 8 - 112))));
        // A member forty chunks out would need more than 32, so the result stops at the cap.
        assertEquals(32, DoveCoverage.arrayRadiusChunks(primary, List.of(new BlockPos(16 * 40, 64, 0))));
        assertEquals(88.0, DoveCoverage.radiusBlocks(5), 1e-9);
        List<ChunkPos> seen = new ArrayList<>();
        // Block x = -1 lies in chunk x = -1, so radius 2 spans chunks -3..1 on x and -2..2 on z.
        // That is a 5 by 5 square of 25 chunks.
        DoveCoverage.forEachCoveredChunk(new BlockPos(-1, 0, 0), 2, seen::add);
        assertEquals(25, seen.size());
        assertTrue(seen.contains(new ChunkPos(-3, -2)) && seen.contains(new ChunkPos(1, 2)));
    }

    @Test
    void primariesLeadTheirOwnArraysAndLinksReachNinetySixBlocks() {
        // a and b are exactly 96 blocks apart. near is 96 blocks from a but 60 blocks lower, and
        // far is one block past near.
        BlockPos a = new BlockPos(0, 70, 0), b = new BlockPos(-96, 70, 0);
        BlockPos near = new BlockPos(96, 10, 0), far = new BlockPos(97, 10, 0);
        List<DoveArrays.Array> arrays = DoveArrays.group(List.of(far, near, b, a), Set.of(b.m_121878_()));
        // a sorts first, but the primary claims it before any plain dove can seed an array
        assertEquals(2, arrays.size());
        assertEquals(List.of(b, a), arrays.get(0).members());
        // near is 192 blocks from b, the primary, so it does not join b's array even though it is
        // 96 from a.
        assertEquals(List.of(near, far), arrays.get(1).members());

        // With no primaries, a seeds the first array and near joins it. far stays out even though
        // it is one block from near, so reach is measured from the seed, not chained. near joining
        // despite its lower y shows only x/z distance counts.
        List<DoveArrays.Array> plain = DoveArrays.group(List.of(far, near, a), Set.of());
        assertEquals(a, plain.get(0).primary());
        assertEquals(List.of(a, near), plain.get(0).members());
        assertEquals(List.of(far), plain.get(1).members());
        // Two primaries 96 apart still lead separate arrays rather than merging.
        assertEquals(2, DoveArrays.group(List.of(a, b), Set.of(a.m_121878_(), b.m_121878_())).size());
    }

    @Test
    void chunksRevertOnlyWhenStampedOlderOutsideProtectionInTheOverworld() {
        try {
            CompoundTag old = new CompoundTag();
            ChunkRevertState.stamp(old, 1);
            CompoundTag fresh = new CompoundTag();
            ChunkRevertState.stamp(fresh, 2);
            ChunkPos open = new ChunkPos(100, 100);
            // At epoch 0, even a chunk stamped with epoch 1 must not revert.
            ChunkRevertState.primeFromDisk(0, new long[0], new long[0], new long[0]);
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46428_, open, old));

            ChunkPos guarded = new ChunkPos(-50, 7);
            // This primes epoch 2, protects the guarded chunk and anchors one dove at block
            // (0,64,0), which lies in chunk (0,0).
            ChunkRevertState.primeFromDisk(2, new long[] {guarded.m_45588_()},
                    new long[] {new BlockPos(0, 64, 0).m_121878_()}, new long[0]);
            assertTrue(ChunkRevertState.shouldRevert(Level.f_46428_, open, old));
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46428_, open, fresh));
            // An unstamped tag never reverts.
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46428_, open, new CompoundTag()));
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46429_, open, old));
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46428_, guarded, old));
            // Chunk (5,-5) is inside the dove's five-chunk square, while (6,0) in the next assert
            // lies one chunk outside it.
            assertFalse(ChunkRevertState.shouldRevert(Level.f_46428_, new ChunkPos(5, -5), old));
            assertTrue(ChunkRevertState.isDoveSheltered(new ChunkPos(-5, 5)));
            assertTrue(ChunkRevertState.shouldRevert(Level.f_46428_, new ChunkPos(6, 0), old));

            assertEquals(-1, ChunkRevertState.stampedEpoch(new CompoundTag()));
            // A chunk with no remembered epoch reports the current epoch, here 2.
            assertEquals(2, ChunkRevertState.contentEpochOf(Level.f_46428_, new ChunkPos(999, 999)));
            ChunkRevertState.markRevertedForEntities(Level.f_46428_, open);
            // the nether chunk at the same x/z keeps its entities and the overworld one's epoch stays
            assertFalse(ChunkRevertState.consumeEntityWipe(Level.f_46429_, open));
            // The wipe flag is consumed once: the first call returns true and the second returns
            // false.
            assertTrue(ChunkRevertState.consumeEntityWipe(Level.f_46428_, open));
            assertFalse(ChunkRevertState.consumeEntityWipe(Level.f_46428_, open));
            ChunkRevertState.rememberContentEpoch(Level.f_46429_, open, 1);
            assertEquals(2, ChunkRevertState.contentEpochOf(Level.f_46428_, open));
        } finally {
            // This clears the static state so other tests start from nothing.
            ChunkRevertState.clearSnapshots();
            ChunkRevertState.clearContentEpochs();
        }
    }

    @Test
    void revertDataKeepsDovesNamesAndPrimariesThroughASave() {
        WorldRevertData d = new WorldRevertData();
        BlockPos p = new BlockPos(3, 70, -9), q = new BlockPos(40, 70, 2);
        d.addDove(p);
        d.addDove(q);
        // Making p primary over the members p and q clears q's earlier primary flag.
        d.setPrimaryDove(q, List.of());
        d.setPrimaryDove(p, List.of(p, q));
        // Names are trimmed and cut to 32 characters, and a blank name saves as an empty string.
        d.setDoveName(p, "   " + "x".repeat(40) + "  ");
        d.setDoveName(q, "  ");
        d.protectChunk(new ChunkPos(4, 4));
        // One advance moves the epoch from 0 to 1, as the reloaded value shows.
        d.advanceEpoch(500L);

        WorldRevertData back = WorldRevertData.load(d.m_7176_(new CompoundTag()));
        assertEquals(1, back.getRevertEpoch());
        assertTrue(back.isPrimaryDove(p));
        assertFalse(back.isPrimaryDove(q));
        assertEquals("x".repeat(32), back.doveName(p));
        assertEquals("", back.doveName(q));
        assertTrue(back.isChunkProtected(new ChunkPos(4, 4)));
        assertEquals(Set.of(p.m_121878_(), q.m_121878_()), back.doveAnchorKeys());

        // Removing a dove drops its primary flag but keeps its name.
        back.removeDove(p);
        assertFalse(back.isPrimaryDove(p));
        assertEquals("x".repeat(32), back.doveName(p));
    }

    @Test
    void syndromeStagesAndStrikesNeverFillTheMeter() {
        assertEquals(0, StormSyndrome.stage(0, 100));
        // Stage 1 runs below half the limit, and 50 of 100 starts stage 2.
        assertEquals(1, StormSyndrome.stage(49, 100));
        assertEquals(2, StormSyndrome.stage(50, 100));
        TestWorld w = new TestWorld();
        int limit = StormSyndrome.limitTicks();
        StormSyndrome.strike(w.player, 10);
        assertEquals(201, StormSyndrome.ticks(w.player));
        // A strike as large as the limit still leaves the meter one tick short of full.
        StormSyndrome.strike(w.player, limit);
        assertEquals(limit - 1, StormSyndrome.ticks(w.player));
    }

    @Test
    void raidContestRisesNoFasterThanTheFlooredFallTime() {
        int seconds = SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS.get();
        try {
            SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS.set(10);
            // 0.0003125 equals 0.5/1600, the same form as the 0.5/3200 expected at 160 seconds. So
            // a 10-second setting is floored and behaves like 80 seconds.
            assertEquals(0.0003125f, ManusRaid.maxManusGain(), 1e-9);
            SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS.set(160);
            assertEquals(0.5f / 3200f, ManusRaid.maxManusGain(), 1e-9);
        } finally {
            // The shared config value is restored for other tests.
            SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS.set(seconds);
        }
    }

    @Test
    void liftedBlocksSaveAgainstAPaletteAndComeBackLastInFirstOut() {
        StormMod.StormData data = new StormMod.StormData();
        BlockPos a = new BlockPos(1, 80, 1), b = new BlockPos(2, 81, 2), c = new BlockPos(3, 82, 3);
        data.recordLift(a, Blocks.f_50493_.m_49966_());
        data.recordLift(b, Blocks.f_50080_.m_49966_());
        data.recordLift(c, Blocks.f_50493_.m_49966_());
        data.setStormCooldown(-5);
        CompoundTag saved = data.m_7176_(new CompoundTag());
        // Three lifts use two distinct states, so the palette holds two entries and each lift
        // stores an index into it.
        assertEquals(2, saved.m_128437_("liftedPalette", 10).size());
        assertArrayEquals(new int[] {0, 1, 0}, saved.m_128465_("liftedIndices"));
        assertFalse(saved.m_128441_("unmade"));

        StormMod.StormData back = StormMod.StormData.load(saved);
        // The negative cooldown comes back as 0.
        assertEquals(0, back.getStormCooldown());
        StormLiftManager.LiftedBlock last = back.pollLastLift();
        assertEquals(c, last.pos());
        // A requeued lift goes to the bottom of the stack: b and then a come out before c again.
        back.requeueLift(last);
        assertEquals(b, back.pollLastLift().pos());
        assertEquals(Blocks.f_50493_, back.pollLastLift().state().m_60734_());
        assertEquals(c, back.pollLastLift().pos());
        assertNull(back.pollLastLift());

        // Index 7 points outside the two-entry palette, so that entry is dropped on load.
        saved.m_128385_("liftedIndices", new int[] {0, 7});
        assertEquals(1, StormMod.StormData.load(saved).pendingLiftCount());
        StormMod.StormData air = new StormMod.StormData();
        air.recordLift(a, Blocks.f_50016_.m_49966_());
        // An air lift is not kept as pending after a save and load.
        assertFalse(StormMod.StormData.load(air.m_7176_(new CompoundTag())).hasPendingLifts());
    }
}
