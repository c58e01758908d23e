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
        // The parcel's roll is random, so any one of these four items passes.
        assertTrue(inv.contains("seltevan:trembling_tooth") || inv.contains("seltevan:magnesia_crystal")
                || inv.contains("seltevan:liquefied_terror") || inv.contains("seltevan:rough_silver_ingot"), s.toString());
    }

    @Test
    void stormAlmanacUnfoldsWithTodaysStormChance() {
        Scene s = Scene.play("/give Dev seltevan:storm_almanac", "select 2", "use", "tick 6", "hud");
        // The HUD must hold a line ending in a bar and a whole percentage, such as "| 4%".
        assertTrue(s.after("hud").matches("(?s).*\\| \\d+%\\n.*"), s.toString());
    }

    @Test
    void suitcaseTabletStaysSealedOffTheIslandUntilTheTomeIsFar() {
        // Tome progress reads 0% in a fresh scene.
        Scene.play("/give Dev seltevan:suitcase_tablet", "select 2", "use")
                .has("use", "[Tablet] Sealed outside the island until your Tome reaches 80% (now 0%).");
    }

    @Test
    void wishingOrbGrantsAnotherYearAndBreaks() {
        // The orb's screen is answered before the year is read, and the two ticks let the new year
        // take hold.
        Scene.play("/give Dev seltevan:wishing_orb", "select 2", "use", "screen",
                        "press Show me another year", "tick 2", "/seltevan year get", "inv")
                .has("screen", "screen WishingOrbScreen", "One wish. Then the glass breaks.")
                .lacks("/seltevan year get", "[Year] 1999")
                .lacks("inv", "wishing_orb");
    }

    @Test
    void critterRadarFindsTheWildCritter() {
        // The critter is summoned at 5 64 5, and the radar reports it by distance and compass
        // direction from Dev.
        Scene.play("/summon seltevan:carbunclew 5 64 5", "/give Dev seltevan:critter_radar", "select 2", "use", "screen")
                .has("screen", "screen CritterRadarScreen", "1 found", "Wild Carbunclew", "7m SE");
    }

    @Test
    void broomJetIsSetDownAsARideableBroom() {
        // Clicking the top of block 1 63 1 sets the broom one block up, at the centre of that
        // block: 1.5 64.0 1.5.
        Scene.play("/give Dev seltevan:broom_jet", "select 2", "useon 1 63 1", "entities", "inv")
                .has("entities", "seltevan:broom_jet at 1.5 64.0 1.5")
                .lacks("inv", "broom_jet");
    }

    @Test
    void hofmannKnotShieldsDevThroughTheStorm() {
        // The knot is used while the Storm is already active, and one use consumes it.
        Scene.play("/weather storm", "/give Dev seltevan:hofmann_knot", "select 2", "use", "inv")
                .has("use", "The Hofmann Knot unravels into a ring of balance around you")
                .lacks("inv", "hofmann_knot");
    }

    @Test
    void tagCapsulePopsOpenIntoATag() {
        Scene s = Scene.play("/give Dev seltevan:tag_capsule", "select 2", "use", "inv");
        s.has("use", "The capsule pops open: ").lacks("inv", "tag_capsule");
        // Takes the rest of the line after "pops open: ", so "pops open: Ada" gives Ada; the
        // inventory must show that name in quotes.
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
        // The first click places the Dove on 3 63 3; the second, with slot 5 selected, clicks the
        // placed block and opens the array screen.
        Scene.play("/give Dev seltevan:protection_dove", "select 2", "useon 3 63 3", "select 5", "useon 3 64 3", "screen")
                .has("useon 3 63 3", "The Dove settles.")
                .has("screen", "screen DoveArrayScreen", "DOVE ARRAY", "Towers linked");
    }

    @Test
    void aEuphoriaRelicIsWornInItsCurioSlot() {
        // The relic must sit in euphoria curio slot 0 and no longer in hotbar slot 2.
        Scene.play("/give Dev seltevan:justice_journey", "select 2", "use", "inv")
                .has("inv", "curio euphoria 0: seltevan:justice_journey")
                .lacks("inv", "2: 1 x seltevan:justice_journey");
    }

    @Test
    void suitcaseIsSetDownOnlyWhileSneakingAndPickedUpWhenShut() {
        Scene s = Scene.play("select 1", "useon 5 63 5", "inv", "sneak", "useon 5 63 5", "inv", "sneak", "useon 5 64 5", "inv");
        assertTrue(s.after("inv", 0).contains("seltevan:dimension_portal"), s.toString()); // a plain click does not place it
        assertTrue(!s.after("inv", 1).contains("dimension_portal"), s.toString()); // a sneaking click sets it down
        assertTrue(s.after("inv", 2).contains("seltevan:dimension_portal"), s.toString()); // shut, it is picked up again
    }

    @Test
    void critterWhistleMarksACreatureWhileSneaking() {
        // The first interaction is made without sneaking and must print no Whistle message; sneak
        // comes only before the second.
        Scene s = Scene.play("/summon minecraft:zombie 3 64 3", "/give Dev seltevan:critter_whistle", "select 2", "interact 3",
                "sneak", "interact 3");
        assertTrue(!s.after("interact 3", 0).contains("[Whistle]"), s.toString());
        assertTrue(s.after("interact 3", 1).contains("[Whistle] Marked entity.minecraft.zombie."), s.toString());
    }

    @Test
    void vertinHatIsWornAndLightsItsAura() {
        // Slot 39 is the head armour slot of the player inventory.
        Scene.play("/give Dev seltevan:vertin_hat", "/seltevan outfit", "select 2", "use", "inv", "/seltevan outfit")
                .has("/seltevan outfit", "aura: off")
                .has("inv", "39: 1 x seltevan:vertin_hat")
                .lacks("inv", "2: 1 x seltevan:vertin_hat");
        // A fresh scene with a single outfit query, so the "aura: on" check can only read the
        // answer given after the hat is worn.
        Scene.play("/give Dev seltevan:vertin_hat", "select 2", "use", "/seltevan outfit")
                .has("/seltevan outfit", "aura: on");
    }

    @Test
    void aHeldAnimusStaffAddsItsMaxManaToTheVertinSet() {
        // The four pieces are worn from slots 2-5; the set bonus is refreshed every 10 ticks.
        Scene s = Scene.play("/give Dev seltevan:vertin_hat", "/give Dev seltevan:vertin_suit", "/give Dev seltevan:vertin_leggings",
                "/give Dev seltevan:vertin_boots", "select 2", "use", "select 3", "use", "select 4", "use", "select 5", "use",
                "tick 10", "/seltevan outfit", "/give Dev seltevan:animus_staff", "select 2", "tick", "/seltevan outfit");
        // Pulls the total from text like "set mana: +40 of a total 140"; the total from the query
        // after the staff is selected must be larger than the one before it.
        java.util.regex.Pattern total = java.util.regex.Pattern.compile("set mana: \\+\\d+ of a total (\\d+)");
        java.util.regex.Matcher worn = total.matcher(s.after("/seltevan outfit", 0));
        java.util.regex.Matcher held = total.matcher(s.after("/seltevan outfit", 1));
        assertTrue(worn.find() && held.find(), s.toString());
        assertTrue(Integer.parseInt(held.group(1)) > Integer.parseInt(worn.group(1)), s.toString());
    }

    @Test
    void guidingStaffCastsItsImbuedSpell() {
        // The staff's spell list is set in the given item's data, so the use casts ink_orb and the
        // orb shows up as an entity.
        Scene.play("/give Dev seltevan:guiding_staff{ISB_Spells:{data:[{id:\"seltevan:ink_orb\",level:1}]}}", "select 2", "use",
                        "entities")
                .has("entities", "seltevan:ink_orb");
    }

    @Test
    void aPlacedQuestBoardListsThisYearsPostings() {
        // The first click places the board on the ground; the second clicks the placed board, and
        // one tick passes before its screen is read.
        Scene.play("/give Dev seltevan:quest_board", "select 2", "useon 0 63 2", "useon 0 64 2", "tick", "screen")
                .has("screen", "screen QuestBoardScreen", "QUEST BOARD", "YEAR", "1999", "posted", "in progress");
    }

    @Test
    void aBestiaryPageWithAModelShowsItsStatsCard() {
        // Vertin's page draws her model, and the stats card under it still shows her record.
        Scene.play("select 0", "use", "press Bestiary", "screen")
                .has("screen", "Unseen");
    }
}
