/*
 * Runs each mod command along its main path by playing a script of lines through Scene.play, then
 * checks the text printed after a given line with has, or parses it with a regex where the values
 * vary from run to run. Some scripts mix in steps such as tick, screen, select and useon, so that
 * a command's delayed effect or a block it needs is in place before the check.
 */
package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The mod's commands, each on its main path, typed by Dev in the stand-in game. */
class CommandJobTest {

    @Test
    void yearRollMovesTheYearAndRunsTheReel() {
        Scene s = Scene.play("/seltevan year roll", "tick", "screen", "/seltevan year get");
        // The roll line names the old year, the new year and the step count; for example 4100 →
        // 4093 (7 steps) gives from 4100, to 4093, and steps |4093 − 4100| = 7.
        Matcher roll = Pattern.compile("\\[Year] (\\d{4}) → (\\d{4}) \\((\\d+) steps\\)").matcher(s.after("/seltevan year roll"));
        assertTrue(roll.find(), s.toString());
        int from = Integer.parseInt(roll.group(1)), to = Integer.parseInt(roll.group(2));
        assertEquals(Math.abs(to - from), Integer.parseInt(roll.group(3)));
        // The get command must report the same pair the roll printed, and the reel screen must
        // show from → to with the closing title.
        s.has("/seltevan year get", "[Year] " + to + " (was " + from + ")")
                .has("screen", "screen YearReelScreen", from + " → " + to, "T H E   S T O R M   H A S   P A S S E D");
    }

    @Test
    void moneyGiveAndTakeKeepThePurse() {
        // Giving 50 and then taking 20 leaves 50 − 20 = 30c; the give line already reports the
        // running total of 50c.
        Scene.play("/seltevan money give 50", "/seltevan money take 20", "/seltevan money get")
                .has("/seltevan money give 50", "+50c to Dev (now 50c)")
                .has("/seltevan money get", "[Money] Dev has 30c");
    }

    @Test
    void auraOnActivatesTheAuraAndColorRecolorsIt() {
        Scene.play("/seltevan aura on", "/seltevan aura color red")
                .has("/seltevan aura on", "Aura activated.", "[Arcanist] Aura on for Dev")
                .has("/seltevan aura color red", "Aura color set to Crimson Aura for Dev");
    }

    @Test
    void affinityAddRaisesTheBond() {
        Scene.play("/seltevan affinity vertin add 5", "/seltevan affinity vertin get")
                .has("/seltevan affinity vertin get", "[Affinity] vertin = 5");
    }

    @Test
    void passiveSelectsAnEarnedBond() {
        // A bond of 400 makes vertin_400 selectable, and the list then shows it in the single
        // slot.
        Scene.play("/seltevan affinity vertin set 400", "/seltevan passive vertin_400", "/seltevan passive list")
                .has("/seltevan passive vertin_400", "[Passive] Selected vertin_400")
                .has("/seltevan passive list", "Slots 1/1 - Selected: vertin_400");
    }

    @Test
    void buddyOwnSelectsTheAppleAndInfoShowsItsLevel() {
        Scene.play("/seltevan buddy own", "/seltevan buddy info")
                .has("/seltevan buddy own", "[Buddy] Apple owned + selected.")
                .has("/seltevan buddy info", "Lv 1/10", "Upgrade cost:");
    }

    @Test
    void boardShowListsThisYearsPostings() {
        Scene s = Scene.play("/seltevan board show");
        // The header gives the year and how many postings there are; the count must not be zero
        // and must equal the number of bullet rows.
        Matcher head = Pattern.compile("\\[Board] year (\\d{4}), (\\d+) postings").matcher(s.after("/seltevan board show"));
        assertTrue(head.find(), s.toString());
        int postings = Integer.parseInt(head.group(2));
        assertNotEquals(0, postings, s.toString());
        // Each row is a bullet, a word, a token, progress 0/n and a price in c; (?m) lets ^ and $
        // match at every line, so each posting is counted once.
        Matcher row = Pattern.compile("(?m)^ +• \\w+ \\S+ 0/\\d+ \\d+c$").matcher(s.after("/seltevan board show"));
        int rows = 0;
        while (row.find()) rows++;
        assertEquals(postings, rows, s.toString());
    }

    @Test
    void depthEnterTakesDevIntoTheDepthOfMyth() {
        // enter only reports the move as queued, so ticks pass before status shows Dev inside at
        // depth 10m with the overworld as return point.
        Scene.play("/seltevan depth enter", "tick 5", "/seltevan depth status")
                .has("/seltevan depth enter", "Queued")
                .has("/seltevan depth status", "In the Depth: true, depth 10m", "Return point: minecraft:overworld");
    }

    @Test
    void fateResetLetsDevTakeTheRite() {
        Scene.play("/seltevan fate reset", "/seltevan fate get")
                .has("/seltevan fate reset", "Rite reset for Dev.")
                .has("/seltevan fate get", "Dev can take the rite.");
    }

    @Test
    void manusRaidStartsOnTheDoveDuringTheStorm() {
        // The dove must be placed and the weather set to storm before the raid starts; two ticks
        // later the first of three waves is announced.
        Scene.play("/give Dev seltevan:protection_dove", "select 2", "useon 3 63 3", "/weather storm",
                        "/seltevan manus raid start", "tick 2", "/seltevan manus raid status")
                .has("useon 3 63 3", "The Dove settles.")
                .has("/seltevan manus raid start", "[Manus] A raid has begun.")
                .has("tick 2", "Wave 1 of 3")
                .has("/seltevan manus raid status", "Raid on the Dove", "wave 1 of 3");
    }

    @Test
    void outfitReportsTheVertinSet() {
        Scene.play("/seltevan outfit")
                .has("/seltevan outfit", "Dev — Vertin outfit", "partial", "set mana: none");
    }

    @Test
    void guidingArriveRaisesTheGuidingOne() {
        // Twenty ticks pass before the entity list is read, and she shows there at her full 800
        // health.
        Scene.play("/seltevan guiding arrive", "tick 20", "entities")
                .has("/seltevan guiding arrive", "She rises where you stand")
                .has("entities", "seltevan:guiding_ones_creation", "health 800.0/800.0");
    }
}
