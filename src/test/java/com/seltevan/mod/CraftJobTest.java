package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Suitcase Tablet's storage and crafting on the island, with the mod's shipped recipes.
 * Slots after the gives: 1 computer, 2 master card, 3 tablet, 4 chest, 5 crafting table, 6 book,
 * 7 Hofmann Knot. In the terminal menu the hotbar is slots 27-35 (book 33, knot 34); at the
 * 427x240 gui size the tablet is drawn at 0.866 scale, so clickat takes the scaled points:
 * craft rail 318 62, the Crafting row 67 44, wells 33 104 and 49 104, CRAFT 67 164, first grid cell 132 62.
 */
class CraftJobTest {

    /** Onto the island through the Pocket Suitcase, then a Computer Suitcase, an installed tablet, a chest and a table, both linked. */
    private static Scene island(String... then) {
        List<String> lines = new ArrayList<>(List.of("select 1", "sneak", "useon 2 64 0", "useon 2 64 0", "sneak", "useon 2 64 0",
                "/give Dev seltevan:computer_suitcase", "/give Dev seltevan:suitcase_master_card",
                "/give Dev seltevan:suitcase_tablet", "/give Dev minecraft:chest", "/give Dev minecraft:crafting_table",
                "/give Dev minecraft:book", "/give Dev seltevan:hofmann_knot",
                "select 1", "useon 72 170 57", "select 2", "useon 72 170 57", "select 3", "useon 72 170 57", "tick 12000",
                "select 4", "useon 73 170 57", "select 5", "useon 74 170 57",
                "select 3", "sneak", "useon 73 170 57", "useon 74 170 57", "sneak"));
        lines.addAll(List.of(then));
        return Scene.play(lines.toArray(String[]::new));
    }

    @Test
    void aChestOnTheIslandIsLinkedWithASneakUseOfTheTablet() {
        Scene s = island();
        assertTrue(s.after("useon 73 170 57", 1).contains("[Tablet] Linked box (1/50)"), s.toString());
        assertTrue(s.after("useon 74 170 57", 1).contains("[Tablet] Linked station - Craft: Crafting"), s.toString());
    }

    @Test
    void theTerminalListsTheChestsItemsAndHandsOneOut() {
        // Shift-clicks move the book (33) and the knot (34) into the chest, giving 2 types and 2
        // items. Taking the first grid cell into slot 35 leaves 1 and 1.
        Scene s = island("use", "click 33 shift", "click 34 shift", "screen", "clickat 132 62", "click 35", "inv", "screen")
                .has("screen", "2 types  2 items")
                .has("inv", "8: 1 x ");
        assertTrue(s.after("screen", 1).contains("1 types  1 items"), s.toString());
    }

    @Test
    void theCraftPanelMakesATomeFromTheLinkedChest() {
        // Each ingredient is picked up from its hotbar slot, dropped on a well, and the rest put
        // back. Both are then shift-clicked into the chest, so CRAFT draws from linked storage.
        island("use", "clickat 318 62", "clickat 67 44",
                        "click 33", "clickat 33 104", "click 33", "click 34", "clickat 49 104", "click 34",
                        "click 33 shift", "click 34 shift", "clickat 67 164", "clickat 132 62", "click 35", "inv")
                .has("clickat 67 164", "[Tablet] Crafted 1x")
                .has("inv", "8: 1 x seltevan:tome_of_the_eon");
    }

    @Test
    void theTomesOwnPageShowsItsRecipe() {
        // This runs without island(), so the page's recipe text cannot depend on any linked chest.
        Scene.play("select 0", "use", "screen")
                .has("screen", "Crafting", "One recipe.")
                .lacks("screen", "Cannot be crafted.");
    }
}
