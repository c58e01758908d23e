/*
 * Checks the visitor log's time stamps, its ten-entry limit and that it survives a reload. Also
 * checks that each NPC counts toward the tome only once.
 */
package com.seltevan.mod.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

class JournalRulesTest {

    @Test
    void visitorLogStampsDayAndClockAndKeepsTheLastTen() {
        TestWorld w = new TestWorld();
        VisitorLogData log = VisitorLogData.get(w.level);
        // Tick 0 shows as 06:00 on day 1, at 1000 ticks per hour. So 18000 is midnight, still day
        // 1, and 24500 is 06:30 on day 2.
        log.addEntry("Ann", "arrived", 18_000L);
        log.addEntry("Ann", "left", 24_000L + 500L);
        assertEquals(List.of("[Day 1  00:00]  Ann: arrived", "[Day 2  06:30]  Ann: left"), log.getEntries());
        // Ten more entries push out both Ann lines, leaving the oldest Bo entry first.
        for (int i = 0; i < 10; i++) log.addEntry("Bo", "visit " + i, 0L);
        assertEquals(10, log.getEntries().size());
        assertEquals("[Day 1  06:00]  Bo: visit 0", log.getEntries().get(0));

        w.level.m_8895_().reloadFromSaved();
        assertEquals(log.getEntries(), VisitorLogData.get(w.level).getEntries());
    }

    @Test
    void eachNpcIsMetOnceTowardTheTome() {
        TestWorld w = new TestWorld();
        assertTrue(ProgressData.discoverEntity(w.player, "vertin"));
        assertFalse(ProgressData.discoverEntity(w.player, "vertin"));
        assertTrue(ProgressData.discoverEntity(w.player, "lilya"));
        assertEquals(2, ProgressData.entitiesFound(w.player));
        int total = ProgressData.totalItems() + ProgressData.totalEntities();
        // The fraction is the number found over all items and entities, here 2 of that total.
        assertEquals(2f / total, ProgressData.fraction(w.player), 1e-6);
    }
}
