/*
 * Static text and icon data for the Storm codex: two group names, plus two arrays of
 * DepthCodex.Page built once when the class initialises. Each page gets three heading strings, an
 * icon supplier, a boolean flag, two short tag strings, rows of text and an icon array from
 * icons(). Item icons are wrapped in suppliers, so ModItems entries and vanilla Items fields are
 * read only when a supplier is called, not when these arrays are built. Nothing here draws or
 * reads input; the arrays are handed as-is to whatever renders DepthCodex pages.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.item.ModItems;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Codex pages for the Storm. */
final class StormCodex {

    /**
     * Private and empty so the class is never instantiated; it is only a holder for the static
     * arrays below.
     */
    private StormCodex() {}

    /**
     * The two group labels, in display order; GUIDE and LEAVES are the two page arrays that sit
     * beside them.
     */
    static final String[] GROUPS = {"The Storm", "What It Leaves"};

    @SafeVarargs
    private static Supplier<Item>[] icons(Supplier<Item>... suppliers) { return suppliers; }

    /**
     * Shared suppliers for mod items used in more than one place. FRAGMENT, for instance, is the
     * main icon of the first GUIDE page, appears in that page's icon list, and is both main icon
     * and first listed icon of the first LEAVES page. Naming them once keeps those uses pointing
     * at the same lookup.
     */
    private static final Supplier<Item> FRAGMENT = () -> ModItems.STORM_FRAGMENT.get();
    /**
     * Main icon of the warning page, and the last icon listed on the first page.
     */
    private static final Supplier<Item> ALMANAC  = () -> ModItems.STORM_ALMANAC.get();
    /**
     * Main icon of the shelter page, and the closing icon of the Storm Syndrome page's list.
     */
    private static final Supplier<Item> UMBRELLA = () -> ModItems.EQUILIBRIUM_UMBRELLA.get();
    private static final Supplier<Item> KNOT     = () -> ModItems.HOFMANN_KNOT.get();
    /**
     * Listed on the shelter page and again as the last icon of the page about what the Storm
     * unmakes.
     */
    private static final Supplier<Item> DOVE     = () -> ModItems.PROTECTION_DOVE.get();
    /**
     * Used only once, as the last icon of the final GUIDE page.
     */
    private static final Supplier<Item> TOME     = () -> ModItems.TOME_OF_THE_EON.get();
    /**
     * Main icon and first listed icon of the raid page.
     */
    private static final Supplier<Item> LANTERN  = () -> ModItems.MANUS_LANTERN.get();

