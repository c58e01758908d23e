package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client follows the server: its player's id, its level, blocks and entity copies, boss bars, packets in order. */
class ClientJobTest {

    /** Sets the suitcase down in the air, opens its lid and steps in: Dev crosses to the island. */
    private static final List<String> CROSS = List.of("select 1", "sneak", "useon 5 66 5", "select 5", "useon 5 66 5",
            "sneak", "tick", "useon 5 66 5");

    /**
     * CROSS is an immutable List.of, so it is copied before the extra lines are added.
     */
    private static Scene play(List<String> first, String... then) {
        List<String> lines = new ArrayList<>(first);
        Collections.addAll(lines, then);
        return Scene.play(lines.toArray(String[]::new));
    }

    @Test
    void theAuraOverlayShowsOnceTheAuraIsOn() {
        // The tick lets the command's state reach the client before the hud is read.
        Scene.play("/seltevan aura on", "tick", "hud").has("hud", "seltevan:arcanist_aura");
    }

    @Test
    void theDepthBadgeShowsInTheDepthOfMyth() {
        Scene.play("/seltevan depth enter", "tick 5", "hud").has("hud", "| Depth 10");
    }

    @Test
    void crossingToTheIslandFlashes() {
        play(CROSS, "tick 3", "hud").has("hud", "seltevan:dimension_flash");
    }

    @Test
    void theBroomTakesFlightAndShowsItsInstruments() {
        Scene.play("/give Dev seltevan:broom_jet", "select 2", "useon 1 63 1", "interact 3", "key broom_mode", "tick", "hud")
                .has("key broom_mode", "Flight — thrust and drag")
                .has("hud", "FLT", "THR 0", "seltevan:broom_instruments");
    }

    @Test
    void theAppleBuddyShowsItsInfo() {
        Scene.play("/summon seltevan:apple_buddy 2 64 2", "interact 3", "screen").has("screen", "BuddyInfoScreen", "MR. APPLE");
    }

    @Test
    void aSneakClickOnDevsCritterShowsItsDetails() {
        List<String> lines = new ArrayList<>(List.of("/gamemode creative", "/summon seltevan:carbunclew 2 64 2",
                "/give Dev seltevan:critter_can", "select 2"));
        lines.addAll(Collections.nCopies(100, "interact 3")); // each try bonds at 10 %
        // Dev must own the critter before the sneak click. At 10 % a try, all 100 tries fail with
        // chance 0.9^100, about 0.003 %.
        play(lines, "select 5", "sneak", "interact 3", "screen")
                .has("screen", "CritterDetailScreen", "CARBUNCLEW", "Health", "Attack", "Growth");
    }

    @Test
    void theNpcAnchorScreenShowsTheNpcJustBound() {
        Scene s = Scene.play("/give Dev seltevan:npc_anchor", "select 2", "useon 3 66 3", "useon 3 66 3", "press DRUVIS", "screen");
        // Group 1 captures the DRUVIS row's second coordinate, and \1 requires the selected row to
        // show the same value.
        assertTrue(s.after("screen").matches("(?s).*DRUVIS  @ \\d+,(\\d+) .*\n  \\| selected  @ \\d+,\\1 .*"), s.toString());
    }

    @Test
    void theCallingBellShowsHowFarTheIslandersAre() {
        play(CROSS, "tick 40", "/give Dev seltevan:calling_bell", "select 1", "useon 72 172 57", "useon 72 172 57", "screen")
                .has("screen", "CallingBellScreen", "m  @", "VERTIN"); // Vertin arrives near Dev, then strolls
    }

    @Test
    void theGrayQuotesOnceWorn() {
        Scene.play("/give Dev seltevan:the_gray", "select 2", "use", "tick 40", "hud").has("hud", "seltevan:gray_quote");
    }

    @Test
    void aManusRaidShowsItsBossBar() {
        Scene.play("/give Dev seltevan:protection_dove", "select 2", "useon 3 63 3", "/weather storm",
                "/seltevan manus raid start", "tick 40", "hud").has("hud", "Manus Raid", "minecraft:boss_event_progress");
    }

    @Test
    void msNewBabelShowsHerLodgeAtOnce() {
        Scene.play("/summon seltevan:newbabel 2 64 2", "interact 3", "press MS. NEWBABEL", "press Visit the Critter Lodge", "screen")
                .has("screen", "NewbabelScreen", "Rooms 0 / 20")
                .lacks("screen", "One moment");
    }

    @Test
    void herEmptyLodgePageTakesTheWheelAndAClick() {
        // the wheel turned up over "Beside me" while no critter is near, then a click on its first row
        Scene.play("/summon seltevan:newbabel 2 64 2", "interact 3", "press MS. NEWBABEL", "press Visit the Critter Lodge",
                        "clickat 100 85", "scroll 1", "clickat 101 85")
                .lacks("clickat 101 85", "error");
    }

    @Test
    void theGrayKeepsItsCraftingQuoteForACraftingTable() {
        // the crafting quote comes after 600 ticks in a crafting table's menu; with no menu open it never comes
        Scene.play("/give Dev seltevan:the_gray", "select 2", "use", "tick 620", "hud").lacks("hud", "royal weddings");
    }
}
