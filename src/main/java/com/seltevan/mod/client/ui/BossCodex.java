/*
 * Holds the Codex Bosses tab's data as static boss records and turns their pages into Codex
 * details. Each Boss bundles display name, bestiary id, entity id, open pages, sealed pages and
 * the index of its form page; met() asks BestiaryClientData whether that bestiary id has been
 * seen. Callers pick the open pages freely, but should show LOCKED in place of the sealed ones
 * until met() is true. Each chosen page goes through detail(), which builds it with DepthCodex
 * and, for the form page only, rebuilds it around a 3D entity preview. In GUIDING, formPage 2
 * points at the third sealed page, Her Form, since open holds only two.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.client.data.BestiaryClientData;
import com.seltevan.mod.item.ModItems;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Codex's Bosses tab.
 *
 * <p>Every boss has open pages (how to find and summon it) and sealed pages
 * (its skills, its phases, its form). The sealed pages are gated on
 * {@link BestiaryClientData#seen}: until the meeting happens the Codex only says
 * that they are sealed.</p>
 *
 * <p>Page content uses the shared {@link DepthCodex} shape and {@code Detail};
 * this file only decides what gets shown to whom.</p>
 */
final class BossCodex {

    /**
     * TAB is this tab's label; SEALED_ROW matches the name given to LOCKED, so a sealed sidebar
     * row and its page read the same.
     */
    static final String TAB = "Bosses";
    static final String SEALED_ROW = "? ? ?";

    private BossCodex() {}

    /**
     * One boss, described once.
     */
    record Boss(
            String name,
            String bestiaryId,
            String entityId,
            DepthCodex.Page[] open,
            DepthCodex.Page[] sealed,
            /** Index of the form page (3D preview plus summary). */
            int formPage
    ) {
        /**
         * Queries BestiaryClientData on each call rather than storing a flag in the record, so the
         * answer follows the client's bestiary state as soon as the boss is seen.
         */
        boolean met() {
            return BestiaryClientData.seen(bestiaryId);
        }
    }

    @SafeVarargs
    private static Supplier<Item>[] icons(Supplier<Item>... s) {
        // The varargs array itself is returned, so each call gives its page its own array in
        // argument order, one icon per card in the examples below.
        return s;
    }

    /**
     * The lambda defers ModItems.BLACK_SUBSTANCE.get() until an icon is drawn, so loading this
     * class never reads the item; SEALED is a supplier too so it fits the same icon slots.
     */
    private static final Supplier<Item> SUBSTANCE = () -> ModItems.BLACK_SUBSTANCE.get();
    private static final Supplier<Item> SEALED = () -> Items.f_42127_;

