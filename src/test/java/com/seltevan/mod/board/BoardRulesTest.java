/*
 * Checks the rules behind the quest board. BoardGen counts, clamps and pays postings, BoardCatalog
 * maps dimensions to bit masks, and BoardProgress keeps progress and carries it over. BoardLedger
 * counts and names players per key and year, BoardService scales settings by player count, and
 * DimensionVisits records visits. The candidate helper finds the catalog entry behind a posting so
 * its reward can be checked against that entry's rate.
 */
package com.seltevan.mod.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.nbt.CompoundTag;

class BoardRulesTest {

    private static final List<String> ALL_DIMS = List.of(BoardCatalog.dimensions());

    @Test
    void countRaisesMaxToMinAndNeverExceedsThePool() {
        BoardGen.Settings inverted = new BoardGen.Settings(7, 3, 100);
        // With Settings(7, 3, 100) the max of 3 is raised to the min of 7, so a pool of 100 gives
        // 7 while a pool of 3 caps the count at 3.
        assertEquals(7, BoardGen.count(11L, 100, inverted));
        assertEquals(3, BoardGen.count(11L, 3, inverted));
        // A min and max of 0 still post 1 from a pool of 100.
        assertEquals(1, BoardGen.count(11L, 100, new BoardGen.Settings(0, 0, 100)));
    }

    @Test
    void postingsAreClampedToTheirTypeAndRewardsFloorAtOne() {
        // Every candidate posted: 30 of the 38, at 1% pay.
        BoardGen.Settings all = new BoardGen.Settings(30, 30, 1);
        List<BoardQuest> board = BoardGen.board(BoardGen.seedFor(1950, 5L), ALL_DIMS, all);
        assertEquals(30, board.size());
        for (BoardQuest q : board) {
            // Every amount stays within its type's range, and a raid is always set to exactly 1.
            assertTrue(q.amount() >= q.type().minAmount() && q.amount() <= q.type().maxAmount(), q.key());
            if (q.type() == BoardQuestType.RAID) assertEquals(1, q.amount(), q.key());
            // base 6 diamonds swing to at most 7, below GATHER's minimum of 8; a 1-wither hunt rises to 4
            if (q.target().equals("minecraft:diamond")) assertEquals(8, q.amount());
            if (q.target().equals("minecraft:wither")) assertEquals(4, q.amount());
            BoardCatalog.Candidate c = candidate(q);
            // The reward is max(1, amount × rate / 100) in integer division. For example, amount 8
            // at rate 10 gives 80 / 100 = 0, and that is raised to 1.
            assertEquals(Math.max(1, q.amount() * c.rewardPer() / 100), q.reward(), q.key());
        }
    }

    @Test
    void rewardPercentScalesAndZeroPaysNothing() {
        long seed = BoardGen.seedFor(1960, 0L);
        List<BoardQuest> full = BoardGen.board(seed, ALL_DIMS, new BoardGen.Settings(5, 10, 100));
        List<BoardQuest> triple = BoardGen.board(seed, ALL_DIMS, new BoardGen.Settings(5, 10, 300));
        List<BoardQuest> none = BoardGen.board(seed, ALL_DIMS, new BoardGen.Settings(5, 10, 0));
        // The same seed gives the same postings, so index i matches across the three boards. At
        // 100% the pay is amount × rate, at 300% exactly triple, and at 0% it is 0 with no floor
        // of 1.
        for (int i = 0; i < full.size(); i++) {
            assertEquals(full.get(i).amount() * candidate(full.get(i)).rewardPer(), full.get(i).reward());
            assertEquals(full.get(i).reward() * 3, triple.get(i).reward());
            assertEquals(0, none.get(i).reward());
        }
    }

    @Test
    void onlyUnlockedDimensionsArePostedAndMasksRoundTrip() {
        // Unknown ids are ignored, and bits follow catalog order: overworld is bit 0 and nether is
        // bit 1, which gives 0b11. A mask of -1 sets every bit and returns all four dimensions in
        // order.
        assertEquals(0b11, BoardCatalog.maskOf(List.of(BoardCatalog.NETHER, "other:place", BoardCatalog.OVERWORLD)));
        assertEquals(List.of(BoardCatalog.OVERWORLD, BoardCatalog.NETHER), BoardCatalog.fromMask(0b11));
        assertEquals(ALL_DIMS, BoardCatalog.fromMask(-1));
        assertEquals(List.of(BoardCatalog.OVERWORLD, BoardCatalog.NETHER, BoardCatalog.END, BoardCatalog.ISLAND), ALL_DIMS);
        for (BoardCatalog.Candidate c : BoardCatalog.available(List.of(BoardCatalog.END))) {
            assertEquals(BoardCatalog.END, c.dimension());
        }
        // The End's pool holds 7 candidates, and all of them belong to the End.
        assertEquals(7, BoardCatalog.available(List.of(BoardCatalog.END)).size());
        // With only an unknown dimension unlocked, the pool and the board are empty.
        assertTrue(BoardGen.board(1L, List.of("other:place")).isEmpty());
    }

    @Test
    void keysAndTypeIds() {
        // Keys take the form type/dimension/target, and an unknown type id returns null.
        assertEquals("hunt/minecraft:overworld/minecraft:zombie",
                BoardQuest.key(BoardQuestType.HUNT, BoardCatalog.OVERWORLD, "minecraft:zombie"));
        assertEquals(BoardQuestType.GATHER, BoardQuestType.byId("gather"));
        assertNull(BoardQuestType.byId("fetch"));
    }

