/*
 * Checks input as a player would give it: single key presses, keys held and released across ticks,
 * and wheel scrolls on an open screen, each played through Scene.play. Broom scripts start from
 * the shared MOUNT lines, and the pitch helper pulls the signed pitch from a chosen hud read so
 * that the flight tests can compare numbers across ticks.
 */
package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The game's own keys, keys held over ticks, and the mouse wheel on a screen. */
class InputJobTest {

    /**
     * Gives the broom, places it, and mounts it by interacting; the broom tests start from these
     * lines.
     */
    private static final String[] MOUNT = { "/give Dev seltevan:broom_jet", "select 2", "useon 1 63 1", "interact 3" };

    @Test
    void theInventoryKeyOpensTheInventoryOnFootAndTheBroomsScreenMounted() {
        List<String> lines = new ArrayList<>(List.of("key inventory", "screen", "close"));
        Collections.addAll(lines, MOUNT);
        // The same key pressed while mounted must open the broom's screen, so the second screen
        // read is checked by index 1.
        Collections.addAll(lines, "key inventory", "tick", "screen");
        Scene s = Scene.play(lines.toArray(String[]::new));
        s.has("screen", "screen InventoryScreen");
        assertTrue(s.after("screen", 1).contains("screen BroomJetScreen"), s.toString());
    }

    @Test
    void heldForwardDivesTheBroomAndTheStickEasesBackOnRelease() {
        List<String> lines = new ArrayList<>(List.of(MOUNT));
        Collections.addAll(lines, "key broom_mode", "tick", "hud", "hold forward", "tick 10", "hud",
                "release forward", "tick 5", "hud", "tick 5", "hud");
        Scene s = Scene.play(lines.toArray(String[]::new));
        // Four hud reads: level after the mode switch, after ten ticks held, five ticks after
        // release, and five ticks later still.
        int level = pitch(s, 0), held = pitch(s, 1), eased = pitch(s, 2), after = pitch(s, 3);
        assertEquals(0, level, s.toString());
        assertTrue(held < -10 && eased < held, s.toString()); // the nose goes down, and on a little once let go
        // Equal readings five ticks apart show the stick has settled after its ease back.
        assertEquals(eased, after, s.toString());
    }

    @Test
    void theWheelScrollsTheSettingsDownToTheStormCountdownSwitch() {
        List<String> lines = new ArrayList<>(List.of("/weather storm", "select 1", "sneak", "useon 0 63 0", "select 5",
                "useon 0 64 0", "useon 0 63 0", "sneak", "useon 0 64 0", "useon 0 63 0",
                "/give Dev seltevan:suitcase_tablet{Installed:1b}", "select 1", "use", "tick 20", "hud", "press SYS",
                "press SETTINGS"));
        // Twenty wheel steps down move the settings list far enough to reach the countdown switch.
        lines.addAll(Collections.nCopies(20, "scroll -1"));
        Collections.addAll(lines, "screen", "press Off", "close", "tick 20", "hud");
        Scene s = Scene.play(lines.toArray(String[]::new))
                .lacks("hud", "seltevan:storm_countdown")
                .has("screen", "Show the Storm countdown");
        // The hud read after Off is pressed and the screen closed must show the countdown that the
        // first read lacked.
        assertTrue(s.after("hud", 1).contains("seltevan:storm_countdown"), s.toString());
    }

    /** The broom instruments' pitch numeral: the first signed number the n-th hud drew. */
    private static int pitch(Scene s, int n) {
        // Takes the first "| " followed by a signed number at a line end, so "| -12" followed by a
        // newline yields −12.
        Matcher m = Pattern.compile("\\| ([+-]\\d+)\\n").matcher(s.after("hud", n));
        assertTrue(m.find(), s.toString());
        return Integer.parseInt(m.group(1));
    }
}
