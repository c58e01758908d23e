/*
 * Defines the data and page objects for the codex's spell section: five schools, each tied to a
 * forge focus item, a table of 22 spell cards, five hand-written school pages, and a page(i)
 * factory that builds one spell's DepthCodex.Page each time it is called. The school pages are
 * fixed constants. A spell page is assembled from its SPELLS entry in several steps: text is
 * looked up from keys built from the id, mana is derived with manaAt, the cooldown is formatted by
 * time, the guide text is split by wrap, and cardOf packs each card as a title followed by its
 * lines. Items are held as suppliers, so each item is fetched only when get() is called, not when
 * the constants are built.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The Codex's Spells tab: the schools and every spell the mod adds.
 */
final class SpellCodex {

    static final String TAB = "Spells";

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private SpellCodex() {}

    /** The book's chapters, in reading order. */
    static final String[] GROUPS = {"The Schools", "Ink", "Fate", "The Guiding One", "Sonetto", "Ender"};

    /** A school and the item that is its Scroll Forge focus. */
    record School(String name, Supplier<Item> focus, String focusName) {}

    /**
     * Each focus is a supplier, so the item is looked up on each get() call rather than when this
     * constant is initialised. The focusName is the phrase that page() puts into the "Its Scroll"
     * card.
     */
    static final School INK = new School("Ink", () -> ModItems.BLACK_SUBSTANCE.get(),
            "Black Substance");
    static final School FATE = new School("Fate", () -> ModItems.SOUL_HOURGLASS.get(),
            "a Soul Hourglass");
    static final School GUIDING = new School("Guiding One", () -> ModItems.GUIDING_GOLD.get(),
            "Guiding Gold");
    static final School SONETTO = new School("Sonetto", () -> ModItems.ARCANIST_SHARD.get(),
            "an Arcanist Shard");
    /**
     * Unlike the other four schools, this focus comes from the vanilla Items class rather than
     * ModItems.
     */
    static final School ENDER = new School("Ender", () -> Items.f_42584_,
            "an Ender Pearl");

    /** One spell's card: its school, levels, costs and notes. */
    record Spell(String id, School school, String rarity, int minLevel, int maxLevel, double cooldown,
            int baseMana, int manaPerLevel, int basePower, int powerPerLevel, int castTicks, String[] note) {

        /**
         * Mana grows linearly from the first level, so level 1 costs exactly baseMana. For
         * example, murmurs_of_reality at level 7 costs 250 + 15 × 6 = 340, and
         * descent_after_vanishing at level 9 costs 450 + 25 × 8 = 650.
         */
        int manaAt(int level) {
            // The level is not clamped to minLevel..maxLevel, so a level below 1 gives less than
            // baseMana.
            return baseMana + manaPerLevel * (level - 1);
        }
    }