    /**
     * Eight pages, each with the flag set to true, two tag strings, four text rows and four icons.
     * Every row is four strings: a heading, then three lines of body text. The third body line
     * starts with §8, Minecraft's formatting code for dark gray, which sets it off as a footnote.
     * A row with fewer than four strings would change that layout, so new rows should keep the
     * same shape. Icons come from the shared suppliers above, from inline lambdas over vanilla
     * Items fields, or from inline ModItems lookups such as the portal and quest board items.
     */
    static final DepthCodex.Page[] GUIDE = {
            new DepthCodex.Page("What It Is", "The Storm", "The world, rewritten",
                    FRAGMENT, true, new String[] {"3 min", "3 phases"}, new String[][] {
                {"The Storm", "Not weather: the world being rewritten.",
                        "It unmakes what it catches out in it,", "§8and when it passes, the year has changed."},
                {"How Often", "A chance each day, 4% by default -",
                        "more with Vertin on the island.", "§8An operator can also call one."},
                {"Where", "The Overworld. The Suitcase's island sees",
                        "the same sky and takes none of it.", "§8Leaving the Overworld is shelter."},
                {"Knowing It Is Coming", "The Storm Almanac shows the chance and",
                        "the wait; a Nixie clock counts the warning", "§8down in the top left of your screen."},
            }, icons(FRAGMENT, () -> Items.f_42524_, () -> Items.f_42276_, ALMANAC)),

            new DepthCodex.Page("The Warning", "The Warning", "It arrives by degrees",
                    ALMANAC, true, new String[] {"Countdown", "Reverse rain"}, new String[][] {
                {"The Approach", "A thin rain rising, a little haze, the",
                        "colour just off. Easy to miss.", "§8The countdown says how long is left."},
                {"The Landing", "All the rain round you leaves the ground",
                        "at once, and the Storm is overhead.", "§8Nothing switches on in a single frame."},
                {"The Arrival Strike", "Anyone caught out without shelter as it",
                        "lands goes straight into the second stage", "§8of Storm Syndrome, with 30 seconds left."},
                {"Its Music", "The Storm's own track plays for as long",
                        "as it lasts, on the Storm's own second.", "§8Needs the Reverse Eon Soundtrack."},
            }, icons(ALMANAC, () -> Items.f_42447_, () -> Items.f_151041_, () -> Items.f_42752_)),

            new DepthCodex.Page("Its Three Phases", "Its Three Phases", "Inevitable, and wrong",
                    () -> Items.f_42524_, true, new String[] {"1:00 each", "Worse each time"}, new String[][] {
                {"Phase 1", "Rain that climbs; the colour drains; the",
                        "clouds slow, stop and drift the wrong way.", "§8Dust and leaves lift off the ground."},
                {"Phase 2", "Light moves in the far clouds; mist lifts",
                        "off the world; the Storm's monsters come.", "§8The ghosts of blocks rise in groups."},
                {"Phase 3", "The ground comes apart in flakes, the air",
                        "bends, and buildings are torn open.", "§8The Manus may come for a Dove."},
                {"Its Ghostly Debris", "Blocks lift and drift up, and come back",
                        "after the Storm. The Dove's ground stays.", "§8Explosions and broken blocks flow away up."},
            }, icons(() -> Items.f_42524_, () -> Items.f_42714_, () -> Items.f_41832_, () -> Items.f_42402_)),

            new DepthCodex.Page("Storm Syndrome", "Storm Syndrome", "A clock, not damage",
                    () -> Items.f_42524_, true, new String[] {"60 seconds", "2 stages"}, new String[][] {
                {"The Clock", "Stand in the Storm without shelter and a",
                        "minute starts. When it runs out, you die -", "§8at once, whatever your health."},
                {"Your Health", "Nothing takes health. Your maximum wears",
                        "away instead: a quarter in the first half,", "§8three quarters by the end. Never the last."},
                {"What You Suffer", "The hotbar shakes and dissolves, tooltips",
                        "scramble, the screen tears, you see double,", "§8your ears ring. The year's digits go wrong."},
                {"Getting Out", "Reach shelter, leave the Overworld or",
                        "outlast the Storm: the clock stops and your", "§8old maximum health is back at once."},
            }, icons(() -> Items.f_42524_, () -> Items.f_42436_, () -> Items.f_42591_, UMBRELLA)),

            new DepthCodex.Page("Shelter", "Shelter", "What holds it off",
                    UMBRELLA, true, new String[] {"Umbrella", "Knot - Dove"}, new String[][] {
                {"Equilibrium Umbrella", "Held in either hand, it holds the Storm off.",
                        "It lights the ground round you, and wears:", "§8900 points, mended with Phantom Membrane."},
                {"Hofmann Knot", "Used during the Storm, it is spent at once",
                        "and a ring of balance shields you until", "§8the Storm passes. Holding it does nothing."},
                {"Protection Dove", "It shelters the ground itself: stand where",
                        "a Dove watches and the Storm cannot reach.", "§8Its chunk is not unmade either."},
                {"Anywhere Else", "The Suitcase's island and every other",
                        "dimension are out of the Storm's reach.", "§8The Suitcase Passage spell gets you there."},
            }, icons(UMBRELLA, KNOT, DOVE,
                    () -> ModItems.DIMENSION_PORTAL_ITEM.get())),

            new DepthCodex.Page("What It Unmakes", "What It Unmakes", "And gives back",
                    () -> Items.f_42681_, true, new String[] {"Every mob", "Returned after"}, new String[][] {
                {"Every Creature", "Every mob caught out in it, from any mod,",
                        "is torn apart - each in its own time.", "§8From 20 seconds to a minute and a half."},
                {"Given Back", "When the Storm has passed each is put back",
                        "where it stood, whole, with all it carried.", "§8So it drops nothing when it goes."},
                {"Nothing New", "Nothing spawns while it runs - only the",
                        "Manus and the Storm's own monsters.", "§8Eggs, commands and dispensers still work."},
                {"Spared", "Anything under a Dove, the islanders,",
                        "the Storm's own creatures and the bosses.", "§8A player it kills is torn apart too."},
            }, icons(() -> Items.f_42681_, () -> Items.f_42009_, () -> Items.f_42007_, DOVE)),

            new DepthCodex.Page("Manus Raids", "Manus Raids", "They come for a Dove",
                    LANTERN, true, new String[] {"35% at phase 3", "Hold 6:00"}, new String[][] {
                {"When", "As phase 3 begins, the Manus may come for",
                        "a Dove a player is sheltering under.", "§8A 35% chance by default."},
                {"The Fight", "A bar at the top: how much of the Dove's",
                        "ground each side holds. Hold it to win.", "§8They cannot take it in under 1:20."},
                {"If They Win", "The Dove is destroyed, and everything it",
                        "sheltered is open to the Storm.", "§8Its reverting ground included."},
                {"Its Music", "The raid has its own theme, darker when",
                        "the Manus hold three quarters.", "§8The Storm's track goes on underneath."},
            }, icons(LANTERN, () -> Items.f_42740_, () -> Items.f_41996_, () -> Items.f_42709_)),

            new DepthCodex.Page("After the Storm", "After the Storm", "A new year",
                    () -> Items.f_42524_, true, new String[] {"1900 - 1999", "Never the same"}, new String[][] {
                {"The Year", "When the Storm passes the year changes -",
                        "never to the same one, always 1900-1999.", "§8It rolls through Nixie tubes on screen."},
                {"What Returns", "The blocks it lifted come back; the mobs",
                        "it unmade are put back as their ground", "§8is next loaded."},
                {"The Board", "The Quest Board turns over when the year",
                        "does: new contracts, new pay.", "§8The year sits on a calendar page there."},
                {"Arcanist EXP", "Standing in the Storm earns Arcanist EXP;",
                        "sheltered earns 40%. Surviving it pays too.", "§8See The Arcanist tab."},
            }, icons(() -> Items.f_42524_, () -> Items.f_42276_,
                    () -> ModItems.QUEST_BOARD.get(), TOME)),
    };

