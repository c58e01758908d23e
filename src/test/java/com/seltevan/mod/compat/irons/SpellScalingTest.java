/*
 * Pins each spell's per-level formula to worked values, including the points where a curve stops
 * at a cap or floor.
 */
package com.seltevan.mod.compat.irons;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The spells' level curves, checked against the worked examples beside them. */
class SpellScalingTest {

    @Test
    void inkSpellsGrowByLevelAndHoldTheirCaps() {
        // InkWell's radius gains 0.15 per level (2.35 at 1, 2.95 at 5), and its lift gains 1.2 per
        // level from 10 at level 0.
        assertEquals(2.35f, InkWellSpell.radius(1), 1e-5);
        assertEquals(2.95f, InkWellSpell.radius(5), 1e-5);
        assertEquals(10f, InkWellSpell.lift(0), 1e-5);
        assertEquals(16f, InkWellSpell.lift(5), 1e-5);
        // Snare lasts 10 more ticks per level. Tide adds one per two levels but stops at 10. Step
        // gains one block per level up to 12 at level 6.
        assertEquals(50, InkSnareSpell.ticks(1));
        assertEquals(100, InkSnareSpell.ticks(6));
        assertEquals(5, InkTideSpell.count(1));
        assertEquals(9, InkTideSpell.count(8));
        assertEquals(10, InkTideSpell.count(40));
        assertEquals(7.0, InkStepSpell.distance(1));
        assertEquals(12.0, InkStepSpell.distance(6));
        assertEquals(12.0, InkStepSpell.distance(10));
        assertEquals(4f, InkRainSpell.radius(4), 1e-5);
        assertEquals(5f, InkRainSpell.radius(8), 1e-5);
        assertEquals(160, InkRainSpell.ticks(8));
        assertEquals(8f, DragonBreathSpell.reach(4), 1e-5);
    }

    @Test
    void guidingSpellsScaleInSteps() {
        // Phantasm's count steps from 5 at level 7 to 6 at level 9 and is still 6 at level 10.
        assertEquals(5, GuidingSpells.Phantasm.count(7));
        assertEquals(6, GuidingSpells.Phantasm.count(9));
        assertEquals(6, GuidingSpells.Phantasm.count(10));
        assertEquals(3.7f, GuidingSpells.Murmurs.circle(7), 1e-5);
        assertEquals(24f, GuidingSpells.Descent.radius(10), 1e-5);
    }

    @Test
    void exhortationWardsMoreWithEachRank() {
        // The ward rises 0.04 per rank from 0.08 at rank 0, and negative ranks count as 0. An
        // amount of 10 warded at rank 0 keeps 9.2.
        assertEquals(0.08f, ExhortationEffect.ward(0), 1e-6);
        assertEquals(0.16f, ExhortationEffect.ward(2), 1e-6);
        assertEquals(0.08f, ExhortationEffect.ward(-3), 1e-6);
        assertEquals(9.2f, 10f * (1 - ExhortationEffect.ward(0)), 1e-5);
    }
}