    /**
     * Card order follows the array index that page(i) and icon(i) take. Cooldown is in seconds and
     * is formatted by time(). castTicks is in game ticks, where 0 means instant and 20 ticks make
     * one second. Note lines that start with the section-sign code carry a formatting prefix, as
     * in the school pages. The school pages state their spell counts as fixed text ("13 spells",
     * "1 spell", "4 spells", "3 spells"), so adding or removing an entry here does not update
     * them.
     */
    static final Spell[] SPELLS = {
            new Spell("ink_orb", INK, "Common", 1, 10, 1.5, 15, 2, 6, 1, 0,
                    new String[] {"The Staff of Animus throws its own Ink Orb",
                            "on left click, no scroll needed.", "\u00a78With Iron's, 12 mana a throw."}),
            new Spell("ink_volley", INK, "Uncommon", 1, 8, 6.0, 30, 4, 8, 1, 0,
                    new String[] {"Three orbs at the first level, and more",
                            "as the spell grows.", "\u00a78Each orb bursts on its own."}),
            new Spell("ink_well", INK, "Uncommon", 1, 8, 10.0, 40, 5, 8, 1, 0,
                    new String[] {"The Staff of Animus opens its own Ink Well",
                            "on a block you point at.", "\u00a78With Iron's, 60 mana a well."}),
            new Spell("lantern_light", INK, "Rare", 1, 5, 30.0, 25, 5, 12, 4, 0,
                    new String[] {"The Manus Lantern's light: nothing near",
                            "you stays invisible while it lasts.", "\u00a78Keeps its own colour, not your aura's."}),
            new Spell("ink_veil", INK, "Uncommon", 1, 5, 25.0, 35, 5, 4, 1, 0,
                    new String[] {"Resistance for a while, and whatever was",
                            "hunting you loses the trail.", "\u00a78For getting out, not for fighting."}),
            new Spell("ink_step", INK, "Uncommon", 1, 6, 6.0, 20, 3, 5, 1, 0,
                    new String[] {"A blink to where you look, hurting what",
                            "you pass through on the way.", "\u00a78Short cooldown: chain it."}),
            new Spell("ink_snare", INK, "Rare", 1, 6, 12.0, 30, 4, 3, 1, 0,
                    new String[] {"Holds the one you look at where it", "stands.",
                            "\u00a78Longer at higher levels."}),
            new Spell("ink_rain", INK, "Rare", 1, 8, 20.0, 50, 6, 4, 1, 0,
                    new String[] {"A cloud that rains on an area for a",
                            "while: for a crowd, not for one.", "\u00a78Wider and longer as it grows."}),
            new Spell("dragon_breath", INK, "Rare", 1, 6, 12.0, 45, 5, 4, 1, 0,
                    new String[] {"The Masked Follower's breath through the",
                            "Dragon Head, as a spell.", "\u00a78Keeps its violet, not your aura's."}),
            new Spell("ink_tether", INK, "Uncommon", 1, 5, 5.0, 20, 3, 3, 1, 0,
                    new String[] {"Larva's hook: a creature is yanked to",
                            "you; a wall pulls you to the wall.", "\u00a78A way up a cliff."}),
            new Spell("ink_tide", INK, "Rare", 1, 8, 10.0, 45, 5, 5, 1, 0,
                    new String[] {"Animus's own line of geysers, one after",
                            "another in front of you.", "\u00a78Aim it down a line of enemies."}),
            new Spell("lantern_flare", INK, "Uncommon", 1, 5, 15.0, 25, 4, 2, 1, 20,
                    new String[] {"The Lantern Bearers' flash. Only those",
                            "looking at you are blinded.", "\u00a78A one-second cast: they can look away."}),
            new Spell("ink_mend", INK, "Uncommon", 1, 6, 15.0, 30, 5, 4, 1, 0,
                    new String[] {"The Veiled Acolytes' threads: heals who",
                            "you look at, or you.", "\u00a78The Ink school's only healing."}),
            new Spell("thread_of_return", FATE, "Legendary", 1, 3, 7200.0, 150, 25, 1, 1, 30,
                    new String[] {"Opens the revival rite: choose one who",
                            "has fallen and pull them back up the thread.",
                            "\u00a78Its real wait is 2 hours, kept on you."}),
            new Spell("sublime_phantasm", GUIDING, "Epic", 7, 10, 1.5, 40, 3, 5, 1, 0,
                    new String[] {"Her starbursts. The Guiding Staff casts",
                            "them on left click.", "\u00a78Starts at level 7, like all of hers."}),
            new Spell("murmurs_of_reality", GUIDING, "Epic", 7, 10, 24.0, 250, 15, 40, 3, 0,
                    new String[] {"Her beam from the sky. The Guiding Staff",
                            "casts it on sneak + left click.", "\u00a78Throws back what it hits."}),
            new Spell("the_glitch", GUIDING, "Epic", 7, 10, 12.0, 120, 8, 15, 2, 0,
                    new String[] {"Three lines of broken light, each struck",
                            "a moment later by a curtain of glitch.", "\u00a78Aim across a line of enemies."}),
            new Spell("descent_after_vanishing", GUIDING, "Legendary", 9, 10, 90.0, 450, 25, 16, 2, 0,
                    new String[] {"Her ultimate. Its ink Corrodes what it",
                            "falls on.", "\u00a78Starts at level 9."}),
            new Spell("commandment_v", SONETTO, "Uncommon", 1, 4, 1.5, 15, 3, 6, 3, 0,
                    new String[] {"The Glasfeder casts it on left click,",
                            "at the rank it holds in your book.", "\u00a78Ranks III-IV splash those beside it."}),
            new Spell("exhortation_ix", SONETTO, "Rare", 1, 4, 40.0, 50, 10, 1, 1, 0,
                    new String[] {"The Glasfeder casts it on sneak + left.",
                            "With you: players, their pets, islanders.", "\u00a78Radius 8-14; lasts 20-35 seconds."}),
            new Spell("unrestricted_chant", SONETTO, "Epic", 1, 4, 90.0, 300, 50, 16, 6, 50,
                    new String[] {"Her ultimate: every enemy within 10-16",
                            "blocks, the nearest struck first.", "\u00a78Only from a book or its own scroll."}),
            new Spell("suitcase_passage", ENDER, "Uncommon", 1, 5, 60.0, 40, 5, 1, 1, 100,
                    new String[] {"Sneak at any moment of the cast: all that",
                            "lives in the circle comes too, bosses aside.",
                            "\u00a78The circle is 60 mana more; a scroll pays none."}),};

