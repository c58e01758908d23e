package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The items with a use, right-clicked by Dev in the stand-in game. Slot 2 is the first free one after login. */
class ItemJobTest {

    @Test
    void tomeOfTheEonOpensItsCodex() {
        Scene.play("select 0", "use", "screen")
                .has("screen", "screen TomeCodexScreen", "Relics", "Bestiary", "Relic 1 of");
    }

    @Test
    void parcelYieldsItsLootTablesItems() {
        Scene s = Scene.play("/give Dev seltevan:unclaimed_parcel", "select 2", "use", "inv");
        String inv = s.after("inv");
        s.lacks("inv", "unclaimed_parcel");
        assertTrue(inv.contains("seltevan:trembling_tooth") || inv.contains("seltevan:magnesia_crystal")
                || inv.contains("seltevan:liquefied_terror") || inv.contains("seltevan:rough_silver_ingot"), s.toString());
    }

    @Test
    void stormAlmanacUnfoldsWithTodaysStormChance() {
        Scene s = Scene.play("/give Dev seltevan:storm_almanac", "select 2", "use", "tick 6", "hud");
        assertTrue(s.after("hud").matches("(?s).*\\| \\d+%\\n.*"), s.toString());
    }

    @Test
    void suitcaseTabletStaysSealedOffTheIslandUntilTheTomeIsFar() {
        Scene.play("/give Dev seltevan:suitcase_tablet", "select 2", "use")
                .has("use", "[Tablet] Sealed outside the island until your Tome reaches 80% (now 0%).");
    }

    @Test
    void wishingOrbGrantsAnotherYearAndBreaks() {
        Scene.play("/give Dev seltevan:wishing_orb", "select 2", "use", "screen",
                        "press Show me another year", "tick 2", "/seltevan year get", "inv")
                .has("screen", "screen WishingOrbScreen", "One wish. Then the glass breaks.")
                .lacks("/seltevan year get", "[Year] 1999")
                .lacks("inv", "wishing_orb");
    }

    @Test
    void critterRadarFindsTheWildCritter() {
        Scene.play("/summon seltevan:carbunclew 5 64 5", "/give Dev seltevan:critter_radar", "select 2", "use", "screen")
                .has("screen", "screen CritterRadarScreen", "1 found", "Wild Carbunclew", "7m SE");
    }

    @Test
    void broomJetIsSetDownAsARideableBroom() {
        Scene.play("/give Dev seltevan:broom_jet", "select 2", "useon 1 63 1", "entities", "inv")
                .has("entities", "seltevan:broom_jet at 1.5 64.0 1.5")
                .lacks("inv", "broom_jet");
    }

    @Test
    void hofmannKnotShieldsDevThroughTheStorm() {
        Scene.play("/weather storm", "/give Dev seltevan:hofmann_knot", "select 2", "use", "inv")
                .has("use", "The Hofmann Knot unravels into a ring of balance around you")
                .lacks("inv", "hofmann_knot");
    }

    @Test
    void tagCapsulePopsOpenIntoATag() {
        Scene s = Scene.play("/give Dev seltevan:tag_capsule", "select 2", "use", "inv");
        s.has("use", "The capsule pops open: ").lacks("inv", "tag_capsule");
        String tag = s.after("use").replaceAll("(?s).*pops open: ([^\\n]+)\\n.*", "$1");
        s.has("inv", "\"" + tag + "\"");
    }

    @Test
    void explosivePotionIsThrown() {
        Scene.play("/give Dev seltevan:explosive_potion", "select 2", "use", "entities")
                .has("entities", "seltevan:explosive_potion_projectile");
    }

    @Test
    void wrappedKeepsakeOpensTheWrappingTable() {
        Scene.play("/give Dev seltevan:wrapped_keepsake", "select 2", "use", "screen")
                .has("screen", "screen KeepsakeScreen", "Place one item to wrap it");
    }

    @Test
    void risingRaindropLiftsDevOutOfTheDepth() {
        Scene.play("/seltevan depth enter", "tick 5", "/give Dev seltevan:rising_raindrop", "select 2", "use", "tick 5",
                        "/seltevan depth status")
                .has("use", "Depth of Myth: Rising")
                .has("/seltevan depth status", "In the Depth: false", "deepest 10m");
    }

    @Test
    void protectionDoveShowsTheArrayItWatches() {
        Scene.play("/give Dev seltevan:protection_dove", "select 2", "useon 3 63 3", "select 5", "useon 3 64 3", "screen")
                .has("useon 3 63 3", "The Dove settles.")
                .has("screen", "screen DoveArrayScreen", "DOVE ARRAY", "Towers linked");
    }

    @Test
    void aEuphoriaRelicIsWornInItsCurioSlot() {
        Scene.play("/give Dev seltevan:justice_journey", "select 2", "use", "inv")
                .has("inv", "curio euphoria 0: seltevan:justice_journey")
                .lacks("inv", "2: 1 x seltevan:justice_journey");
    }
}
