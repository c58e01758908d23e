package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Dropped items fall to the ground, and what leaves the hand takes its attribute modifiers with it. */
class DropJobTest {

    @Test
    void aDroppedStackFallsToTheGround() {
        // The expected text ends after Y and a space, so any Z passes; only X 0.5 and height 64.0
        // are pinned.
        Scene.play("/give Dev minecraft:diamond 10", "select 2", "drop 5", "tick 20", "entities")
                .has("entities", "minecraft:item at 0.5 64.0 ");
    }

    @Test
    void nineteenBlackSubstanceDroppedAtTheGuidingCampsCentreRaiseHer() {
        // Lilya's Guiding Camp chart makes the nearest camp's start (seed 0: centre 152 64 72). The toss carries the
        // stack 3 blocks ahead, so Dev stands 3 behind the centre; she rises 200 ticks after the offering sinks.
        Scene.play("/seltevan money give 500", "/summon seltevan:lilya 2 64 2", "interact 3", "press LILYA",
                        "press Let's talk about flying", "press CHARTS", "clickat 329 178", "close",
                        "/give Dev seltevan:black_substance 19", "/tp 152.5 64 69.5", "select 4", "drop", "tick 260", "entities",
                        "hud")
                .has("entities", "seltevan:guiding_ones_creation at 152.5 64.0 72.5")
                .lacks("entities", "seltevan:black_substance")
                .has("hud", "seltevan:guiding_arrival");
    }

    @Test
    void theAnimusStaffsPowerLeavesWithTheStaff() {
        // The staff's ink orb takes 6 x its spell power 1.1 x ink power 1.25; once dropped, Dev's fist takes 1.
        Scene s = Scene.play("/give Dev seltevan:animus_staff", "/summon minecraft:zombie ~ ~ ~3", "select 2", "tick", "attack 3",
                "tick 5", "entities", "drop", "tick", "attack 3", "entities");
        // 6 x 1.1 x 1.25 = 8.25 damage, so the zombie drops from 20.0 to 11.75.
        assertTrue(s.after("entities", 0).contains("minecraft:zombie at 0.5 64.0 3.5 health 11.75/20.0"), s.toString());
        // Bare-handed the second hit deals 1: 11.75 - 1 = 10.75.
        assertTrue(s.after("entities", 1).contains("minecraft:zombie at 0.5 64.0 3.5 health 10.75/20.0"), s.toString());
    }

    @Test
    void aDroppedAnimusStaffTakesItsMaxManaAlong() {
        // The Vertin set (worn from slots 2-5, its bonus refreshed every 10 ticks) shows the max mana total.
        Scene s = Scene.play("/give Dev seltevan:vertin_hat", "/give Dev seltevan:vertin_suit", "/give Dev seltevan:vertin_leggings",
                "/give Dev seltevan:vertin_boots", "select 2", "use", "select 3", "use", "select 4", "use", "select 5", "use",
                "/give Dev seltevan:animus_staff", "select 2", "tick 10", "/seltevan outfit", "drop", "tick 10", "/seltevan outfit");
        java.util.regex.Pattern total = java.util.regex.Pattern.compile("of a total (\\d+)");
        // Reading 0 is taken with the staff held after a 10-tick refresh; reading 1 comes 10 ticks
        // after the drop, so the bonus has refreshed again.
        java.util.regex.Matcher held = total.matcher(s.after("/seltevan outfit", 0)), dropped = total.matcher(s.after("/seltevan outfit", 1));
        assertTrue(held.find() && dropped.find(), s.toString());
        // Dropping the staff must lower the total by exactly 150, no more and no less.
        assertTrue(Integer.parseInt(dropped.group(1)) == Integer.parseInt(held.group(1)) - 150, s.toString());
    }
}