    /** Gathers item suppliers into an array for a page's icons. */
    @SafeVarargs
    private static Supplier<Item>[] icons(Supplier<Item>... items) {
        // Varargs already hands over an array, so it is returned as is. The @SafeVarargs
        // annotation silences the generic-array heap-pollution warning, which Java allows on
        // private static methods.
        return items;
    }

    /**
     * These shared suppliers are reused across several pages' icon arrays.
     */
    private static final Supplier<Item> BOOK = () -> Items.f_42690_;
    private static final Supplier<Item> ANIMUS_STAFF = () -> ModItems.ANIMUS_STAFF.get();
    /**
     * Like the school foci, these resolve their item only when get() is called.
     */
    private static final Supplier<Item> GUIDING_STAFF = () -> ModItems.GUIDING_STAFF.get();

    /** The front matter: one page for each school. */
    static final DepthCodex.Page[] SCHOOLS = {
        new DepthCodex.Page("Ink", "The School of Ink", "The Manus's own magic", INK.focus(), true,
                new String[] {"13 spells", "Black Substance"},
                new String[][] {
                    {"What It Is", "Animus's ink and the Lantern Bearers'", "light, as spells a player can learn.",
                            "\u00a78Its spells take your aura's colour."},
                    {"Its Scrolls", "In Iron's Scroll Forge, with Black", "Substance as the focus.",
                            "\u00a78Black Substance cannot be crafted."},
                    {"Its Power", "Ink spell power and Ink resistance are", "attributes of their own.",
                            "\u00a78The Staff of Animus adds 25% Ink power."},
                    {"Needs Iron's", "The school exists only with Iron's", "Spellbooks installed.",
                            "\u00a78Without it the staffs keep their own casts."}},
                icons(INK.focus(), () -> Items.f_42516_, ANIMUS_STAFF, BOOK)),
        new DepthCodex.Page("Fate", "The School of Fate", "What is owed, and returned", FATE.focus(), true,
                new String[] {"1 spell", "Soul Hourglass"},
                new String[][] {
                    {"What It Is", "The Spinning Wheel's own: a soul", "pulled back up the thread.",
                            "\u00a78Its gold is the wheel's, not your aura's."},
                    {"Its Scroll", "In the Scroll Forge, with a Soul", "Hourglass as the focus.",
                            "\u00a78The hourglass that already brings souls back."},
                    {"The Rite", "Hold the thread in the band: the soul", "rises. Too hard and it frays; too soft",
                            "\u00a78and it slips. It can be lost."},
                    {"Its Pressure", "A heartbeat, a drone, the pressure track", "and the world going quiet as it slips.",
                            "\u00a78The Wheel of Life at the wheel is the same."}},
                icons(FATE.focus(), () -> Items.f_42516_, () -> ModItems.SPINNING_WHEEL.get(), () -> Items.f_42524_)),
        new DepthCodex.Page("The Guiding One", "The School of the Guiding One", "Her four skills",
                GUIDING.focus(), true,
                new String[] {"4 spells", "Guiding Gold"},
                new String[][] {
                    {"What It Is", "The Guiding One's Creation's own skills,", "as spells: three Epic, one Legendary.",
                            "\u00a78They start high: level 7, her ultimate 9."},
                    {"Their Scrolls", "Only in the Scroll Forge, with Guiding", "Gold as the focus.",
                            "\u00a78Guiding Gold comes from her fight."},
                    {"The Guiding Staff", "Left click: her starbursts. Sneak + left:", "her beam. Right click: your book's spell.",
                            "\u00a78Held: +250 mana, +25% Guiding power."},
                    {"Their Cost", "Heavy: her beam is 340 mana at level 7,", "her ultimate 650 at level 9.",
                            "\u00a78Mana regeneration matters."}},
                icons(GUIDING.focus(), () -> Items.f_42516_, GUIDING_STAFF, () -> Items.f_42534_)),
        new DepthCodex.Page("Sonetto", "The School of Sonetto", "Her three skills", SONETTO.focus(), true,
                new String[] {"3 spells", "Arcanist Shard"},
                new String[][] {
                    {"What It Is", "Sonetto's own three skills as spells:", "a command, a blessing, a chant.",
                            "\u00a78Four ranks each; the chant costs most."},
                    {"Her Scrolls", "In the Scroll Forge, with an Arcanist", "Shard as the focus - the shard she takes.",
                            "\u00a78Found in loot too, as Iron's scrolls are."},
                    {"The Glasfeder", "Left click: Commandment V. Sneak +", "left: Exhortation IX. Right: your book.",
                            "\u00a78At the rank each holds in your book."},
                    {"Levels", "Each has levels 1-4; the Forge's ink", "sets which. The Arcane Anvil raises one.",
                            "\u00a78Every level adds to how it looks."}},
                icons(SONETTO.focus(), () -> Items.f_42516_, () -> Items.f_151049_, BOOK)),
        new DepthCodex.Page("Ender", "The School of Ender", "Iron's own, and one of ours", ENDER.focus(), true,
                new String[] {"1 spell of ours", "Ender Pearl"},
                new String[][] {
                    {"What It Is", "Iron's Spellbooks' own school of", "teleports: Recall, Teleport and the rest.",
                            "\u00a78The mod adds one spell to it."},
                    {"Suitcase Passage", "Into the Timekeeper's Suitcase from", "anywhere; cast on its island, back out.",
                            "\u00a78A five-second cast. It was a scroll item."},
                    {"Its Scroll", "In the Scroll Forge, with an Ender", "Pearl as the focus, like Iron's own.",
                            "\u00a78The forge spends its focus: a pearl is cheap."},
                    {"Its Power", "Ender spell power and resistance are", "the ones that count for it.",
                            "\u00a78Its circle grows a block each level."}},
                icons(ENDER.focus(), () -> ModItems.DIMENSION_PORTAL_ITEM.get(), () -> Items.f_42516_, BOOK)),
    };