    // ====================================================================
    //  THE GUIDING ONE'S CREATION
    // ====================================================================
    static final Boss GUIDING = new Boss(
            "The Guiding One's Creation",
            "seltevan:guiding_ones_creation",
            "seltevan:guiding_ones_creation",
            new DepthCodex.Page[] {
                    // ---- finding her ----
                    new DepthCodex.Page("Finding Her", "Finding Her", "Her camps",
                            () -> Items.f_42522_, true,
                            new String[] { "Overworld", "Ruined camps" },
                            new String[][] {
                                    { "Her Camps",
                                            "A ruined camp of teal canopies, crates",
                                            "and dead black trees round a stage.",
                                            "§8Plains, meadows, savanna, forests, taiga." },
                                    { "The Puddle",
                                            "A small black puddle in front of the stage.",
                                            "§8It marks where she rises." },
                            },
                            icons(() -> Items.f_42522_, SUBSTANCE)),

                    // ---- summoning her ----
                    new DepthCodex.Page("Summoning Her", "Summoning Her", "Feed the puddle",
                            SUBSTANCE, true,
                            new String[] { "19 Black Substance", "At the puddle" },
                            new String[][] {
                                    { "The Offering",
                                            "Drop 19 Black Substance into the puddle.",
                                            "§8Her pool spreads for 10 seconds before she rises." },
                                    { "Black Substance",
                                            "It cannot be crafted.",
                                            "§8It comes from special events and The Storm." },
                            },
                            icons(SUBSTANCE, SUBSTANCE)),
            },
            new DepthCodex.Page[] {
                    // ---- the attacks ----
                    new DepthCodex.Page("Her Skills", "Her Skills", "What she casts",
                            () -> Items.f_42689_, true,
                            new String[] { "4 skills", "1 ultimate" },
                            new String[][] {
                                    { "Sublime Phantasm",
                                            "Starbursts round you, again and again." },
                                    { "Murmurs of Reality",
                                            "Her halo hunts you and fires from the sky." },
                                    { "The Glitch",
                                            "Lines of broken light strike the ground." },
                                    { "Descent After Vanishing",
                                            "Her ultimate: waves of light, then her ink",
                                            "pours from the sky and floods the camp." },
                            },
                            icons(() -> Items.f_42689_, () -> Items.f_42065_,
                                    () -> Items.f_42584_, () -> Items.f_42532_)),

                    // ---- how she is beaten ----
                    new DepthCodex.Page("Her Phases", "Her Phases", "Three thirds of her",
                            () -> Items.f_42524_, true,
                            new String[] { "3 phases", "Fonts heal her" },
                            new String[][] {
                                    { "The Fonts", "Pillars of her ink rise and heal her.",
                                            "§8Break them." },
                                    { "Phase 1", "Starbursts and her halo." },
                                    { "Phase 2", "More Fonts, and the Glitch." },
                                    { "Phase 3", "More Fonts, and she casts faster." },
                            },
                            icons(() -> Items.f_42695_, () -> Items.f_42524_,
                                    () -> Items.f_42524_, () -> Items.f_42524_)),

                    // ---- the form ----
                    new DepthCodex.Page("Her Form", "The Guiding One's Creation",
                            "Sixty blocks tall", SUBSTANCE, true,
                            new String[] { "Colossus", "Never moves" },
                            new String[][] {
                                    { "Her Form", "A colossus of glossy black and gold.",
                                            "§8Watch her halo." },
                            },
                            icons(SUBSTANCE)),
            },
            /* formPage */ 2);

    /**
     * The tab's list of bosses, holding GUIDING alone; a new boss needs both its constant and an
     * entry here.
     */
    static final Boss[] BOSSES = { GUIDING };

    // ====================================================================
    //  Rendering-side helpers shared by the Codex shell.
    // ====================================================================

    /** The "not met yet" page. */
    static final DepthCodex.Page LOCKED = new DepthCodex.Page("? ? ?", "Sealed", "Not yet met",
            SEALED, false,
            new String[] { "Sealed", "Not yet met" },
            new String[][] { { "Sealed", "This opens once you have met her in battle." } },
            icons(SEALED));

    /**
     * Flatten a boss page into the {@link CodexContent.Detail} the shell renders.
     * The 3D model goes on the <b>form</b> page only.
     */
    static CodexContent.Detail detail(Boss boss, DepthCodex.Page page, boolean form) {
        // The form flag comes from the caller; this method never reads boss.formPage, so the
        // caller must compare the page's index with formPage itself.
        CodexContent.Detail d = DepthCodex.detail(page, -1);
        // Open and sealed pages other than the form keep DepthCodex's detail unchanged, item
        // preview included.
        if (!form) return d;
        // The form page keeps the title, stats and cards, but uses the empty stack with the boss's
        // entity id so the preview renders the model in 3D, takes the page caption as lead text,
        // renames the stats "Summary", and clears loot to an empty title and zero stats, so
        // searchText finds no loot names here; the nine-argument constructor leaves the aura at 0.
        return new CodexContent.Detail(d.title, ItemStack.f_41583_, boss.entityId(),
                page.caption(), "Summary", d.stats, "", new CodexContent.Stat[0], d.cards);
    }
}
