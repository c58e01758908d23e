/*
 * Plays three scenes: Dev flies on a broom, the Guiding One is struck on her body and then on one
 * of her parts, and she is hurt three times until gold, experience orbs and a puddle appear. The
 * at helper reads positions from the entities listing.
 */
package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Riders go with their vehicle, the Guiding One is hit through her parts, and her end drops experience orbs. */
class RideJobTest {

    /** Where the entities line puts the first entity of that type. */
    private static double[] at(String entities, String type) {
        // The type goes into the pattern unescaped, so its dots match any character, and only the
        // first match is read.
        Matcher m = Pattern.compile(type + " at (\\S+) (\\S+) (\\S+)").matcher(entities);
        assertTrue(m.find(), entities);
        return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)) };
    }

    @Test
    void devFliesWithHisBroom() {
        String entities = Scene.play("/give Dev seltevan:broom_jet", "select 2", "useon 1 63 1", "/tp 3 1.5 90 1.5",
                "interact 3", "key broom_mode", "tick 40", "entities").after("entities");
        double[] dev = at(entities, "minecraft:player"), broom = at(entities, "seltevan:broom_jet");
        // A squared distance below 1 means Dev is within one block of the broom, and a z past 2
        // means the broom has moved on from its start at z 1.5.
        double dx = dev[0] - broom[0], dy = dev[1] - broom[1], dz = dev[2] - broom[2];
        assertTrue(dx * dx + dy * dy + dz * dz < 1 && broom[2] > 2, entities); // on his seat, and she has flown on
    }

    @Test
    void herPartsTakeTheHitsHerBodyRefuses() {
        // Entity 19 is her body, and it answers "no damage". Entity 20 takes the hit, and the body
        // then shows 799 of 800 health, so the hit on the part reached her.
        Scene.play("/seltevan guiding arrive", "tick 420", "attack 19", "attack 20", "entities")
                .has("attack 19", "no damage")
                .has("attack 20", "hit")
                .has("entities", "19 seltevan:guiding_ones_creation", "health 799.0/800.0");
    }

    @Test
    void herEndDropsExperienceOrbs() {
        // Three hurts of 900, each followed by ticks, take her from arrival to the end that leaves
        // the listed drops.
        Scene s = Scene.play("/gamemode creative", "/seltevan guiding arrive", "tick 420", "/seltevan guiding hurt 900",
                "tick 320", "/seltevan guiding hurt 900", "tick 360", "/seltevan guiding hurt 900", "tick 210", "entities", "inv");
        s.has("entities", "seltevan:guiding_gold", "minecraft:experience_orb", "seltevan:guiding_puddle");
        // A crash is written into the output as "error: the game ended with", so an error anywhere
        // in the scene fails the test.
        assertFalse(s.all().contains("error"), s.all());
    }
}
