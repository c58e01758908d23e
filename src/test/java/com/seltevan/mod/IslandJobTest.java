package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The way onto the island, and the mod's data that jobs lean on: the spared tag, the tablet's curio slot, the Dove Tower. */
class IslandJobTest {

    @Test
    void theSuitcaseLidOpensAndDevStepsOntoTheIsland() {
        // The first seven steps set down the suitcase from slot 1 and step Dev through it; a
        // Computer Suitcase is then placed and unlocked at 70 171 60.
        Scene s = Scene.play("select 1", "sneak", "useon 5 64 5", "select 5", "useon 5 64 5", "sneak", "useon 5 64 5",
                "/give Dev seltevan:computer_suitcase", "/give Dev seltevan:suitcase_master_card", "/give Dev seltevan:suitcase_tablet",
                "select 1", "useon 70 171 60", "select 2", "useon 70 171 60", "select 5", "useon 70 171 60", "tick",
                "press VISITOR LOG", "screen", "close", "select 3", "key open_tablet", "screen");
        assertTrue(s.after("useon 70 171 60", 1).contains("Computer Suitcase: Unlocked"), s.toString()); // it was placed
        assertTrue(s.after("screen", 0).contains("Dev: ENTERED"), s.toString());
        assertTrue(s.after("screen", 1).contains("screen SuitcaseTabletScreen"), s.toString());
        // On the island the tablet key must no longer report Sealed, as it does off the island.
        s.lacks("key open_tablet", "Sealed");
    }

    @Test
    void theStormSparesAnimus() {
        // 1900 ticks is 95 s, past the 90 s by which the Storm unmakes every mob out in it, so
        // only the spared Animus may remain.
        Scene.play("/gamemode creative", "/summon seltevan:animus", "/summon seltevan:mushroom_lion", "/weather storm", "tick 1900", "entities")
                .has("entities", "seltevan:animus")
                .lacks("entities", "seltevan:mushroom_lion");
    }

    @Test
    void theTabletKeyReachesATabletWornAsACurio() {
        // The tablet leaves the hand for the charm slot before the key is pressed, so the key must
        // look in the curios.
        Scene.play("/give Dev seltevan:suitcase_tablet", "select 2", "wear charm", "key open_tablet")
                .has("wear charm", "worn in charm")
                .has("key open_tablet", "[Tablet] Sealed outside the island");
    }

    @Test
    void theDoveTowerRisesWithItsDove() {
        Scene.play("/give Dev seltevan:dove_tower", "select 2", "useon 10 63 10")
                .has("useon 10 63 10", "The tower rises. It watches 80 blocks out.");
    }

    /**
     * tick 1300 waits 65 s for the spell's cooldown before the staff is used a second time.
     */
    @Test
    void anExitNoOneCanAnswerLeavesNoRequestBehind() {
        // By the Suitcase Passage (no portal placed), out by an Exit Door with no suitcase carrier: spawn. Back after
        // the spell's cooldown, a Computer Suitcase placed on the island must not send Dev out again.
        Scene.play("/give Dev seltevan:guiding_staff{ISB_Spells:{data:[{id:\"seltevan:suitcase_passage\",level:1}]}}",
                        "/give Dev seltevan:exit_door", "/give Dev seltevan:computer_suitcase", "select 2", "use", "select 3",
                        "useon 72 170 57", "select 5", "useon 72 171 57", "tick 1300", "select 2", "use", "select 4",
                        "useon 70 171 60")
                .has("useon 72 171 57", "Exit spawn fallback")
                .has("useon 70 171 60", "server: CONSUME")
                .lacks("useon 70 171 60", "fulfilled your exit request");
    }
}
