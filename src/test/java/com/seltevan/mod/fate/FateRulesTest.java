/*
 * Checks FateRite's cooldown text and spell band width. Also checks that a stored health debt
 * lowers the player's cap only once, never below MIN_MAX_HEALTH, and that forgive undoes it.
 */
package com.seltevan.mod.fate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

class FateRulesTest {

    @Test
    void cooldownTextRoundsUpToTheNextSecond() {
        // Milliseconds round up to whole seconds: 58001 shows as 59s, and 59001 becomes 60s, shown
        // as 1m. Seconds are dropped once hours appear.
        assertEquals("1s", FateRite.format(1));
        assertEquals("59s", FateRite.format(58_001));
        assertEquals("1m", FateRite.format(59_001));
        assertEquals("1h 1m", FateRite.format(3_661_000));
        assertEquals("2h 0m", FateRite.format(FateRite.COOLDOWN_MS));
        // The half-width grows by 0.01 per level from 0.11, and negative levels give 0.11.
        assertEquals(0.140f, FateRite.spellBandHalf(3), 1e-6);
        assertEquals(0.110f, FateRite.spellBandHalf(-2), 1e-6);
    }

    @Test
    void debtLowersMaxHealthOnceAndNeverBelowOneHeartUntilDeathForgivesIt() {
        TestWorld w = new TestWorld();
        float full = w.player.m_21233_();
        assertTrue(full > 7);
        assertEquals(0L, FateRite.msLeft(w.player));
        w.player.getPersistentData().m_128350_(FateRite.DEBT, 5f);
        // Applying the same debt twice must lower the value by 5 only once, and current health
        // must stay within the new cap.
        FateRite.applyDebt(w.player);
        FateRite.applyDebt(w.player);
        assertEquals(full - 5, w.player.m_21233_(), 1e-4);
        assertTrue(w.player.m_21223_() <= w.player.m_21233_());

        w.player.getPersistentData().m_128350_(FateRite.DEBT, 500f);
        FateRite.applyDebt(w.player);
        assertEquals(FateRite.MIN_MAX_HEALTH, w.player.m_21233_(), 1e-4);

        FateRite.forgive(w.player);
        assertEquals(0f, FateRite.debt(w.player));
        assertEquals(full, w.player.m_21233_(), 1e-4);
    }
}
