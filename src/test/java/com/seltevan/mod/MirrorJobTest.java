package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** What the server sends the client of its player: the curios worn and the item cooldowns. */
class MirrorJobTest {

    /**
     * 12000 ticks at 20 a second is the 600 s the tablet takes to install.
     */
    @Test
    void theTabletWornAsACurioKeepsItsTerminalOpen() {
        // onto the island through the Pocket Suitcase, a Computer Suitcase, the tablet installed (ten minutes) and worn
        Scene.play("select 1", "sneak", "useon 2 64 0", "useon 2 64 0", "sneak", "useon 2 64 0",
                        "/give Dev seltevan:computer_suitcase", "/give Dev seltevan:suitcase_master_card",
                        "/give Dev seltevan:suitcase_tablet", "select 1", "useon 72 170 57", "select 2", "useon 72 170 57",
                        "select 3", "useon 72 170 57", "tick 12000", "wear charm", "select 8", "key open_tablet", "tick", "screen")
                .has("wear charm", "worn in charm")
                .has("screen", "screen SuitcaseTabletScreen", "REVERSE:EON // TERM", "0 types  0 items");
    }

    @Test
    void theTagCapsulesCooldownHoldsBothHalves() {
        // Three capsules, so each use has one to spend; tick 10 waits out the cooldown.
        Scene s = Scene.play("/give Dev seltevan:tag_capsule 3", "select 2", "use", "use", "tick 10", "use");
        // The first use runs on both halves: the client succeeds and the server consumes.
        assertTrue(s.after("use", 0).contains("client: SUCCESS, server: CONSUME"), s.toString());
        assertTrue(s.after("use", 1).contains("client: PASS, server: PASS"), s.toString()); // at once: neither half runs it
        assertTrue(s.after("use", 2).contains("client: SUCCESS, server: CONSUME"), s.toString()); // its 10 ticks later
    }
}
