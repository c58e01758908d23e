package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The ground under every level, blocks placed on it (and the place event), structures found, doors and flowers. */
class PlaceJobTest {

    /**
     * Lacking "Broke 0 " with its trailing space means at least one font broke; a count such as
     * "Broke 10 " still passes. The 480 ticks outlast her 400-tick arrival by 80, room for several
     * fonts at one every 12 ticks.
     */
    @Test
    void theGuidingOnesFontsRiseOnTheGroundAndBreak() {
        // Her arrival lasts 400 ticks; then a font rises every 12 ticks.
        Scene.play("/seltevan guiding arrive", "tick 480", "/seltevan guiding break")
                .has("/seltevan guiding break", "Broke ")
                .lacks("/seltevan guiding break", "Broke 0 ");
    }

    @Test
    void aRaidsWavesStandOnTheGround() {
        Scene s = Scene.play("/give Dev seltevan:protection_dove", "select 2", "useon 3 63 3", "/weather storm",
                "/seltevan manus raid start", "tick 2", "entities");
        // The first check needs at least one thrall standing at y 64.0, on top of the ground.
        assertTrue(s.after("entities").matches("(?s).*masked_follower_thrall at \\S+ 64\\.0 .*"), s.toString());
        // The negative lookahead fails on any thrall whose y is not 64.0, so every wave member
        // must stand on the ground.
        assertTrue(!s.after("entities").matches("(?s).*masked_follower_thrall at \\S+ (?!64\\.0 ).*"), s.toString());
    }

    @Test
    void theLocatedSuitcaseTakesDevBackToThePlacedSuitcase() {
        // Clicking the top of block 63 sets the suitcase at 64. The teleport puts Dev one above
        // it, at 65, centred on the block (5.5, 5.5).
        Scene.play("select 1", "sneak", "useon 5 63 5", "sneak", "/tp 40 64 40", "/give Dev seltevan:located_suitcase", "use",
                        "entities")
                .has("use", "Located Suitcase: Teleported")
                .has("entities", "minecraft:player at 5.5 65.0 5.5");
    }

    @Test
    void aSecondSuitcaseIsRefused() {
        // The first suitcase stands at 5, 64, 5. The refused second one must stay in the
        // inventory.
        Scene.play("select 1", "sneak", "useon 5 63 5", "/give Dev seltevan:dimension_portal", "useon 9 63 9", "inv")
                .has("useon 9 63 9", "There is already a Dimension Portal in this dimension at 5, 64, 5")
                .has("inv", "seltevan:dimension_portal");
    }

    @Test
    void theNearestManusOutpostIsFoundAndGarrisoned() {
        // The ~ keeps Dev's current height. The garrison is asked for only once he stands at the
        // reported outpost.
        Scene.play("/seltevan manus outpost", "/tp 64 ~ 192", "/seltevan manus garrison", "entities")
                .has("/seltevan manus outpost", "The nearest outpost is at [64, ~, 192]")
                .has("/seltevan manus garrison", "The outpost is garrisoned.")
                .has("entities", "seltevan:masked_follower_amazon");
    }

    @Test
    void theExitDoorTakesAnOakDoorsLookAndACrouchStripsIt() {
        // Placed on the ground at 64, its upper half at 65 takes the look; a crouching empty-handed click on the
        // dressed door strips it silently, and the next one finds a plain door, which only explains itself.
        Scene s = Scene.play("/give Dev seltevan:exit_door", "/give Dev minecraft:oak_door", "select 2", "useon 4 63 4",
                "select 3", "useon 4 65 4", "select 5", "sneak", "useon 4 64 4", "useon 4 65 4");
        // Echo 0 is the first click on the upper half at 65; echo 1 is the click after the strip.
        assertTrue(s.after("useon 4 65 4", 0).contains("The door takes a new face."), s.toString());
        // The strip must be silent, without the plain door's explanation.
        s.lacks("useon 4 64 4", "only opens from inside the island");
        // The second upper-half click finds a plain door, which only explains itself.
        assertTrue(s.after("useon 4 65 4", 1).contains("This door only opens from inside the island."), s.toString());
    }

    @Test
    void aFlowerGiftRaisesAnIslandersAffinity() {
        // Gifts wait out their cooldown from game time 0; meanwhile Vertin strolls, so she is brought back within reach.
        Scene.play("/summon seltevan:vertin 2 64 2", "/give Dev minecraft:poppy", "tick 4200", "/tp 3 2 64 2", "interact 3", "press VERTIN",
                        "press I've brought you somethi…", "press Here, a flower for you", "/seltevan affinity vertin get", "inv")
                .has("/seltevan affinity vertin get", "[Affinity] vertin = 10")
                .lacks("inv", "minecraft:poppy");
    }

    @Test
    void lilyaSellsTheSecondChartAtItsBuy() {
        // The charts tab lists three, each with a BUY; the second's is drawn at 320,131 (18x9).
        Scene.play("/seltevan money give 500", "/summon seltevan:lilya 2 64 2", "interact 3", "press LILYA",
                        "press Let's talk about flying", "press CHARTS", "clickat 329 135", "inv", "/seltevan money get")
                .has("clickat 329 135", "[Lilya] Here. Don't get lost")
                .has("inv", "minecraft:filled_map \"Chart: Manus Outpost\"")
                .has("/seltevan money get", "Dev has 340c");
    }
}
