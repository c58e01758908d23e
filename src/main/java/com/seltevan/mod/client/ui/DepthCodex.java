/*
 * Holds the fixed text and icons of the codex section about the Depth, and turns a chosen entry
 * into the display model the codex screen draws. Entries are Page records kept in two arrays:
 * GUIDE for topics and ZONES for depth bands. detail converts one Page into a CodexContent.Detail
 * by building summary chips and cards and resolving each item icon. Icons are Suppliers, so a
 * registry item is looked up only when a page is turned into a detail or items() is called, not
 * when the class loads. For zone pages, detail also appends a chip that checks the client's synced
 * depth against the matching ZONE_RANGE row, so ZONES and ZONE_RANGE must stay index-aligned.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.client.data.DepthClientState;
import com.seltevan.mod.item.ModItems;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DepthCodex {

    static final String TAB = "The Depth";

    /**
     * Only static members are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private DepthCodex() {
    }

    /**
     * One codex entry. row is the short list label, title and caption head the detail view, and
     * stats become summary chips. Each cards row becomes a card: its first string is the heading
     * and the rest are its lines. cardIcons is read at the same index as cards, so it needs at
     * least as many entries; every page here has four of each. When open is false the page is
     * sealed, and its chips after the first are dimmed.
     */
    record Page(String row, String title, String caption,
                Supplier<Item> icon, boolean open, String[] stats,
                String[][] cards,
                Supplier<Item>[] cardIcons) {
    }

    /**
     * Returns a new array on each call, and the three mod items are resolved at call time.
     */
    static Item[] items() {
        return new Item[]{ModItems.MYTH_MURAL.get(), ModItems.MURAL_FRAGMENT.get(),
                ModItems.RISING_RAINDROP.get()};
    }

    static final String[] GROUPS = {"The Depth of Myth", "Items", "Zones"};

    /**
     * Wraps varargs into a typed Supplier<Item>[] so the page literals can build a generic array,
     * which Java cannot create directly with new. The array is only returned and is never written
     * through a wider type.
     */
    @SafeVarargs
    private static Supplier<Item>[] icons(Supplier<Item>... s) {
        return s;
    }

    /**
     * Shared icons reused across pages. Each get() reads its registry entry only when a detail is
     * built.
     */
    private static final Supplier<Item> MURAL =
            () -> ModItems.MYTH_MURAL.get();
    private static final Supplier<Item> FRAGMENT =
            () -> ModItems.MURAL_FRAGMENT.get();
    private static final Supplier<Item> RAINDROP =
            () -> ModItems.RISING_RAINDROP.get();
    private static final Supplier<Item> TOME =
            () -> ModItems.TOME_OF_THE_EON.get();
    /**
     * Marks locked or unknown content, both in card icons and as the icon of every sealed zone
     * page.
     */
    private static final Supplier<Item> SEALED = () -> Items.f_42127_;

    /**
     * Topic pages in display order. All are open, and each has two summary stats and four cards
     * paired with four icons.
     */
    static final Page[] GUIDE = {
            new Page("What It Is", "The Depth of Myth", "The sea of the unconscious",
                    MURAL, true, new String[]{"Zone 1 of 5", "Euphotic open"},
                    new String[][]{
                            {"The Record", "The sea of humanity's collective unconscious.",
                                    "§8Professor Roseau called it the Archive of Imagery.",
                                    "§8A record says the Storm made it reachable."},
                            {"What You Find", "Dry land, drowned: meadows, towns and ruins.",
                                    "Every one of them empty of people.",
                                    "§8Its chests keep the Depth's own treasure."},
                            {"How Deep", "Five zones of ten 10m steps, then the Whirl.",
                                    "§8Only the Euphotic zone is charted so far.",
                                    "§8The Zones list below shows them all."},
                            {"Its Laws", "Always noon. Nothing floats and nothing swims.",
                                    "§8You walk the sea floor as if it were land."}},
                    icons(TOME, () -> Items.f_42276_, SEALED, () -> Items.f_42524_)),
            new Page("Entering", "Entering", "Walk into the mural", MURAL, true,
                    new String[]{"Arrive 10m", "Mural"},
                    new String[][]{
                            {"The Way In", "Hang a Myth Mural and walk into it.",
                                    "You arrive at 10m, on the sea floor below", "where you stood."},
                            {"The Mural", "It hangs like a painting: 24 wide, 10 tall.",
                                    "§8It needs a clear, flat wall that size.",
                                    "§8Craft: 8 Paintings around a French Blue.",
                                    "§8Or buy one from Vertin: 20 Storm Fragments."},
                            {"Why a Mural", "Muriel painted memories drawn from the Depths.",
                                    "§8Walking in goes the other way."},
                            {"Every Dive", "Each dive starts again at 10m.",
                                    "§8The sea does not remember how deep you went."}},
                    icons(MURAL, () -> Items.f_42487_,
                            () -> ModItems.FRENCH_BLUE.get(), TOME)),
            new Page("Sinking Deeper", "Sinking Deeper", "Spend fragments, go down",
                    FRAGMENT, true, new String[]{"10m a step", "2-6 fragments"},
                    new String[][]{
                            {"Mural Fragments", "Use them in the Depth to sink 10m.",
                                    "§8Fragments anywhere in your pack count.",
                                    "§8Vertin sells 3 for 4 Storm Fragments."},
                            {"The Cost", "2 fragments from 10m, rising to 6 by 90m.",
                                    "§8A server may set its own prices."},
                            {"Where You Land", "Each step carries you far to one side:",
                                    "a new place, with its own unopened chests.",
                                    "§8The fog closes in and darkens as you go."},
                            {"The Floor", "At 100m the current holds you.",
                                    "§8Nothing deeper answers yet."}},
                    icons(FRAGMENT, FRAGMENT, () -> Items.f_42009_, SEALED)),
            new Page("Leaving", "Leaving", "The last raindrop to rise", RAINDROP, true,
                    new String[]{"Raindrop", "or dying"},
                    new String[][]{
                            {"Rising Raindrop", "Use it in the Depth to rise to your mural.",
                                    "§8'The last raindrop to rise.'"},
                            {"Getting One", "Craft: Glass Bottle, Feather and Lapis Lazuli.",
                                    "§8Also dropped in the Depth, and found in its chests.",
                                    "§8Vertin sells one for 2 Storm Fragments."},
                            {"Bring One", "There is no door out of the Depth.",
                                    "§8Carry a Raindrop before you go in."},
                            {"Your Mural", "You come out in front of the mural you entered,",
                                    "facing away from it.",
                                    "§8Every diver has their own way home."}},
                    icons(RAINDROP, () -> Items.f_42590_, SEALED, MURAL)),
            new Page("Dying There", "Dying There", "Returned from the Depths", () -> Items.f_42747_, true,
                    new String[]{"Items kept", "-10m record"},
                    new String[][]{
                            {"Returned", "Only one who dies in the Depths",
                                    "may be returned from it."},
                            {"What You Keep", "Every item, worn curios too, and your XP.",
                                    "§8Nothing is left on the sea floor."},
                            {"What It Costs", "Your deepest record falls by 10m."},
                            {"Where You Wake", "In front of your mural.",
                                    "§8The same place a Raindrop takes you."}},
                    icons(() -> Items.f_42747_, () -> Items.f_42009_, TOME, MURAL)),
            new Page("Myth Manifested", "Myth Manifested", "What walks the Depth", () -> Items.f_42681_, true,
                    new String[]{"Hostile", "Scale with depth"},
                    new String[][]{
                            {"What They Are", "Every hostile here is Myth manifested.",
                                    "§8Zombies, skeletons, spiders and creepers,",
                                    "§8each trailing a faint glow."},
                            {"Deeper, Worse", "At 10m they are rare and slow to notice you.",
                                    "By 100m they are frequent, twice as strong,",
                                    "faster, and see you from further off."},
                            {"Drops", "Mural Fragments often; Rising Raindrops rarely.",
                                    "§8Only when you took part in the kill."},
                            {"Where They Gather", "They take shape around divers, nowhere else.",
                                    "§8A dungeon's spawner wakes them manifested too."}},
                    icons(() -> Items.f_42681_, () -> Items.f_42678_,
                            FRAGMENT, () -> Items.f_42007_)),
            new Page("Its Chests", "Its Chests", "What the Depth keeps", () -> Items.f_42009_, true,
                    new String[]{"Better deeper", "Mod treasure"},
                    new String[][]{
                            {"What They Hold", "Mural Fragments in every chest.",
                                    "§8Storm Fragments, Rising Raindrops, sealed",
                                    "§8parcels and, deeper, French Blue."},
                            {"Deeper, Better", "Three bands: from 10m, 40m and 70m.",
                                    "§8Each holds more, and more of the rare finds.",
                                    "§8Parcels: 8% near the top, 20% by 70m."},
                            {"Small Things", "Books, enchanted books, nuggets, paper, ink.",
                                    "§8Deeper: lapis, amethyst, emeralds, bottles",
                                    "§8o' enchanting and stronger enchantments."},
                            {"Yours to Open", "A chest fills when it is first opened,",
                                    "by how deep its opener stands.",
                                    "§8Each step down lands among unopened ones."}},
                    icons(() -> Items.f_42009_, () -> ModItems.UNCLAIMED_PARCEL.get(),
                            () -> Items.f_42690_, FRAGMENT)),
            new Page("Its Laws", "Its Laws", "How the Depth behaves", () -> Items.f_42524_, true,
                    new String[]{"Always noon", "No swimming"},
                    new String[][]{
                            {"Time", "It is always noon in the Depth.",
                                    "§8No rain falls here."},
                            {"Water", "You walk, you do not swim, you do not drown.",
                                    "§8Dropped items and XP sink to the floor.",
                                    "§8Arrows fly as they would in air."},
                            {"Not an Ocean", "Dry land under water, not a sea.",
                                    "§8No kelp, no shipwrecks, no sandy floors."},
                            {"Nothing Lives", "No animals, no villagers.",
                                    "§8Only the manifested walk here."}},
                    icons(() -> Items.f_42524_, () -> Items.f_42447_,
                            () -> Items.f_42276_, () -> Items.f_42500_)),
    };

    /**
     * Inclusive depth bounds in metres for each zone, indexed like ZONES. youAreHere reads row
     * zoneIndex, so both arrays have six entries and must change together.
     */
    static final int[][] ZONE_RANGE = {
            {10, 100}, {110, 200}, {210, 300}, {310, 400}, {410, 500}, {500, 1000},
    };

    /**
     * Only the first band is written out in full and left open. The other five are built by
     * sealed(), which gives them the same four-card layout with generic text.
     */
    static final Page[] ZONES = {
            new Page("Euphotic  10-100m", "The Euphotic Zone", "10 to 100m", MURAL, true,
                    new String[]{"10-100m", "Open"},
                    new String[][]{
                            {"The Sunlit Layer", "A faint light diffuses through the water.",
                                    "§8Pale teal, and very quiet."},
                            {"Charted", "Open: reached through the Myth Mural.",
                                    "§8Every dive begins here."},
                            {"What Waits", "Drowned meadows and empty towns.",
                                    "§8The manifested are few near the top, and more",
                                    "§8and stronger toward 100m. So are its chests."},
                            {"The Floor", "100m. The way on is not open yet."}},
                    icons(() -> Items.f_42206_, MURAL, () -> Items.f_42681_, SEALED)),
            sealed("Mesophotic  110-200m", "The Mesophotic Zone", "110 to 200m",
                    "Twilight water. The colours go first."),
            sealed("Bathyal  210-300m", "The Bathyal Zone", "210 to 300m",
                    "Where no sunlight reaches at all."),
            sealed("Abyssal  310-400m", "The Abyssal Zone", "310 to 400m",
                    "The cold floor of the unconscious."),
            sealed("Hadal  410-500m", "The Hadal Zone", "410 to 500m",
                    "The trenches. The lightless layer."),
            sealed("Wailing Whirl  500m+", "The Wailing Whirl", "500 to 1000m",
                    "A vortex beneath every zone, where the deep is fought through, not walked."),
    };

    /**
     * Builds a locked zone page from its list label, title, range caption and one line of lore.
     * The range serves three places: it is the caption, it becomes the first chip, and it closes
     * the last card. For example, "110 to 200m" becomes the chip "110-200m" and the card line "110
     * to 200m.".
     */
    private static Page sealed(String row, String title, String range, String firstLine) {
        return new Page(row, title, range, SEALED, false, new String[]{range.replace(" to ", "-"), "Sealed"},
                new String[][]{
                        {"Known", firstLine},
                        {"Sealed", "Not yet charted.", "§8The current at 100m holds every diver back."},
                        {"What Waits", "Unknown.", "§8Its manifested have not yet taken shape."},
                        {"Depth", range + "."}},
                icons(TOME, SEALED, SEALED, TOME));
    }

    /**
     * zoneIndex is negative for GUIDE pages, which then get only their own stats; a ZONES index
     * adds one location chip. The page icon and all card icons are resolved here, so ModItems must
     * be ready whenever this runs.
     */
    static CodexContent.Detail detail(Page p, int zoneIndex) {
        // Example: the Euphotic page has two stats, so with zoneIndex 0 the array has three slots,
        // and the last slot is left for youAreHere.
        CodexContent.Stat[] stats = new CodexContent.Stat[p.stats().length + (zoneIndex >= 0 ? 1 : 0)];
        for (int i = 0; i < p.stats().length; i++) {
            // The first chip always takes the open colour. Later chips keep it only on an open
            // page, so a sealed zone shows its range chip in the open colour and "Sealed" dimmed.
            int colour = i == 0 ? 0xFFC9A24A : p.open() ? 0xFFC9A24A : 0xFF7C6849;
            stats[i] = new CodexContent.Stat(ItemStack.f_41583_, p.stats()[i], colour);
        }
        // The location chip is written last so it always follows the page's own stats.
        if (zoneIndex >= 0) {
            stats[stats.length - 1] = youAreHere(zoneIndex);
        }
        CodexContent.Card[] cards = new CodexContent.Card[p.cards().length];
        for (int i = 0; i < cards.length; i++) {
            String[] c = p.cards()[i];
            // A card's text lines are every string after its heading. A card with only a heading
            // gets an empty line array, but an empty row would make this size negative and throw.
            String[] lines = new String[c.length - 1];
            System.arraycopy(c, 1, lines, 0, lines.length);
            // Icon i is paired with card i, and its Supplier is resolved here.
            cards[i] = new CodexContent.Card(c[0], new ItemStack(p.cardIcons()[i].get()), lines);
        }
        // Arguments by position: title, resolved page icon, null, caption, the "Summary" label,
        // the chips built above, an empty label with an empty Stat array, then the cards.
        return new CodexContent.Detail(p.title(),
                new ItemStack(p.icon().get()), null, p.caption(),
                "Summary", stats, "", new CodexContent.Stat[0], cards);
    }

    /**
     * Builds the location chip for one zone from the depth that DepthClientState holds on the
     * client.
     */
    private static CodexContent.Stat youAreHere(int zone) {
        int depth = DepthClientState.get();
        int[] r = ZONE_RANGE[zone];
        // Both bounds are inclusive. At 110m, zone 1 ({110, 200}) shows "You: 110m". At 105m no
        // row matches, so every zone shows "Not here".
        boolean here = depth >= r[0] && depth <= r[1];
        // The colour follows the same rule: the open colour when the player is in this zone, the
        // dim one otherwise.
        return new CodexContent.Stat(ItemStack.f_41583_,
                here ? "You: " + depth + "m" : "Not here", here ? 0xFFC9A24A : 0xFF7C6849);
    }

}
