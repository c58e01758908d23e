package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The Computer Suitcase's portal lock, as the open Pocket Suitcase reads it. */
class PortalLockJobTest {

    @Test
    void thePortalLockKeepsDevOutOfTheOpenSuitcaseUntilItIsOff() {
        // Onto the island and a Computer Suitcase unlocked as in IslandJobTest; the lock on, out by an Exit Door and a
        // click on the suitcase's top; back by the Suitcase Passage from a staff, the lock off, out and the same click.
        Scene s = Scene.play("select 1", "sneak", "useon 5 64 5", "select 5", "useon 5 64 5", "sneak", "useon 5 64 5",
                "/give Dev seltevan:computer_suitcase", "/give Dev seltevan:suitcase_master_card", "/give Dev seltevan:exit_door",
                "/give Dev seltevan:guiding_staff{ISB_Spells:{data:[{id:\"seltevan:suitcase_passage\",level:1}]}}",
                "select 1", "useon 70 171 60", "select 2", "useon 70 171 60", "select 5", "useon 70 171 60", "tick",
                "press PORT.LOCK [OFF]", "tick", "screen", "close", "select 3", "useon 72 170 57", "select 5", "useon 72 171 57",
                "useon 5 64 5", "entities", "select 4", "use", "select 5", "useon 70 171 60", "tick", "press PORT.LOCK [ON ]",
                "close", "useon 72 171 57", "useon 5 64 5", "entities");
        // The button shows the current state, so pressing "[OFF]" turns the lock on. Pressed text
        // must match exactly, padding space included.
        s.has("screen", "PORT.LOCK [ON ]", "PORTAL LOCK", "[ACTIVE]");
        // The fourth echo of "useon 5 64 5" (index 3) is the click on the suitcase's top with the
        // lock on.
        assertTrue(s.after("useon 5 64 5", 3).contains("Dimension Portal: Locked"), s.toString());
        assertTrue(s.after("entities", 0).contains("minecraft:player at 5.5 65.0 5.5"), s.toString()); // still by the suitcase
        // The fifth echo (index 4) is the same click after the lock is turned off.
        assertFalse(s.after("useon 5 64 5", 4).contains("Locked"), s.toString());
        assertTrue(s.after("entities", 1).contains("minecraft:player at 70.5 171.0 57.5"), s.toString()); // on the island
    }
}
