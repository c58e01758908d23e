/*
 * Plays two fresh scenes through Scene: one reads the board for a hunt posting and then attacks
 * its creature to see the count rise, and one gives money by command and reads it back from the
 * HUD.
 */
package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** What the player earns as they play: board postings and the purse. */
class ProgressJobTest {

    @Test
    void huntingAPostedCreatureCountsOnTheBoard() {
        String board = Scene.play("/seltevan board show").after("/seltevan board show");
        // Takes the first hunt posting still at 0 progress whose target is one of four plain mobs;
        // group 1 keeps the full id for the summon and the later check.
        Matcher hunt = Pattern.compile("• hunt (minecraft:(spider|zombie|skeleton|creeper)) 0/").matcher(board);
        assertTrue(hunt.find(), "no plain hunt posting on this year's board:\n" + board);
        String target = hunt.group(1);
        List<String> lines = new ArrayList<>(List.of("/summon " + target + " 1 64 1"));
        for (int i = 0; i < 30; i++) lines.add("attack 3"); // bare-handed, one point a hit
        lines.add("/seltevan board show");
        // This is a second, separate game, so the check only holds if a fresh game posts the same
        // board that the first scene read.
        Scene.play(lines.toArray(String[]::new)).has("/seltevan board show", "• hunt " + target + " 1/");
    }

    @Test
    void thePurseShowsOnTheHud() {
        // The tick comes between the give and the HUD read, and "| 50\n" matches the purse figure
        // at the end of its HUD line.
        Scene.play("/seltevan money give 50", "tick", "hud").has("hud", "| 50\n");
    }
}