    @Test
    void progressCapsAndSurplusCarriesOverAfterAClaim() {
        TestWorld w = new TestWorld();
        BoardQuest q = new BoardQuest(BoardQuestType.HUNT, "minecraft:zombie", BoardCatalog.OVERWORLD, 16, 48);
        // Zero, negative and blank-key adds leave the count at 0.
        BoardProgress.add(w.player, q.key(), 0);
        BoardProgress.add(w.player, q.key(), -5);
        BoardProgress.add(w.player, "", 5);
        assertEquals(0, BoardProgress.count(w.player, q));
        // 15 of the needed 16 is not complete, and 5 more makes 20.
        BoardProgress.add(w.player, q.key(), 15);
        assertFalse(BoardProgress.isComplete(w.player, q));
        BoardProgress.add(w.player, q.key(), 5);
        assertTrue(BoardProgress.isComplete(w.player, q));
        // Claiming takes the 16 needed, so 20 - 16 = 4 carries over. The claim is recorded for
        // 1950 only.
        BoardProgress.markClaimed(w.player, 1950, q);
        assertEquals(4, BoardProgress.count(w.player, q));
        assertTrue(BoardProgress.isClaimed(w.player, 1950, q));
        assertFalse(BoardProgress.isClaimed(w.player, 1951, q));
        // 4 + Integer.MAX_VALUE lies past the int range, and the count reads the cap of 1,000,000.
        BoardProgress.add(w.player, q.key(), Integer.MAX_VALUE);
        assertEquals(1_000_000, BoardProgress.count(w.player, q));
    }

    @Test
    void ledgerCountsEveryoneButKeepsEightNamesAndSurvivesASave() {
        TestWorld w = new TestWorld();
        BoardLedger ledger = BoardLedger.forYear(w.server, 1950);
        // Ten names plus a repeat of p0 give a count of 10, so a repeat is not counted again,
        // while only MAX_NAMES names are kept.
        for (int i = 0; i < 10; i++) ledger.note("k", "p" + i);
        ledger.note("k", "p0");
        assertEquals(10, ledger.countFor("k"));
        assertEquals(BoardLedger.MAX_NAMES, ledger.namesFor("k").size());
        // Forgetting a known name returns true and lowers the count, and an unknown name returns
        // false.
        assertTrue(ledger.forget("p0"));
        assertEquals(9, ledger.countFor("k"));
        assertFalse(ledger.forget("nobody"));

        // Saving through m_7176_ into a new tag and loading it back keeps the same count and
        // names.
        BoardLedger loaded = BoardLedger.load(ledger.m_7176_(new CompoundTag()));
        assertEquals(9, loaded.countFor("k"));
        assertEquals(ledger.namesFor("k"), loaded.namesFor("k"));

        // forYear(1950) gives back the year's data already noted, so the ledger is cleared first.
        // After a and b are noted and a is forgotten, 1 remains.
        BoardLedger small = BoardLedger.forYear(w.server, 1950);
        small.clear();
        small.note("j", "a");
        small.note("j", "b");
        small.forget("a");
        assertEquals(1, small.countFor("j"));

        // A later forYear for 1950 sees that change, and 1951 keeps its own empty count.
        assertEquals(1, BoardLedger.forYear(w.server, 1950).countFor("j"));
        assertEquals(0, BoardLedger.forYear(w.server, 1951).countFor("j"));
    }

    @Test
    void settingsScaleByPlayersBeforeTheCap() {
        int min = SelteVanCommonConfig.BOARD_MIN.get(), max = SelteVanCommonConfig.BOARD_MAX.get();
        // The config values are saved first and restored in finally, so later tests see the
        // originals.
        try {
            SelteVanCommonConfig.BOARD_MIN.set(4);
            SelteVanCommonConfig.BOARD_MAX.set(8);
            // With 5 players, min 4 scales to 20, but max 8 would scale to 40 and stops at 30.
            // Zero players keep the min of 4.
            BoardGen.Settings five = BoardService.settings(5);
            assertEquals(20, five.minPostings());
            assertEquals(30, five.maxPostings());
            assertEquals(4, BoardService.settings(0).minPostings());
        } finally {
            SelteVanCommonConfig.BOARD_MIN.set(min);
            SelteVanCommonConfig.BOARD_MAX.set(max);
        }
    }

    @Test
    void visitsAlwaysStartWithTheOverworldAndRecordOnce() {
        TestWorld w = new TestWorld();
        // A new player already lists the overworld. A repeat visit and an empty id return false,
        // yet the first record of the overworld still returns true.
        assertEquals(List.of(BoardCatalog.OVERWORLD), DimensionVisits.seen(w.player));
        assertTrue(DimensionVisits.record(w.player, BoardCatalog.END));
        assertFalse(DimensionVisits.record(w.player, BoardCatalog.END));
        assertFalse(DimensionVisits.record(w.player, ""));
        assertTrue(DimensionVisits.record(w.player, BoardCatalog.OVERWORLD));
        assertEquals(List.of(BoardCatalog.OVERWORLD, BoardCatalog.END), DimensionVisits.seen(w.player));
        // Overworld is bit 0 and End is bit 2, which gives 0b101.
        assertEquals(0b101, BoardService.dimensionMask(w.player));
    }

    private static BoardCatalog.Candidate candidate(BoardQuest q) {
        // Matches on type, target and dimension, and fails with the posting's key when no entry
        // matches.
        for (int i = 0; i < BoardCatalog.size(); i++) {
            BoardCatalog.Candidate c = BoardCatalog.at(i);
            if (c.type() == q.type() && c.target().equals(q.target()) && c.dimension().equals(q.dimension())) return c;
        }
        throw new AssertionError(q.key());
    }
}
