/*
 * Checks that BoardGen gives the same board for the same seed, keeps its size between the posting
 * bounds, posts no quest twice and uses only unlocked dimensions. It also checks that an empty
 * pool yields no postings and a zero reward percent pays nothing.
 */
package com.seltevan.mod.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class BoardGenTest {

    @Test
    void boardIsStableForASeedAndPostsNoQuestTwice() {
        List<String> unlocked = List.of(BoardCatalog.OVERWORLD, BoardCatalog.ISLAND);
        long seed = BoardGen.seedFor(3, 42L);
        List<BoardQuest> board = BoardGen.board(seed, unlocked);
        assertEquals(board, BoardGen.board(seed, unlocked));
        assertTrue(board.size() >= BoardGen.MIN_POSTINGS && board.size() <= BoardGen.MAX_POSTINGS);
        // The HashSet keeps the size only if no two postings are equal.
        assertEquals(board.size(), new HashSet<>(board).size());
        for (BoardQuest q : board) {
            assertTrue(unlocked.contains(q.dimension()), q.dimension());
        }
    }

    @Test
    void emptyPoolAndZeroRewardSettings() {
        assertEquals(0, BoardGen.count(1L, 0, BoardGen.Settings.DEFAULT));
        // The max is given as 1, below the min of 3, and it reads back as 3, so the max is raised
        // to the min. A reward percent of 0 pays nothing.
        BoardGen.Settings free = new BoardGen.Settings(3, 1, 0);
        assertEquals(3, free.maxPostings());
        for (BoardQuest q : BoardGen.board(7L, List.of(BoardCatalog.OVERWORLD), free)) {
            assertEquals(0, q.reward());
        }
    }
}
