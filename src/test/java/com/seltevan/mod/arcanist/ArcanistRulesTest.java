/*
 * Checks ArcanistData's formulas and the per-player state it keeps: cooldowns by colour, level and
 * island bonuses, duration and bonus tiers, experience carrying over into levels, the Ego unlock
 * and the gates on aura activation. Each stateful test builds its own TestWorld so that its player
 * starts with no data.
 */
package com.seltevan.mod.arcanist;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.TestWorld;

class ArcanistRulesTest {

    @Test
    void cooldownComesFromTheTrackTierAndLevelWithIslandBonusesPastTheCap() {
        // Aqua: Rare, 229 s -> 229 x 20 x 4.5 = 20610 ticks; level caps at 90 s, +5 s Vertin, +10 s Druvis
        assertEquals(20610 - 105 * 20, ArcanistData.getAuraCooldown(AuraColor.AQUA, 100, true, true));
        // Level 250 gives the same 90 s cap as level 100, and without islands 20610 - 1800 leaves
        // 18810.
        assertEquals(20610 - 90 * 20, ArcanistData.getAuraCooldown(AuraColor.AQUA, 250, false, false));
        // Crimson: Legendary, 392 s x 20 x 2.7 = 21168; Silver: Epic, 112 s x 20 x 3.5 = 7840
        assertEquals(21168 - 10 * 20, ArcanistData.getAuraCooldown(AuraColor.RED, 10, false, false));
        // At level 0 the islands alone still take 15 s: 7840 - 300 = 7540.
        assertEquals(7840 - 15 * 20, ArcanistData.getAuraCooldown(AuraColor.SILVER, 0, true, true));
        // With no colour the cooldown is 18000 ticks, and in seconds that is 900, less one per
        // level: level 3 gives 897.
        assertEquals(18000, ArcanistData.getAuraCooldown(null, 0, false, false));
        assertEquals(900 - 3, ArcanistData.getAuraCooldownSeconds(null, 3, false, false));
    }

    @Test
    void durationAndLevelBonusesStepAtTheirThresholds() {
        // The extended duration starts at level 75, and level 100 adds 700 more on top of it.
        assertEquals(ArcanistData.AURA_DURATION, ArcanistData.getAuraDuration(74));
        assertEquals(ArcanistData.AURA_DURATION_EXTENDED, ArcanistData.getAuraDuration(75));
        assertEquals(ArcanistData.AURA_DURATION_EXTENDED + 700, ArcanistData.getAuraDuration(100));
        assertEquals(24, ArcanistData.getDamageBonusPercent(60));
        assertEquals(40, ArcanistData.getDamageBonusPercent(100));
        // Level 300 gives the same 1.40 as the 40% at level 100, so the multiplier stops growing
        // past that level.
        assertEquals(1.40f, ArcanistData.getDamageMultiplier(300), 1e-6);
        assertEquals(15, ArcanistData.getManaRegenPercent(100));
        assertEquals(9, ArcanistData.getManaRegenPercent(60));
    }

    @Test
    void expCarriesOverSeveralLevelsAndParksAtTheCap() {
        TestWorld w = new TestWorld();
        assertEquals(1, ArcanistData.getLevel(w.player));
        // From level 1, 250 exp makes two level-ups that use 200 together, and 50 is left over.
        ArcanistData.addExp(w.player, 250);
        assertEquals(3, ArcanistData.getLevel(w.player));
        assertEquals(50, ArcanistData.getExp(w.player));
        ArcanistData.cmdSetLevel(w.player, 98);
        ArcanistData.cmdSetExp(w.player, 50);
        // From 98 with 50 exp, 300 more reaches 100 and the exp reads 0. More exp at 100 stays at
        // 0.
        ArcanistData.addExp(w.player, 300);
        assertEquals(100, ArcanistData.getLevel(w.player));
        assertEquals(0, ArcanistData.getExp(w.player));
        ArcanistData.addExp(w.player, 80);
        assertEquals(0, ArcanistData.getExp(w.player));
        // A negative level is clamped up to 1.
        ArcanistData.cmdSetLevel(w.player, -4);
        assertEquals(1, ArcanistData.getLevel(w.player));
    }

    @Test
    void egoNeedsEveryOtherColourAndLevelOneHundred() {
        TestWorld w = new TestWorld();
        for (AuraColor c : AuraColor.values()) {
            // Each colour is recorded twice, and the count still equals colorsForEgo, so a repeat
            // is not counted again.
            ArcanistData.recordColorSeen(w.player, c);
            ArcanistData.recordColorSeen(w.player, c);
        }
        assertEquals(ArcanistData.colorsForEgo(), ArcanistData.seenColorCount(w.player));
        // Every colour has been seen, yet level 1 alone refuses Ego.
        assertFalse(ArcanistData.tryUnlockEgo(w.player));
        ArcanistData.cmdSetLevel(w.player, 100);
        assertTrue(ArcanistData.tryUnlockEgo(w.player));
        assertEquals(AuraColor.EGO, ArcanistData.getAuraColor(w.player));
        // Once Ego is held, a second unlock returns false.
        assertFalse(ArcanistData.tryUnlockEgo(w.player));

        TestWorld other = new TestWorld();
        ArcanistData.cmdSetLevel(other.player, 100);
        // Leaving out Requiem alone blocks the unlock, even at level 100.
        for (AuraColor c : AuraColor.values()) if (c != AuraColor.REQUIEM) ArcanistData.recordColorSeen(other.player, c);
        assertFalse(ArcanistData.tryUnlockEgo(other.player));
    }

    @Test
    void unsetOrUnknownColourFallsBackToTheDefaultForThatPlayer() {
        TestWorld w = new TestWorld();
        // With no colour set, getAuraColor returns the player's default, and that default is never
        // a special colour.
        AuraColor fallback = AuraColor.defaultFor(w.player.m_20148_());
        assertFalse(fallback.isSpecial());
        assertEquals(fallback, ArcanistData.getAuraColor(w.player));
        assertNull(AuraColor.byKey("teal"));
        assertEquals(AuraColor.RETROGRADE, AuraColor.byKey("retrograde"));
        assertEquals(4580, AuraColor.AQUA.musicDurationTicks());
    }

    @Test
    void auraActivationIsRefusedBelowLevelFiftyOrBeforeSonettoUnlocksIt() {
        // (a successful cast needs the mod's registered effects: left to the job tests)
        TestWorld w = new TestWorld();
        ArcanistData.cmdSetLevel(w.player, 49);
        ArcanistData.setAuraUnlocked(w.player, true);
        // Level 49 fails even with the unlock, and level 50 fails without it, so both gates must
        // pass. A refused cast leaves no aura active.
        assertFalse(ArcanistData.tryActivateAura(w.player));
        ArcanistData.cmdSetLevel(w.player, 50);
        ArcanistData.setAuraUnlocked(w.player, false);
        assertFalse(ArcanistData.tryActivateAura(w.player));
        assertFalse(ArcanistData.isAuraActive(w.player));
    }

    @Test
    void levelOneHundredReachedByExpUnlocksEgoOnTheWayUp() {
        TestWorld w = new TestWorld();
        for (AuraColor c : AuraColor.values()) ArcanistData.recordColorSeen(w.player, c);
        ArcanistData.cmdSetLevel(w.player, 99);
        // Crossing into level 100 through exp grants Ego by itself, with no tryUnlockEgo call.
        ArcanistData.addExp(w.player, 100);
        assertTrue(ArcanistData.hasEgo(w.player));
    }
}