    /**
     * Two pages. The first has two text rows and two icons, the second four rows and four icons,
     * so in every page here the icon count matches the row count. The second page's main icon and
     * all four listed icons are inline spawn-egg lookups rather than shared suppliers, because no
     * other page uses them.
     */
    static final DepthCodex.Page[] LEAVES = {
            new DepthCodex.Page("Storm Fragments", "Storm Fragments", "Crystallised residue",
                    FRAGMENT, true, new String[] {"Drops", "In the Storm"}, new String[][] {
                {"What They Are", "Crystallised residue of the Storm, and",
                        "the island's other currency.", "§8Six recipes want them; Vertin trades for them."},
                {"Where They Come From", "Mobs killed in the Storm, the Storm's own",
                        "monsters and the Manus drop them.", "§8The quest ledger counts the ones you hold."},
            }, icons(FRAGMENT, () -> Items.f_42383_)),

            new DepthCodex.Page("Storm Monsters", "Storm Monsters", "Caught and not finished",
                    () -> ModItems.STORM_SKELETON_SPAWN_EGG.get(), true, new String[] {"4 kinds", "Phase 2 on"}, new String[][] {
                {"Storm Skeleton", "A skeleton the Storm caught and did not",
                        "finish unmaking. From phase 2.", "§8Drops Storm Fragments."},
                {"Storm Zombie", "A zombie the Storm caught and did not",
                        "finish unmaking. From phase 3.", "§8Drops Storm Fragments."},
                {"Storm Spider", "A spider coming apart at the seams. Its",
                        "bite lifts you two blocks for a moment.", "§8Mind the fall, and the ledge."},
                {"Storm Creeper", "It goes off like any other and leaves the",
                        "ground whole - and throws you up.", "§8Its blast breaks no blocks."},
            }, icons(() -> ModItems.STORM_SKELETON_SPAWN_EGG.get(),
                    () -> ModItems.STORM_ZOMBIE_SPAWN_EGG.get(),
                    () -> ModItems.STORM_SPIDER_SPAWN_EGG.get(),
                    () -> ModItems.STORM_CREEPER_SPAWN_EGG.get())),
    };
}