    /** The spell page at this index of {@link #SPELLS}. */
    static DepthCodex.Page page(int i) {
        // The index must lie in 0..SPELLS.length-1, or the array access throws
        // ArrayIndexOutOfBoundsException. The same check applies in icon(i).
        Spell s = SPELLS[i];
        // The spell's name and guide come from language keys built from its id, so each id here
        // needs a matching "spell.seltevan.<id>" and ".guide" entry in the language files.
        String name = I18n.m_118938_("spell.seltevan." + s.id(), new Object[0]);
        // The guide is split into lines of at most 44 characters by wrap(). If the guide text is
        // empty, the "What It Does" card holds only its title.
        List<String> what = wrap(I18n.m_118938_("spell.seltevan." + s.id() + ".guide",
                new Object[0]), 44);
        // Dividing by 20.0 gives a double, so 20 ticks show as "1.0s cast" and 100 ticks as "5.0s
        // cast", never "1s".
        String cast = s.castTicks() == 0 ? "Instant" : (s.castTicks() / 20.0) + "s cast";
        // For example, ink_orb gives "Levels 1-10", and the Guiding One spells that start at 7
        // give "Levels 7-10".
        String levels = s.minLevel() == 1 ? "Levels 1-" + s.maxLevel() : "Levels " + s.minLevel() + "-" + s.maxLevel();
        // The forge line takes the focus phrase from the spell's school, so every spell in a
        // school shows the same focus wording.
        String[] scroll = {"Its Scroll", "Iron's Scroll Forge, with " + s.school().focusName(), "as the focus.",
                "\u00a78Or found, as Iron's scrolls are."};
        // The summary lines pair the first-level mana with the per-level step: ink_orb gives "Mana
        // 15 +2" and "Cooldown 1.5s". Its "In Numbers" card ends with 15 at level 1 and 15 + 2 × 9
        // = 33 at level 10. The icon array holds the school focus twice, once directly and once
        // through icon(i).
        return new DepthCodex.Page(name, name, s.school().name() + " school - " + s.rarity(), icon(i), true,
                new String[] {"Mana " + s.manaAt(s.minLevel()) + " +" + s.manaPerLevel(),
                        "Cooldown " + time(s.cooldown())},
                new String[][] {
                    cardOf("What It Does", what),
                    {"In Numbers", levels + " - " + cast,
                            "Power " + s.basePower() + ", +" + s.powerPerLevel() + " a level",
                            "\u00a78Mana " + s.manaAt(s.minLevel()) + " at level " + s.minLevel()
                                    + ", " + s.manaAt(s.maxLevel()) + " at " + s.maxLevel() + "."},
                    scroll,
                    cardOf("Of Note", List.of(s.note()))},
                icons(s.school().focus(), () -> Items.f_42524_, icon(i), BOOK));
    }

