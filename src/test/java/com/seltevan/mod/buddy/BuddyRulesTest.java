/*
 * Checks that a buddy's level reads 1 when unset and is held to 1..10 when added to in either
 * direction. Level 10 multiplies stats by 1.70, and the apple buddy's scroll is named only at
 * level 5.
 */
package com.seltevan.mod.buddy;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

class BuddyRulesTest {

    @Test
    void levelsReadAtLeastOneAndAreHeldToTheCap() {
        TestWorld w = new TestWorld();
        assertEquals(1, BuddyData.getLevel(w.player, BuddyType.APPLE));
        assertEquals(4, BuddyData.addLevel(w.player, BuddyType.APPLE, 3));
        assertEquals(10, BuddyData.addLevel(w.player, BuddyType.APPLE, 30));
        assertEquals(1, BuddyData.addLevel(w.player, BuddyType.APPLE, -50));
        assertEquals(1.70f, BuddyUpgrade.statMultiplier(10), 1e-6);
        assertEquals("Divine Smite Scroll", BuddyType.APPLE.scrollUnlockedAt(5));
        assertNull(BuddyType.APPLE.scrollUnlockedAt(6));
    }
}
