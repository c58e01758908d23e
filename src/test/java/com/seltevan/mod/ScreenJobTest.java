package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Screens worked by hand: pressing drawn text on scaled screens, clicking slots and bare points. */
class ScreenJobTest {

    @Test
    void vertinsLedgerPaysADoneQuestOnClaim() {
        // meeting Vertin is the first quest; the first press snaps the typing line
        Scene.play("/summon seltevan:vertin 1 64 1", "interact 3", "press VERTIN", "press Show me your wares",
                        "press OPEN", "press Claim", "inv")
                .has("press Claim", "Paid 1 Storm Fragments.")
                .has("inv", "1 x seltevan:storm_fragment");
    }

    @Test
    void matildasReRollChangesTheAuraAndTakesTheOrb() {
        // Ego is in no roll pool, and a mythic colour asks for a five-second warning first
        Scene.play("/seltevan aura color ego", "/give Dev seltevan:aura_of_arcanum", "select 2",
                        "/summon seltevan:matilda 1 64 1", "interact 3", "press MATILDA", "press Open the Color Codex",
                        "press ✦ Re-roll Aura Color (1 Aura of Arcanum)", "tick 100", "press ✔ Re-roll anyway", "inv")
                .has("press ✔ Re-roll anyway", "[Matilda] Your aura is now ")
                .lacks("press ✔ Re-roll anyway", "Ego Aura")
                .lacks("inv", "aura_of_arcanum");
    }

    @Test
    void theTabletsSettingsChangeWhatTheModReads() {
        // into the island through the suitcase (set down at y 63 today, on the ground at y 64 once there is ground);
        // then the Year tab's first switch, "Storms change the year", which the Wishing Orb's year wish reads
        Scene s = Scene.play("select 1", "sneak", "useon 0 63 0", "select 5", "useon 0 64 0", "useon 0 63 0", "sneak",
                "useon 0 64 0", "useon 0 63 0", "/give Dev seltevan:suitcase_tablet{Installed:1b}", "select 1", "use",
                "press SYS", "press SETTINGS", "screen", "press ⌛", "press On", "press [ Done ]",
                "/give Dev seltevan:wishing_orb", "select 2", "use", "screen");
        // The first screen is the settings screen, shown before its switch is pressed.
        s.has("screen", "screen SelteVanConfigScreen", "Show the year on screen");
        // The second screen is opened by the Wishing Orb and reads the switch just turned on.
        assertTrue(s.after("screen", 1).contains("The years do not turn in this world."), s.toString());
    }

    @Test
    void aKeepsakeSealsWhatIsClickedIntoItsSlot() {
        // Click 31 takes up the diamond and click 0 sets it into the keepsake's slot, as the slot
        // line shows. The sealed keepsake must then keep it out of the inventory.
        Scene.play("/give Dev seltevan:wrapped_keepsake", "/give Dev minecraft:diamond", "select 2", "use",
                        "click 31", "click 0", "close", "inv", "use", "screen")
                .has("click 0", "slot 0: 1 x minecraft:diamond; carried: empty")
                .lacks("inv", "minecraft:diamond")
                .has("screen", "★★★☆☆", "Sealed");
    }

    @Test
    void aBondIsPickedOnTheStarChart() {
        // Vertin's first star sits on the ray below his name, at 213,79 on the scaled chart
        Scene.play("/seltevan affinity vertin set 400", "/summon seltevan:vertin 1 64 1", "interact 3", "press VERTIN",
                        "press Show me your wares", "press ✦ BONDS", "clickat 213 79", "/seltevan passive list")
                .has("/seltevan passive list", "Selected: vertin_400");
    }

    @Test
    void aClickRightOfASettingsRowLeavesItAsSet() {
        // the Year tab's first switch is turned off, then a click lands in the margin right of its row
        Scene.play("select 1", "sneak", "useon 0 63 0", "select 5", "useon 0 64 0", "useon 0 63 0", "sneak",
                        "useon 0 64 0", "useon 0 63 0", "/give Dev seltevan:suitcase_tablet{Installed:1b}", "select 1", "use",
                        "press SYS", "press SETTINGS", "press ⌛", "press On", "clickat 403 85", "screen")
                .has("screen", "Storms change the year", "| Off  @");
    }
}