    /** Its school's focus, for a spell page's front. */
    static Supplier<Item> icon(int i) {
        // A spell's front icon is its school's focus, so every spell in a school shares one icon.
        return SPELLS[i].school().focus();
    }

    /**
     * The output array is one slot longer than the lines: the title sits at index 0 and the lines
     * follow in order. This matches the hand-written card rows in SCHOOLS.
     */
    private static String[] cardOf(String title, List<String> lines) {
        String[] out = new String[lines.size() + 1];
        out[0] = title;
        for (int i = 0; i < lines.size(); i++) {
            out[i + 1] = lines.get(i);
        }
        return out;
    }

    /**
     * Chooses a format by size: seconds under a minute, minutes and seconds under an hour, and
     * whole hours above that.
     */
    private static String time(double seconds) {
        if (seconds >= 3600.0) {
            // Only whole hours are shown, since the cast truncates, so 7200 becomes "2h" and 3660
            // would also show "1h".
            return (long) (seconds / 3600.0) + "h";
        }
        if (seconds >= 60.0) {
            // For example, 90 seconds gives m = 1 and r = 30, so the result is "1:30". A remainder
            // under 10 gets a leading zero, so 65 seconds becomes "1:05".
            long m = (long) (seconds / 60.0);
            // Rounding the remainder can give 60 when the value sits just below a whole minute,
            // such as 119.6 seconds.
            long r = Math.round(seconds - m * 60);
            return m + ":" + (r < 10 ? "0" : "") + r;
        }
        // Whole values drop their ".0", so 40.0 becomes "40s", while 1.5 keeps its fraction as
        // "1.5s".
        return (seconds == Math.floor(seconds) ? String.valueOf((long) seconds) : String.valueOf(seconds)) + "s";
    }

    /**
     * A greedy word wrap: words are added to the current line until the next one would push it
     * past width. The line is then flushed and a new one started.
     */
    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // The check counts the joining space. A 40-character line plus a 4-character word
            // needs 40 + 1 + 4 = 45, which is over 44, so the line breaks. A single word longer
            // than the width is never split and stands alone on its line.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                out.add(line.toString());
                line.setLength(0);
            }
            // No space is added before the first word of each line, so lines never begin with one.
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        // This flushes the last partial line. When the text is empty, split yields one empty word,
        // the line stays empty, and the list is returned with no lines.
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }
}
