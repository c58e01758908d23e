/*
 * Builds the client-side Tome of the Eon index: eight tabs whose rows are headers and entries,
 * each paired with a subject code that the query methods decode into icons, found states and
 * detail pages. Static tables hold the relic shelves, the per-item lore map, the Bestiary's
 * parallel arrays and the Arcanist pages. The constructor flattens these, together with the Storm,
 * Depth, Boss and Spell codex tables, into per-tab entry and subject arrays. The per-row queries
 * go through subjectOf, so a tab and row map back to the table slot the constructor wrote. Row
 * labels are fixed when the instance is built, while carried items, sightings, boss met state and
 * progress counters are read on each call. The static lore block resolves registry objects as the
 * class loads, so the items must already be registered by then.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.critter.CritterDetailScreen;
import com.seltevan.mod.client.data.BestiaryClientData;
import com.seltevan.mod.client.data.ProgressClientData;
import com.seltevan.mod.compat.IronsCompat;
import com.seltevan.mod.compat.JeiBridge;
import com.seltevan.mod.event.BestiaryData;
import com.seltevan.mod.item.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Codex's pages. Every card names what a thing IS and how
 * you come by it; the storm's own facts live in {@link StormCodex}.
 */
public final class CodexIndex implements CodexContent {

    /** Relic group names, in shelf order. */
    public static final String[] GROUP_NAMES = {
        "Tome of the Eon",
        "Suitcase Island",
        "Weapons, Armor & Tools",
        "Euphoria",
        "Artifacts",
        "The Foundation",
        "The Manus",
        "Critter Items",
        "Materials",
        "The Depth of Myth",
        "Others",
    };
    /**
     * Builds the shelves fresh on every call, resolving each registry object then. The outer order
     * must match GROUP_NAMES one for one, because the constructor and groupOf both index
     * GROUP_NAMES by the same group number. An item listed twice would get two rows, and
     * relicIndexOf, groupOf and locate would all stop at its first shelf.
     */
    public static Item[][] GROUPS() {
        return new Item[][]{
    new Item[]{ ModItems.TOME_OF_THE_EON.get() },
    new Item[]{ ModItems.DIMENSION_PORTAL_ITEM.get(),
                ModItems.EXIT_DOOR.get(),
                ModItems.SUITCASE_WARP_PAD.get(),
                ModItems.COMPUTER_SUITCASE_ITEM.get(),
                ModItems.SUITCASE_TABLET.get(),
                ModItems.LOCATED_SUITCASE.get(),
                ModItems.SUITCASE_MASTER_CARD.get(),
                ModItems.SUITCASE_RESET_CARD.get(),
                ModItems.QUEST_BOARD.get(),
                ModItems.CALLING_BELL.get(),
                ModItems.GILDED_ANNUITY.get(),
                ModItems.SPINNING_WHEEL.get() },
    new Item[]{ ModItems.GLASFEDER.get(),
                ModItems.GUIDING_STAFF.get(),
                ModItems.EXPLOSIVE_POTION.get(),
                ModItems.EQUILIBRIUM_UMBRELLA.get(),
                ModItems.HOFMANN_KNOT.get(),
                ModItems.BROOM_JET.get(),
                ModItems.STORM_ALMANAC.get(),
                ModItems.KEY_OF_THOUGHT.get(),
                ModItems.SOUL_HOURGLASS.get(),
                ModItems.WISHING_ORB.get(),
                ModItems.CRITICAL_POINT.get(),
                ModItems.AURA_OF_ARCANUM.get(),
                ModItems.ARCANIST_HELMET.get(),
                ModItems.ARCANIST_CHESTPLATE.get(),
                ModItems.ARCANIST_LEGGINGS.get(),
                ModItems.ARCANIST_BOOTS.get(),
                ModItems.VERTIN_HAT.get(),
                ModItems.VERTIN_SUIT.get(),
                ModItems.VERTIN_LEGGINGS.get(),
                ModItems.VERTIN_BOOTS.get() },
    new Item[]{ ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL.get(),
                ModItems.SHINE_BRIGHT_LIKE_REGULUS.get(),
                ModItems.ECHOES_BELOW.get(),
                ModItems.OPEN_WING.get(),
                ModItems.OMNIPRESENT_PEACE.get(),
                ModItems.BITTERSWEET_WALTZ.get(),
                ModItems.HUNDRED_EYES.get(),
                ModItems.JUSTICE_JOURNEY.get(),
                ModItems.OVERGROWN_KEY.get() },
    new Item[]{ ModItems.THE_GRAY.get(),
                ModItems.ARCANIST_ID.get(),
                ModItems.FORGET_GLASSES.get(),
                ModItems.PACK_LEADER_CHARM.get(),
                ModItems.TAMER_GLOVE.get(),
                ModItems.KINSHIP_LOCKET.get(),
                ModItems.MENTOR_MONOCLE.get(),
                ModItems.HARMONY_ANKLET.get() },
    new Item[]{ ModItems.DOVE_TOWER.get(),
                ModItems.PROTECTION_DOVE.get() },
    new Item[]{ ModItems.THE_DRAGON_HEAD.get(),
                ModItems.LARVA_MASK.get(),
                ModItems.LARVA_GAUNTLET.get(),
                ModItems.ANIMUS_STAFF.get(),
                ModItems.MANUS_LANTERN.get() },
    new Item[]{ ModItems.CRITTERS_DUSTS.get(),
                ModItems.CRITTER_CAN.get(),
                ModItems.CRITTER_VITAMIN.get(),
                ModItems.CRITTER_WHISTLE.get(),
                ModItems.CRITTER_RADAR.get(),
                ModItems.CRITTER_CRATE.get(),
                ModItems.CRIMSON_TAG.get(),
                ModItems.SERRATED_TAG.get(),
                ModItems.IRON_TAG.get(),
                ModItems.TONIC_TAG.get(),
                ModItems.EMBER_BELL.get(),
                ModItems.THORN_COLLAR.get(),
                ModItems.CLOCKWORK_HEART.get(),
                ModItems.TRUFFLE_SNOUT.get(),
                ModItems.BUBBLE_SCARF.get(),
                ModItems.LUCKY_CLOVER.get(),
                ModItems.TAG_CAPSULE.get(),
                ModItems.MYCELIUM_HEART.get() },
    new Item[]{ ModItems.KERN_MADAM.get(),
                ModItems.UNCLAIMED_PARCEL.get(),
                ModItems.FROSTBOUND_PARCEL.get(),
                ModItems.STORM_FRAGMENT.get(),
                ModItems.BLACK_SUBSTANCE.get(),
                ModItems.GUIDING_GOLD.get(),
                ModItems.ARCANIST_SHARD.get(),
                ModItems.ARCANIST_SHARD_ESSENCE.get(),
                ModItems.ARCANIST_POWDER.get(),
                ModItems.ARCANIST_INGOT.get(),
                ModItems.ARCANIST_CLOTH.get(),
                ModItems.FRENCH_BLUE.get(),
                ModItems.TREMBLING_TOOTH.get(),
                ModItems.MAGNESIA_CRYSTAL.get(),
                ModItems.LIQUEFIED_TERROR.get(),
                ModItems.ROUGH_SILVER_INGOT.get() },
    new Item[]{ ModItems.MYTH_MURAL.get(),
                ModItems.MURAL_FRAGMENT.get(),
                ModItems.RISING_RAINDROP.get() },
    new Item[]{ ModItems.WRAPPED_KEEPSAKE.get() } };
    }

    private static final Map<Item, String[]> LORE = new HashMap<>();

    // Registry ids of the Bestiary's subjects, in row order.
    private static final String[] BEAST_IDS = {
            "seltevan:vertin", "seltevan:sonetto", "seltevan:matilda",
            "seltevan:druvis", "seltevan:regulus", "seltevan:lilya",
            "seltevan:sotheby", "seltevan:newbabel", "seltevan:masked_follower_amazon",
            "seltevan:masked_follower_thrall", "seltevan:forget_me_not", "seltevan:larva",
            "seltevan:lantern_bearer", "seltevan:animus", "seltevan:veiled_acolyte",
            "seltevan:carbunclew", "seltevan:mushroom_lion", "seltevan:steampunk_owl", "seltevan:alien_snail",
            "seltevan:slime_cat", "seltevan:skull_plant", "seltevan:mycelium_king", "seltevan:critter_kingbunclew",
            "seltevan:storm_skeleton", "seltevan:storm_zombie",
            "seltevan:storm_spider", "seltevan:storm_creeper",
            "seltevan:apple_buddy"
    };
    /**
     * Indexed like BEAST_IDS, BEAST_LORE, BEAST_ACCENT and beastEggs(): Bestiary beast i reads
     * slot i of all five, so an insertion has to go into each at the same position, and
     * BEAST_GROUP_ENDS has to move with it.
     */
    private static final String[] BEAST_NAMES = {
            "Vertin", "Sonetto", "Matilda", "Druvis", "Regulus", "Lilya", "Sotheby",
            "Ms. NewBabel", "Masked Follower", "Masked Thrall", "Forget-Me-Not", "Larva",
            "Lantern Bearer", "Animus", "Veiled Acolyte", "Carbunclew", "Mushroom-Lion", "Steampunk Owl", "Alien-Snail",
            "Green Slime-Cat", "Deer-Horn Skull-Plant", "Mycelium King", "Critter Kingbunclew",
            "Storm Skeleton", "Storm Zombie", "Storm Spider", "Storm Creeper",
            "Apple Buddy"
    };
    /**
     * BEAST_GROUP_KINDS and BEAST_GROUP_ENDS are read with the same group index as these headers,
     * so all three arrays stay the same length.
     */
    private static final String[] BEAST_GROUP_NAMES = { "Islanders", "The Manus", "Critters", "The Storm", "Others" };
    // The kind label each group's beasts carry.
    private static final String[] BEAST_GROUP_KINDS = { "Islander", "Manus", "Critter", "Storm-born", "Companion" };
    /**
     * Exclusive end index of each group in the beast arrays, rising. Group g covers beasts from
     * the previous end up to but not including its own, so 8 and 15 give Islanders 0-7 and The
     * Manus 8-14. The last value must equal the beast count, 28, or trailing beasts get no row.
     */
    private static final int[] BEAST_GROUP_ENDS = { 8, 15, 23, 27, 28 };
    /** The first rows of the Bestiary are the islanders. */
    private static final int ISLANDERS = 8;

    // Colour of each beast's kind tile.
    private static final int[] BEAST_ACCENT = new int[BEAST_NAMES.length];
    static {
        // Full-opacity ARGB colours (the leading FF is alpha), one per beast index; beast() puts
        // the kind tile first in its stat grid and tints it with this colour.
        BEAST_ACCENT[0] = 0xFF94D7E0; // Vertin
        BEAST_ACCENT[1] = 0xFFF0A860; // Sonetto
        BEAST_ACCENT[2] = 0xFF74B4E8; // Matilda
        BEAST_ACCENT[3] = 0xFF46C98E; // Druvis
        BEAST_ACCENT[4] = 0xFFA83250; // Regulus
        BEAST_ACCENT[5] = 0xFF7999A2; // Lilya
        BEAST_ACCENT[6] = 0xFFE8C88A; // Sotheby
        BEAST_ACCENT[7] = 0xFFE0A3C0; // NewBabel
        BEAST_ACCENT[8] = 0xFF9A7526; // Follower
        BEAST_ACCENT[9] = 0xFF9A7526; // Thrall
        BEAST_ACCENT[10] = 0xFF9A7526; // Forget-Me-Not
        BEAST_ACCENT[11] = 0xFF9A7526; // Larva
        BEAST_ACCENT[12] = 0xFF9A7526; // Lantern Bearer
        BEAST_ACCENT[13] = 0xFF9A7526; // Animus
        BEAST_ACCENT[14] = 0xFF9A7526; // Veiled Acolyte
        BEAST_ACCENT[15] = 0xFF9A7526; // Carbunclew
        BEAST_ACCENT[16] = 0xFF9A7526; // Mushroom-Lion
        BEAST_ACCENT[17] = 0xFF9A7526; // Steampunk Owl
        BEAST_ACCENT[18] = 0xFF9A7526; // Alien-Snail
        BEAST_ACCENT[19] = 0xFF9A7526; // Green Slime-Cat
        BEAST_ACCENT[20] = 0xFF9A7526; // Deer-Horn Skull-Plant
        BEAST_ACCENT[21] = 0xFF9A7526; // Mycelium King
        BEAST_ACCENT[22] = 0xFF9A7526; // Critter Kingbunclew
        BEAST_ACCENT[23] = 0xFF9A7526; // Storm Skeleton
        BEAST_ACCENT[24] = 0xFF9A7526; // Storm Zombie
        BEAST_ACCENT[25] = 0xFF9A7526; // Storm Spider
        BEAST_ACCENT[26] = 0xFF9A7526; // Storm Creeper
        // The array length comes from BEAST_NAMES, so a new beast needs its own assignment here;
        // without one, its tile colour stays at the int default of 0.
        BEAST_ACCENT[27] = 0xFFE65656; // Apple Buddy
    }
    // Each beast's lines: plain ones are info, \u00a78 ones are notes.
    private static final String[][] BEAST_LORE = {
        { "The Timekeeper. She remembers what the", "world forgot, and carries it forward.",
          "\u00a78Found on the island. Raises the Storm's", "\u00a78chance while she stands there." },
        { "A soldier of the Foundation, and the", "steadiest hand on the island.",
          "\u00a78Hand her an Arcanist Shard for +50 EXP.", "\u00a78Her bond grants mana regeneration." },
        { "Keeper of the Codex. She reads the", "resonance between aura colours.",
          "\u00a78Her bond raises the odds of a rare colour." },
        { "Green-thumbed and patient. She rolls and", "ranks Euphoria from the parcel keys.",
          "\u00a78Her bond widens your mana pool." },
        { "He keeps the ledger and drives the bargain,", "and sells records from his Disc Shop.",
          "\u00a78At 400 bond he shaves a material or two", "\u00a78off what a Euphoria costs to rank." },
        { "She works on the Su-01\u0432e, and sells the", "upgrades she fits to it.",
          "\u00a78Speed, handling, fuel, cargo, durability.", "\u00a78Paid in Sharpodonty." },
        { "She appraises anything that gleams, and", "buys what you brew.",
          "\u00a78Gold, emerald and diamond catch her eye.", "\u00a78Her desk also prices a Su-01\u0432e." },
        { "She keeps the Critter Lodge, where every", "pet has a room of its own.",
          "\u00a78Sells what a critter needs, and Wares that", "\u00a78change with the year and the day." },
        { "A masked figure that walks out of The Storm", "wearing a face that is not its own.",
          "\u00a78Hostile. Comes with The Storm, and holds", "\u00a78the black outposts between Storms.",
          "\u00a78Breathes violet fire through the Dragon Head:", "\u00a78step out of the cone." },
        { "What is left of someone the mask kept.", "\u00a78Hostile. The Follower's lesser company." },
        { "It remembers you after you have forgotten", "yourself.",
          "\u00a78Bottled in a flask, and let out again.", "\u00a78Leaves its glasses behind when it falls." },
        { "A square pale mask on a long black coat.", "Latin for a mask, and for a ghost.",
          "\u00a78Elite, close range only: a flurry of blows, a", "\u00a78lunge along a line, a slam - leave the red ring -",
          "\u00a78and a hook on a chain that reels you in.",
          "\u00a78Always leaves its mask behind." },
        { "It holds the light up so the others know", "where to look.",
          "\u00a78Larva's following. Its mark makes you glow,",
          "\u00a78and the Manus strike the marked harder.",
          "\u00a78When its lantern swells, look away: it blinds." },
        { "Veiled, hooded, and written on in blue ink", "until the ink ran.",
          "\u00a78Elite. Keeps its distance: slow ink orbs, a well",
          "\u00a78that erupts under you, a tide of geysers, a", "\u00a78sweep; raises Acolytes.",
          "\u00a78Always leaves its staff behind." },
        { "Black cloaks, hoods drawn low. Animus", "raises more of them while it fights.",
          "\u00a78Animus's following. Ink darts, a splash that",
          "\u00a78slows - and it mends its kin. Strike it to", "\u00a78break the threads." },
        { "A small reversed-world creature. Harmless,", "curious, and fond of following people.",
          "\u00a78Bond one with Critters Dust or a Critter Can.",
          "\u00a78The first of the critters, and the commonest." },
        { "A lion with a mushroom cap, a mossy mane", "and leaves for ears.",
          "\u00a78Spore Roar: knocks foes back and weakens them,",
          "\u00a78and heals you and your other critters." },
        { "An owl in goggles, a top hat and a", "waistcoat, with a clock for a heart.",
          "\u00a78Clockwork Bolt: a spark from range that makes", "\u00a78its target glow. It glides, and never takes a fall." },
        { "A purple snail with a spiral set in a", "shell of stone.",
          "\u00a78Shell Guard: hides and heals when badly hurt.", "\u00a78Its bite leaves a foe slowed." },
        { "A cat made of green slime, with a yellow", "flower growing out of its head.",
          "\u00a78Bounce Pounce: leaps onto a foe and splashes.", "\u00a78Pulls dropped loot and experience to its owner." },
        { "A skull with antlers, cloaked in leaves,", "walking on two stumps.",
          "\u00a78Root Snare: holds a foe still and drinks from it.",
          "\u00a78Heals whenever something dies nearby." },
        { "What a Mushroom-Lion grows into, given a", "Mycelium Heart: a crown of caps, glowing roots.",
          "\u00a78Mycelium Bloom: a wider roar that roots foes",
          "\u00a78and heals allies further. Evolved, never wild." },
        { "A great black critter riding a rusted", "wreck on four tyres.",
          "\u00a78Hostile, and not to be bonded.", "\u00a78250 health, and hits for 18." },
        { "A skeleton the Storm caught and did not", "finish unmaking.",
          "\u00a78Hostile. Spawns in Phase 2 and later.",
          "\u00a78Drops Storm Fragments." },
        { "A zombie the Storm caught and did not", "finish unmaking.",
          "\u00a78Hostile. Spawns in Phase 3.",
          "\u00a78Drops Storm Fragments." },
        { "A spider coming apart at the seams. Its", "bite pulls you up with it, for a moment.",
          "\u00a78Hostile, during the Storm. A bite lifts you",
          "\u00a78two blocks: mind the fall, and the ledge." },
        { "A creeper that goes off like any other, and", "leaves the ground whole. It throws you up.",
          "\u00a78Hostile, during the Storm. Its blast breaks",
          "\u00a78no blocks and lifts whatever it reaches." },
        { "An apple that decided to come along.",
          "\u00a78Summoned rather than spawned, which is why",
          "\u00a78it has no egg of its own." },
    };

    // The Arcanist tab's pages, and the lines under each.
    private static final String[] ARC_ENTRIES = {
        "The Path",
        "The Aura",
        "Resonance",
        "Island Bonds",
    };
    private static final String[][] ARC_LINES = {
        { "EXP comes from The Storm; sheltered earns 40%.",
          "\u00a78+0.15% mana regen per level, to +15%.",
          "\u00a78+0.4% spell power per level, to +40%." },
        { "Unlock: hold the Arcanist ID, then speak to Sonetto.",
          "\u00a78Lv.50+ - [R] - it lasts as long as its own track.",
          "\u00a78Cooldown: the track x4.5 Rare, x3.5 Epic,",
          "\u00a78x2.7 Legendary - less 1s per level, to 90s.",
          "\u00a78+25% speed - double HP regen - +3 jump.",
          "\u00a78In The Storm, EXP multiplies by storm phase." },
        { "Pair aura colours for a resonance bonus.",
          "\u00a78Colours are set by an operator: /aura color.",
          "\u00a78Matilda's Codex lists every working pair." },
        { "Vertin: +10% HP regen, 5s off the cooldown.",
          "Sonetto: +10% mana regen.",
          "Matilda: +5% rare colour; the aura grants HP and mana.",
          "Druvis: +15 max mana, 10s off the aura cooldown.",
          "\u00a78Vertin on the island raises the Storm's chance world-wide.",
          "\u00a78Vertin Hat doubles EXP. A Shard handed over is +50." },
    };
    static {
        // Each reg call files one item's lines. Info and Notes are split later by the leading
        // colour code, not by position, so a line can move within a call without changing which
        // card it lands on.
        reg(ModItems.STORM_FRAGMENT,
                "Crystallized residue of The Storm.",
                "\u00a78Dropped by mobs in The Storm, and by the Manus.",
                "\u00a78Used in Vertin's exchanges.");
        reg(ModItems.CRITTERS_DUSTS,
                "Fine dust from reversed-world creatures.",
                "\u00a78Cannot be crafted. Dropped by mobs",
                "\u00a78only during The Storm.");
        reg(ModItems.CRITTER_CAN,
                "Meat, iron and a pinch of dust.",
                "A wild critter will take it far more",
                "readily than dust on its own.",
                "\u00a78Also feeds one of yours, healing it.");
        reg(ModItems.CRITTER_VITAMIN,
                "Re-rolls what one of your critters", "was born with - all four numbers.",
                "\u00a78A new roll can be worse. It is a", "\u00a78roll, not an improvement.");
        reg(ModItems.CRITTER_WHISTLE,
                "One order to every critter you own:",
                "sit, stand, follow, roam, guard, attack.",
                "\u00a78Shift-click a target to mark it first;",
                "\u00a78the attack order will not go without one.");
        reg(ModItems.CRITTER_RADAR,
                "Sweeps the Overworld for every critter",
                "in play: every kind, wild or bonded.",
                "\u00a78Pick one on the scope and Track it to",
                "\u00a78be pointed there. Ms. NewBabel sells it.");
        reg(ModItems.CRITTER_CRATE,
                "Put it down, open it, and whatever is",
                "inside bonds with whoever opened it.",
                "\u00a78Needs a clear block above and a free",
                "\u00a78pet slot. Opening it uses it up.");
        reg(ModItems.CRIMSON_TAG,
                "A collar tag. The critter wearing it",
                "heals for a fifth of the damage it deals.",
                "\u00a78One tag per critter. Shift-right-click",
                "\u00a78the critter to open its slot.");
        reg(ModItems.SERRATED_TAG,
                "A collar tag struck with a bite mark.",
                "Its wearer hits a fifth harder.",
                "\u00a78One tag per critter. Stacks with its",
                "\u00a78level, not with another tag.");
        reg(ModItems.IRON_TAG,
                "A collar tag for the one that holds",
                "the door: armour and toughness.",
                "\u00a78Toughness is what stops a big hit",
                "\u00a78going straight through.");
        reg(ModItems.TONIC_TAG,
                "A collar tag that keeps its wearer",
                "regenerating and quick on its feet.",
                "\u00a78The effects last as long as the tag",
                "\u00a78is worn, and end when it comes off.");
        reg(ModItems.EMBER_BELL,
                "A little brass bell with a coal where the", "clapper should be.",
                "\u00a77Its critter's bites set foes alight for \u00a7f3s\u00a77,",
                "\u00a77and fire cannot hurt it. It rings on every hit.",
                "\u00a78Craft: gold nugget, blaze powder, bell, dust.");
        reg(ModItems.THORN_COLLAR,
                "A leather collar grown through with thorns.",
                "\u00a77Whatever hurts its critter takes \u00a7f30%\u00a77 of that",
                "\u00a77damage back. Its owner is never bitten.",
                "\u00a78Craft: leather, cactus, iron nuggets, dust.");
        reg(ModItems.CLOCKWORK_HEART,
                "A brass heart that ticks. Wind it and forget it.",
                "\u00a77When its critter would die, it \u00a76winds it back\u00a77",
                "\u00a77to \u00a7f30%\u00a77 health instead, and plays a totem.",
                "\u00a77Then it needs \u00a7f5 min\u00a77 to wind up again.",
                "\u00a78The tooltip shows whether it is wound.",
                "\u00a78Craft: clock, gold, redstone, ghast tear.");
        reg(ModItems.TRUFFLE_SNOUT,
                "A little snout on a strap, for a nose that", "cannot leave the ground alone.",
                "\u00a77Every \u00a7f3-6 min\u00a77 its critter stops, sniffs and",
                "\u00a77digs something up: seeds, nuggets, sometimes an",
                "\u00a77emerald, once in a long while a diamond.",
                "\u00a78Not while sitting. Craft: mushroom, rooted dirt, dust.");
        reg(ModItems.BUBBLE_SCARF,
                "A scarf that is always a little damp.",
                "\u00a77Its critter breathes underwater and swims fast.",
                "\u00a77While you are under water within \u00a7f8\u00a77 blocks of", "\u00a77it, you breathe too.",
                "\u00a78Craft: prismarine crystals, kelp, wool, dust.");
        reg(ModItems.LUCKY_CLOVER,
                "Four leaves, pressed in glass, on a gold pin.",
                "\u00a77Its critter's kills drop one of their drops \u00a7atwice\u00a77",
                "\u00a77half the time, and now and then an \u00a7aemerald\u00a77.",
                "\u00a77Kills also give it \u00a7fdouble\u00a77 critter XP.",
                "\u00a78Craft: emerald, ferns, gold nuggets, dust.");
        reg(ModItems.MYCELIUM_HEART,
                "A knot of glowing mycelium around a red cap.",
                "\u00a77Use it on your own \u00a7fMushroom-Lion\u00a77 at level \u00a7f8\u00a77 or",
                "\u00a77more and it becomes a \u00a7dMycelium King\u00a77: bigger, sturdier,",
                "\u00a77and its roar roots foes and heals further.",
                "\u00a78It keeps its name, level and roll.",
                "\u00a78Craft: glow berries, both mushrooms, amethyst, dust.");
        reg(ModItems.TAMER_GLOVE,
                "A worn leather glove with a paw stitched on the palm.",
                "\u00a77Worn in your \u00a7fhands\u00a77 slot: Critters Dust and Critter",
                "\u00a77Cans bond a wild critter \u00a7atwice\u00a77 as often.",
                "\u00a78A glove a critter has smelt before is a glove it trusts.",
                "\u00a78Craft: leather around a Critters Dust.");
        reg(ModItems.KINSHIP_LOCKET,
                "A gold locket with a rose stone that is always warm.",
                "\u00a77Worn as a \u00a7fcharm\u00a77: while one of your critters is",
                "\u00a77within \u00a7f8\u00a77 blocks, you take \u00a7a20%\u00a77 less damage.",
                "\u00a78Craft: gold, a rose bush, Critters Dust.");
        reg(ModItems.MENTOR_MONOCLE,
                "A brass monocle on a chain, for watching them learn.",
                "\u00a77Worn on your \u00a7fhead\u00a77: every critter you own gains",
                "\u00a7a+50%\u00a77 experience - from food, kills and everything else.",
                "\u00a78Stacks with Ms. NewBabel's presence.",
                "\u00a78Craft: gold, a glass pane, a book.");
        reg(ModItems.HARMONY_ANKLET,
                "A woven cord strung with beads and a tiny bell.",
                "\u00a77Worn on your \u00a7fbelt\u00a77: your critters within \u00a7f16\u00a77 move",
                "\u00a77faster, and so do you while one is within \u00a7f8\u00a77.",
                "\u00a78Craft: string, amethyst beads, Critters Dust.");
        reg(ModItems.TAG_CAPSULE,
                "A capsule with a collar tag rattling", "inside. Open it to find out which.",
                "\u00a78Tags 15% each, most trinkets 7.5%, the", "\u00a78Clockwork Heart and Lucky Clover 5%.",
                "\u00a78Crafted, or bought from Ms. NewBabel.");
        reg(ModItems.PACK_LEADER_CHARM,
                "Worn by YOU, not by a critter. Every", "critter bonded to you hits harder.",
                "\u00a78Curios charm slot. Only counts while", "\u00a78you are online to wear it.");
        reg(ModItems.BLACK_SUBSTANCE,
                "A viscous material that absorbs all", "light and arcane energy around it.",
                "\u00a78Cannot be crafted. Obtained from", "\u00a78special events and The Storm.");
        reg(ModItems.GUIDING_GOLD,
                "Light she left behind, hardened into metal.",
                "Warm to the touch, and never quite still.",
                "\u00a78Dropped by The Guiding One's Creation (1-3).",
                "\u00a78For the Guiding Staff and her scrolls.");
        reg(ModItems.ARCANIST_POWDER,
                "Refined magical dust, extracted from", "Critters Dust and mundane materials.",
                "\u00a78Core of all arcanist crafting.");
        reg(ModItems.ARCANIST_INGOT,
                "Metal imbued with arcanist energy.", "Harder and stranger than iron.",
                "\u00a78Structural arcanist component.");
        reg(ModItems.ARCANIST_CLOTH,
                "Fabric woven through with arcanist", "powder. Flexible, yet unnervingly warm.",
                "\u00a78Used in protective arcanist gear.");
        reg(ModItems.ARCANIST_SHARD,
                "A crystalline fragment of pure arcanist energy.",
                "\u00a7bRight-click Sonetto with it \u2192 \u00a7a+50 Arcanist EXP.",
                "\u00a78Also an advanced crafting material.");
        reg(ModItems.EXPLOSIVE_POTION,
                "An unstable alchemical brew.", "\u00a7cExplodes violently on impact.",
                "\u00a78Throw to detonate. Stackable to 16.");
        reg(ModItems.HOFMANN_KNOT,
                "A rope tied with arcane intent.",
                "\u00a7bRight-click during The Storm \u00a77to activate.",
                "\u00a77It is \u00a7cconsumed at once\u00a77, and a ring of balance",
                "\u00a77shields you until the storm passes.",
                "\u00a78Holding it does nothing \u2014 it has to be used.");
        reg(ModItems.EQUILIBRIUM_UMBRELLA,
                "\u00a7bThe Umbrella of Balance.",
                "\u00a77Held in either hand it \u00a7bholds The Storm off\u00a77:",
                "\u00a77no Storm Syndrome while it shelters you,",
                "\u00a77and it lights the ground round you.",
                "\u00a78It wears as it works - about five Storms -",
                "\u00a78and rests under a Dove or a Hofmann Knot.",
                "\u00a78Mend it with Phantom Membrane at an anvil.");
        reg(ModItems.CRITICAL_POINT,
                "The precise moment of phase change.",
                "\u00a7dRadiates condensed arcanist energy.",
                "\u00a77Use it on a \u00a76Spinning Wheel\u00a77 in the Overworld:",
                "\u00a77a rope snaps taut, the wheel is torn round,",
                "\u00a77and the sky breaks. It works nowhere else.",
                "\u00a78Crafted from the rarest materials.");
        reg(ModItems.SOUL_HOURGLASS,
                "Time flows differently within.",
                "\u00a7bUse it on the \u00a76Spinning Wheel \u00a77to open",
                "\u00a77the rite: choose a fallen player, or Vertin",
                "\u00a77or Sonetto (one each), then \u00a7epull the thread\u00a77 -",
                "\u00a77hold to pull, and keep it in the gold band.",
                "\u00a78Spent only when a soul comes back.",
                "",
                "\u00a76Solo hardcore: \u00a77right-click \u00a7dVertin \u00a77with one",
                "\u00a77to entrust it. The next time you fall, Vertin",
                "\u00a77revives you on the island \u00a78(one use).");

        reg(ModItems.VERTIN_HAT,
                "\u00a7dThe hat of the Arcanist. \u00a78Armour: helmet.",
                "\u00a77Spell power \u00a7a+50% \u00a77self - \u00a7a+65% \u00a77allies (17m).",
                "\u00a77Arcanist EXP \u00a7ax2 \u00a77(you + allies).",
                "\u00a7e\u00a7lOnly works while holding a Suitcase.");
        reg(ModItems.VERTIN_SUIT,
                "\u00a7dThe coat that goes with the hat. \u00a78Armour: chest.",
                "\u00a76Set: \u00a77worn with the \u00a7dVertin Hat\u00a77, the ally aura",
                "\u00a77reaches \u00a7f24 \u00a77blocks instead of 17.",
                "\u00a7e\u00a7lOnly works while holding a Suitcase.");
        reg(ModItems.VERTIN_LEGGINGS,
                "\u00a7dPlain dark trousers. \u00a78Armour: legs.",
                "\u00a77One of the two pieces that finish the set,",
                "\u00a77and diamond-grade protection.");
        reg(ModItems.VERTIN_BOOTS,
                "\u00a7dTurned down at the cuff. \u00a78Armour: feet.",
                "\u00a76All four worn: \u00a77max mana \u00a7a+200\u00a77.",
                "\u00a77Diamond-grade protection, and enchantable.");

        reg(ModItems.FORGET_GLASSES,
                "\u00a7eThe Forget Me Not's own lenses. \u00a78Curio: head.",
                "\u00a77Nature spell power \u00a7a+20% \u00a78(every poison spell).",
                "\u00a77Invisible things are simply \u00a7fvisible \u00a77to you.",
                "\u00a78Taken from the mini boss \u2014 it always leaves them.");
        reg(ModItems.ARCANIST_ID,
                "\u00a79Identification of an arcanist.",
                "\u00a77Curio charm: \u00a7a+10% maximum mana\u00a77.",
                "\u00a7bShow it to Sonetto to attune the Arcanist Aura.");
        reg(ModItems.ARCANIST_HELMET,
                "\u00a7dFoundation Standard Uniform: the eyepiece.",
                "Gold-framed, over the right eye. Grants",
                "resilience against the Storm's reversal.");
        reg(ModItems.ARCANIST_CHESTPLATE,
                "\u00a7dFoundation Standard Uniform: the coat.",
                "White, high-collared, cut from arcanist",
                "cloth. Wards off arcane harm.");
        reg(ModItems.ARCANIST_LEGGINGS,
                "\u00a7dFoundation Standard Uniform: the trousers.",
                "Movement feels lighter in reversed time",
                "while wearing these.");
        reg(ModItems.ARCANIST_BOOTS,
                "\u00a7dFoundation Standard Uniform: the shoes.",
                "Said to keep the wearer grounded",
                "when timelines shift underfoot.");
        reg(ModItems.SUITCASE_MASTER_CARD,
                "\u00a76A card of absolute authority.",
                "Unlocks and configures the Dimensional",
                "Suitcase for use.");
        reg(ModItems.SUITCASE_RESET_CARD,
                "\u00a7eResets the Dimensional Suitcase.",
                "Wipes all stored timeline data.",
                "\u00a7cUse with caution.");
        reg(ModItems.COMPUTER_SUITCASE_ITEM,
                "\u00a7bA quantum processor in a suitcase.",
                "\u00a75Island Dimension only. \u00a77Mines like",
                "obsidian. Unlock with a Master Card.");
        reg(ModItems.DIMENSION_PORTAL_ITEM,
                "\u00a75The Timekeeper Suitcase.",
                "Places a personal island dimension",
                "anchor. \u00a78One per world. \u00a77Hardcore gift.");
        reg(ModItems.LOCATED_SUITCASE,
                "\u00a75A map etched with arcanist powder,",
                "\u00a77tuned to your \u00a75Timekeeper Suitcase\u00a77.",
                "\u00a77Right-click to warp to its Overworld anchor.",
                "\u00a78Single use. Consumed on teleport.");
        reg(ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL,
                "\u00a75An artifact worn in the \u00a7dEuphoria \u00a75slot.",
                "\u00a77Enemies hit by your \u00a7cfire spells \u00a77lose",
                "\u00a77\u00a7c20% DEF \u00a77for 5s.",
                "\u00a77Taking damage: \u00a7b+25% mana regen \u00a77(5s).",
                "\u00a76Immune to burning damage \u00a78(you still catch fire).");
        reg(ModItems.OVERGROWN_KEY,
                "\u00a7aA key wrapped in living vines.",
                "\u00a77Bring it to \u00a7aDruvis\u00a77 to \u00a7droll\u00a77 a new Euphoria",
                "\u00a77artifact, or \u00a76rank one up \u00a78(+1, up to Rank 4)\u00a77.",
                "\u00a78One action per key - sealed parcels only.");
        reg(ModItems.KEY_OF_THOUGHT,
                "\u00a76\u00a7l\u2726 Legendary",
                "\u00a7eA key humming with quiet insight.",
                "\u00a77Bring it to \u00a7eRegulus\u00a77 to \u00a7droll a random Buddy\u00a77.",
                "\u00a78One per key - sealed parcels only.");
        reg(ModItems.KERN_MADAM,
                "\u00a7eA gown of cream silk and coral, folded small.",
                "\u00a77Spend one at a \u00a76Gilded Annuity\u00a77 to raise what",
                "\u00a77it pays, how often, or how much it will hold.",
                "\u00a78Parcels, a little more often than a key - also rarely on a fishing line.");
        reg(ModItems.GILDED_ANNUITY,
                "\u00a76A cage that keeps money instead of a bird.",
                "\u00a77Unlock it at its own panel, then leave it be.",
                "\u00a77It settles a sum every few days whether or not",
                "\u00a77you are anywhere near it \u2014 collect before it fills.",
                "\u00a78Carries its upgrades with it when picked up.");
        reg(ModItems.SPINNING_WHEEL,
                "\u00a76The island's waterwheel. One only, and only there.",
                "\u00a77It turns gently while \u00a76The Wheel of Life\u00a77 is open on it,",
                "\u00a77hard and gold when a soul is drawn back through it,",
                "\u00a77and widdershins for ten minutes when one is lost.",
                "\u00a78The \u00a76Critical Point\u00a78 is used on it, and only on it.");
        reg(ModItems.CALLING_BELL,
                "\u00a76A brass bell on a plinth, wired to nothing.",
                "\u00a77Right-click it and pick an islander; they walk out",
                "\u00a77of wherever they were and arrive at the bell.",
                "\u00a78Island only - one call per cooldown - the Tablet used to do this.");
        reg(ModItems.AURA_OF_ARCANUM,
                "\u00a7dA shard of crystallised aura.",
                "\u00a77Right-click \u00a7dMatilda\u00a77, then press \u00a7ere-roll\u00a77 in her Codex.",
                "\u00a78Craft: glass ring + 4 Storm Fragment + Arcanist Shard.");

        reg(ModItems.LARVA_MASK,
                "\u00a75Larva's pale beaked mask. \u00a78Helmet.",
                "\u00a77Worn, the Manus do not hunt you",
                "\u00a77until you strike them.",
                "\u00a78Larva always leaves it behind.");
        reg(ModItems.LARVA_GAUNTLET,
                "\u00a75Larva's plated gauntlet.",
                "\u00a77Poisons for 3 seconds on a hit.",
                "\u00a78Larva never takes them off.");
        reg(ModItems.ANIMUS_STAFF,
                "\u00a75Animus's staff, grown rather than carved.",
                "\u00a77Left click: an \u00a79Ink Orb\u00a77. Sneak + left click:",
                "\u00a77an \u00a79Ink Well\u00a77 where you look - it fills, then erupts.",
                "\u00a77Right click: your \u00a7dIron's\u00a77 spell. Held: more",
                "\u00a77spell power, \u00a79Ink\u00a77 above all, and more mana.",
                "\u00a78Animus always leaves it behind.");
        reg(ModItems.MANUS_LANTERN,
                "\u00a75A Lantern Bearer's lantern.",
                "\u00a77Use on a block: \u00a7fset it down\u00a77 - a lantern,",
                "\u00a77standing or hanging, that lights the place.",
                "\u00a77Use at nothing: everything living within",
                "\u00a7716 blocks glows and loses invisibility.",
                "\u00a78Sometimes dropped by a Lantern Bearer.");

        reg(ModItems.THE_DRAGON_HEAD,
                "\u00a75A draconic head.",
                "\u00a77Place it as a block, \u00a77or wear it in your",
                "\u00a77\u00a7fvanilla helmet slot \u00a78(cosmetic).");

        reg(ModItems.WRAPPED_KEEPSAKE,
                "\u00a7dAn empty gift box, tied with ribbon.",
                "\u00a77Right-click to \u00a7fwrap one item\u00a77 inside.",
                "\u00a77Rarer contents mean \u00a7dhigher regard \u00a78(1-5 stars)\u00a77.",
                "\u00a7c\u00a7lThe wrapping seals once \u00a78\u2014 the item cannot be taken back.",
                "\u00a77Something precious enough also grants \u00a7c+hearts \u00a77while held.",
                "\u00a78Iron 1 - Diamond 3 - Dragon Egg 10");

        reg(ModItems.JUSTICE_JOURNEY,
                "\u00a75Euphoria artifact \u00a78(the long way round).",
                "\u00a7b[Guardian's Resolve] \u00a77you take less damage \u2014 and deal exactly as much more.",
                "\u00a76[Ritual Dance] \u00a77builds when you or an ally is hurt - breakpoints at \u00a7e4\u00a77 and \u00a7e8\u00a77.",
                "\u00a7e[Banish Evil] \u00a77at 4 stacks your hits arc to a second foe.",
                "\u00a7d[Call of Thunder: #0305] \u00a77Moxie ultimate \u2014 at Rank IV it fires \u00a7eitself\u00a77.",
                "\u00a78Standing in front of the damage is how you arm it.");

        reg(ModItems.HUNDRED_EYES,
                "\u00a75Euphoria artifact \u00a78(the warm muzzle).",
                "\u00a7a[Argus Epiphany] \u00a77ranged hits \u00a7ePinpoint\u00a77 a foe; combat start loads 5 \u00a7bbullets\u00a77.",
                "\u00a76[Grave Digger] \u00a77spend 3 bullets on a marked foe \u2014 follow-up shot + a random boon.",
                "\u00a7d[No Mark Unstruck] \u00a77the follow-up splashes \u00a7eevery\u00a77 marked foe nearby.",
                "\u00a7b[Ceremonious] \u00a77scales with marks alive - Ultimate Might - 10% double tap.",
                "\u00a78Bows, crossbows, tridents and Nature spells count. Melee does not.");

        reg(ModItems.BITTERSWEET_WALTZ,
                "\u00a75Euphoria artifact \u00a78(dental waltz).",
                "\u00a7d[Baby Tooth] \u00a77Eureka heals allies & rots foes' teeth.",
                "\u00a7b[Empty Gums] \u00a77round start: Haste + gum-shield (Absorption).",
                "\u00a76[Lullaby] \u00a77round start: Strength + Regeneration.");

        reg(ModItems.ECHOES_BELOW,
                "\u00a75Euphoria artifact \u00a78(Virtues).",
                "\u00a7b[Mercy] \u00a77crit scales with the foe's remaining HP.",
                "\u00a7f[Glory] \u00a77spell hits stack Critical DMG.",
                "\u00a75Shadow Slash on melee - empowered After AD 778.");

        reg(ModItems.OPEN_WING,
                "\u00a75Euphoria artifact \u00a78(curse & poison).",
                "\u00a72[Hag's Bane] \u00a77hits curse foes: +5% dmg (stack) & Poison.",
                "\u00a7a[Ancient Ritual] \u00a77Moxie builds \u2192 poison burst on cursed foes.",
                "\u00a76[Genesis] \u00a77extra Nature damage per curse stack.");

        reg(ModItems.SHINE_BRIGHT_LIKE_REGULUS,
                "\u00a75Euphoria artifact \u00a78(spotlight).",
                "\u00a7eHealing Circle - auto Guiding Bolt - Sturdiness.",
                "\u00a7eImpromptu fires +1 bolt - Sleepless Rave.",
                "\u00a76Rockstar Spotlight: foes take \u00a7c+25% dmg\u00a76.");

        reg(ModItems.OMNIPRESENT_PEACE,
                "\u00a75Euphoria artifact \u00a78(revelation).",
                "\u00a7e[Disciple] \u00a77hits curse foes: DEF down, Poison & Burn.",
                "\u00a7b[Duty] \u00a77each round: Strength - Speed - Haste.",
                "\u00a76[The Revelation] \u00a77Moxie ultimate: Chain Lightning / Thunderstorm.");

        reg(ModItems.GLASFEDER,
                "\u00a75Sonetto's pen, an arcanist staff.",
                "\u00a77+30% \u00a7fSpell Power \u00a78- \u00a77+25% \u00a7dMana Regen",
                "\u00a77+20% \u00a76Sonetto Spell Power",
                "\u00a77Left click: \u00a7fCommandment V",
                "\u00a77Sneak + left click: \u00a7fExhortation IX",
                "\u00a78Right click: your book's spell.",
                "\u00a78800 uses; mend it with Amethyst Shards.");
        reg(ModItems.GUIDING_STAFF,
                "\u00a7eThe Guiding One's Creation's own light, in a staff.",
                "\u00a77Left click: \u00a7fher starbursts \u00a77where you look \u00a78(1.5 s)",
                "\u00a77Sneak + left click: \u00a7fher beam from the sky \u00a78(24 s)",
                "\u00a77+10% \u00a7fSpell Power \u00a78- \u00a77+25% \u00a7eGuiding Spell Power",
                "\u00a77+250 \u00a7bMax Mana \u00a78- \u00a77+15% \u00a7dMana Regeneration",
                "\u00a78Craft: 3 Guiding Gold, Black Substance, a blaze rod.");
        reg(ModItems.SUITCASE_TABLET,
                "\u00a7bA handheld terminal for the island's storage.",
                "\u00a77Right-click a \u00a7eComputer Suitcase \u00a77to \u00a7dinstall\u00a77 (10 min;",
                "\u00a77speed it up with the \u00a7eAdd Time \u00a77button).",
                "\u00a77Then right-click boxes to \u00a7alink\u00a77 them \u00a78(cap 50).",
                "\u00a77Open it to browse every linked box at once.",
                "\u00a78Raise the cap with \u00a7eMaster Cards \u00a78(+50, max 1000).");
        reg(ModItems.STORM_ALMANAC,
                "\u00a75A pocket watch that keeps the weather.",
                "\u00a77Right-click to open the dial, again to shut it.",
                "\u00a77The hand is the world clock \u2014 \u00a7cthe red mark",
                "\u00a77is dusk\u00a77, the one moment each day the sky rolls.",
                "\u00a78The number is that roll's odds. Switch items to pocket it.");

        reg(ModItems.UNCLAIMED_PARCEL,
                "\u00a78Sealed, and nobody ever came for it.",
                "\u00a77The \u00a7eonly\u00a77 source of this mod's found materials.",
                "\u00a77Opens once: \u00a7a2-3 \u00a77materials, and a \u00a7b12% \u00a77key.",
                "\u00a75\u00a7l5% \u00a77instead: packed with \u00a78Black Substance\u00a77.",
                "\u00a78Structure chests \u00a77(5%)\u00a78, and far more often in",
                "\u00a78The Depth of Myth's chests \u00a77(8-20%, deeper is more)\u00a78.");
        reg(ModItems.FROSTBOUND_PARCEL,
                "\u00a7bThe cold got to it first.",
                "\u00a77Same contents as an \u00a77Unclaimed Parcel, but the",
                "\u00a75\u00a7lBlack Substance \u00a77jackpot is \u00a7ddoubled to 10%\u00a77.",
                "\u00a78Structure chests where snow falls \u00a77(7.5%)\u00a78.");

        reg(ModItems.EXIT_DOOR,
                "\u00a75A two-block door out of the island.",
                "\u00a77Right-click to leave the way you came in.",
                "\u00a77Right-click holding \u00a7fanother door \u00a77to wear its face \u2014",
                "\u00a77it keeps \u00a7eglowing \u00a77whatever it looks like.",
                "\u00a78Sneak + empty hand to strip the disguise.");
        reg(ModItems.SUITCASE_WARP_PAD,
                "\u00a75A plate that catches you when you arrive.",
                "\u00a77Right-click it \u00a75on the island \u00a77to land here instead",
                "\u00a77of at the dock. Right-click again to release it.",
                "\u00a78Yours alone \u2014 everyone can set their own.");

        reg(ModItems.TOME_OF_THE_EON,
                "\u00a76The book in your hands, indexing itself.",
                "\u00a77Right-click for the relic index and the Bestiary.",
                "\u00a77The meter counts every relic found and islander met \u2014",
                "\u00a77the relics in the order of the creative tab, nothing hidden.",
                "\u00a78Craft: a \u00a7fbook \u00a78+ a \u00a75Hofmann Knot\u00a78.");
        reg(ModItems.ARCANIST_SHARD_ESSENCE,
                "\u00a75A shard boiled down to what it was made of.",
                "\u00a77The densest form the Arcanist's work takes.",
                "\u00a77The heart of a \u00a7dWishing Orb\u00a77 \u2014 its one use.",
                "\u00a78Craft: Arcanist Shard + 2 Powder + Storm Fragment.");
        reg(ModItems.WISHING_ORB,
                "\u00a7dGlass with a small weather of its own inside.",
                "\u00a77Right-click for \u00a7f4 \u00a77wishes. You may take \u00a7fone\u00a77.",
                "\u00a77Call the aura back - turn the Storm aside -",
                "\u00a77ask for another year - be thought well of.",
                "\u00a78A wish out of season is greyed out, not hidden.",
                "\u00a78The orb shatters. Then \u00a7f4 min \u00a78before the next.",
                "\u00a78Craft: 4 Storm Fragments around an Essence.");
        reg(ModItems.FRENCH_BLUE,
                "\u00a79A cut stone that keeps a light it was not given.",
                "\u00a77Every face throws back a different blue.",
                "\u00a78A gem, and nothing but \u2014 worth what it is worth.");
        reg(ModItems.THE_GRAY,
                "\u00a78A manacle, opened, and never closed again.",
                "\u00a77The chain still hangs from where the band broke.",
                "\u00a78Someone got out. The Tome does not say who.");

        reg(ModItems.TREMBLING_TOOTH,
                "\u00a78Still warm. It has not stopped shaking.",
                "\u00a77One of the four materials \u00a7cMr. Apple \u00a77levels on.",
                "\u00a77Drops \u00a7f1-2 \u00a77at a time, unlike the other three.",
                "\u00a78Parcels only \u00a77(~22% of each of 2-3 rolls)\u00a78.");
        reg(ModItems.MAGNESIA_CRYSTAL,
                "\u00a7bA cold white crystal that will not sit still.",
                "\u00a77One of the four materials \u00a7cMr. Apple \u00a77levels on.",
                "\u00a77Also the \u00a75core \u00a77of a \u00a75Suitcase Warp Pad\u00a77.",
                "\u00a78Parcels only \u00a77(~22% of each of 2-3 rolls)\u00a78.");
        reg(ModItems.LIQUEFIED_TERROR,
                "\u00a75Someone's fear, and it kept its shape.",
                "\u00a77One of the four materials \u00a7cMr. Apple \u00a77levels on.",
                "\u00a78Parcels only \u00a77(~22% of each of 2-3 rolls)\u00a78.");
        reg(ModItems.ROUGH_SILVER_INGOT,
                "\u00a77Silver poured in a hurry and never filed down.",
                "\u00a77One of the four materials \u00a7cMr. Apple \u00a77levels on.",
                "\u00a77Regulus at \u00a7e400 \u00a77bond shaves 1-2 off one of them.",
                "\u00a78Parcels only \u00a77(~22% of each of 2-3 rolls)\u00a78.");
        reg(ModItems.BROOM_JET,
                "A broom with a jet where the bristles were.",
                "\u00a77Right-click it down, then right-click to ride.",
                "\u00a78Burns any furnace fuel. Lilya upgrades it:",
                "\u00a78speed, handling, fuel, cargo and durability.");
        reg(ModItems.QUEST_BOARD,
                "A noticeboard, three blocks by two.",
                "\u00a77Needs a clear \u00a7f3x2 \u00a77of wall. Right-click to read.",
                "\u00a78Postings rebuild every year, and only ever ask for",
                "\u00a78places you have already been.");
        reg(ModItems.PROTECTION_DOVE,
                "A ward set into the ground.",
                "\u00a77The chunk it stands in keeps its shape through",
                "\u00a77a Storm, and shelters whoever is standing on it.",
                "\u00a78Place it. Carrying one does nothing.");

        reg(ModItems.DOVE_TOWER,
                "The perch a Protection Dove is set upon.",
                "\u00a78Decorative on its own.");
        reg(ModItems.MYTH_MURAL,
                "\u00a73The mural Muriel painted from the Depths' memories.",
                "\u00a77Hangs like a painting: needs a clear \u00a7f24x10 \u00a77wall.",
                "\u00a77Walk into it to enter \u00a73The Depth of Myth \u00a77at 10m.",
                "\u00a78Breaking it gives the mural back.",
                "\u00a78Vertin sells one for 20 Storm Fragments.");
        reg(ModItems.MURAL_FRAGMENT,
                "\u00a73A flake of painted memory.",
                "\u00a77Use it in the Depth: enough of them sink you \u00a7f10m\u00a77.",
                "\u00a77Costs \u00a7f2 \u00a77from 10m, rising to \u00a7f6 \u00a77by 90m.",
                "\u00a78Found in the Depth's chests and on its manifested.",
                "\u00a78Vertin sells 3 for 4 Storm Fragments.");
        reg(ModItems.RISING_RAINDROP,
                "\u00a7b'The last raindrop to rise.'",
                "\u00a77Use it in the Depth to rise to your mural.",
                "\u00a77There is no door out \u2014 bring one in.",
                "\u00a78Rarely dropped and found in the Depth too.",
                "\u00a78Vertin sells one for 2 Storm Fragments.");
    }

    /**
     * Resolves the registry object when the static block runs and keys the map by the resulting
     * Item, so loreFor lookups compare Item instances, not registry names.
     */
    private static void reg(RegistryObject<Item> entry, String... lines) {
        LORE.put(entry.get(), lines);
    }

    /** Bestiary row icons, in row order; the last row has no egg and uses a vanilla item. */
    private static Item[] beastEggs() {
        // Returns a new array on every call, indexed by beast number like BEAST_IDS. rowIcon and
        // beast() both index it directly, so it must hold exactly one icon per beast, 28 in all.
        return new Item[]{
            ModItems.VERTIN_SPAWN_EGG.get(), ModItems.SONETTO_SPAWN_EGG.get(),
            ModItems.MATILDA_SPAWN_EGG.get(), ModItems.DRUVIS_SPAWN_EGG.get(),
            ModItems.REGULUS_SPAWN_EGG.get(), ModItems.LILYA_SPAWN_EGG.get(),
            ModItems.SOTHEBY_SPAWN_EGG.get(), ModItems.NEWBABEL_SPAWN_EGG.get(),
            ModItems.MASKED_FOLLOWER_AMAZON_SPAWN_EGG.get(),
            ModItems.MASKED_FOLLOWER_THRALL_SPAWN_EGG.get(), ModItems.FORGET_ME_NOT_SPAWN_EGG.get(),
            ModItems.LARVA_SPAWN_EGG.get(), ModItems.LANTERN_BEARER_SPAWN_EGG.get(),
            ModItems.ANIMUS_SPAWN_EGG.get(), ModItems.VEILED_ACOLYTE_SPAWN_EGG.get(),
            ModItems.CARBUNCLEW_SPAWN_EGG.get(), ModItems.MUSHROOM_LION_SPAWN_EGG.get(),
            ModItems.STEAMPUNK_OWL_SPAWN_EGG.get(), ModItems.ALIEN_SNAIL_SPAWN_EGG.get(),
            ModItems.SLIME_CAT_SPAWN_EGG.get(), ModItems.SKULL_PLANT_SPAWN_EGG.get(),
            ModItems.MYCELIUM_KING_SPAWN_EGG.get(), ModItems.CRITTER_KINGBUNCLEW_SPAWN_EGG.get(),
            ModItems.STORM_SKELETON_SPAWN_EGG.get(), ModItems.STORM_ZOMBIE_SPAWN_EGG.get(),
            ModItems.STORM_SPIDER_SPAWN_EGG.get(), ModItems.STORM_CREEPER_SPAWN_EGG.get(),
            Items.f_42410_
        };
    }

    /**
     * The single source of aura order: the constructor, aura() and rowTint all index the array
     * this returns. Aura subject numbers therefore stay meaningful only while AuraColor.byTier
     * returns its auras in the same order each time.
     */
    private static AuraColor[] aurasByTier() {
        return AuraColor.byTier();
    }

    /** The Lore shown on an item's card, or nothing written. */
    public static String[] loreFor(Item item) {
        // Never returns null. An item with no lines gets a new empty array, which relic() turns
        // into the 'No record written.' and 'Nothing further recorded.' placeholders.
        return LORE.getOrDefault(item, new String[0]);
    }

    /**
     * Row entries per tab, indexed like TAB_LABELS. The array is sized from that static field,
     * which is set before any instance field is initialised; the constructor fills it and
     * entries() hands it out.
     */
    private final Entry[][] entries = new Entry[TAB_LABELS.length][];
    /** Per tab, each row's subject index; -1 for headers. */
    private final int[][] subject = new int[TAB_LABELS.length][];

    /** The relic table in shelf order, for relicIndexOf; derived from GROUPS(). */
    private final Item[] flatRelics;

    /**
     * Crafting recipes per item, filled lazily by recipesFor and kept for the life of this
     * instance. An empty list is stored too, so an uncraftable item is looked up only once while a
     * level exists.
     */
    private final Map<Item, List<CraftingRecipe>> recipeCache = new HashMap<>();

    /** Storm leaf rows come after the guide rows; spell rows after the schools. */
    private static final int STORM_LEAVES = 100;
    /**
     * Spell subjects are 100 plus the spell's position in SpellCodex.SPELLS, and school subjects
     * count from 0. rowIcon and detail tell them apart with s >= 100, which holds only while there
     * are fewer than 100 schools.
     */
    private static final int SPELL_PAGE = 100;
    /** Boss rows are boss index * stride + page: open, then sealed. */
    private static final int BOSS_STRIDE = 1000;
    /**
     * Open pages use 0-99 within a boss's thousand, and sealed pages use 100 upward. Boss 2's
     * fourth sealed page is 2*1000 + 100 + 3 = 2103, which decodes as boss 2103/1000 = 2, page
     * 103, sealed index 3.
     */
    private static final int BOSS_SEALED = 100;
    /** Depth rows run after the guide rows: items, then zones. */
    private static final int DEPTH_ITEM = 100;
    /**
     * Depth guide rows take 0-99, items 100-199 and zones 200 upward. At most 100 guide rows and
     * 100 items fit before the codes of one range run into the next.
     */
    private static final int DEPTH_ZONE = 200;

    /**
     * Tab order is positional: the constructor fills entries[0] to entries[7], and every query
     * tests tab numbers 0 to 7 against it. Labels can be renamed freely, but reordering them means
     * moving those numbers too.
     */
    private static final String[] TAB_LABELS = {
        "Relics", "Bestiary", "Auras", "The Storm", "The Arcanist", "The Depth", "Bosses", "Spells"
    };

    /**
     * Builds every tab's rows once, pairing each Entry with a subject code: -1 for headers,
     * otherwise an index or an offset code that the query methods decode. Labels are resolved
     * here, so item names, boss met state and spell translations are those current when the Codex
     * is constructed.
     */
    public CodexIndex() {
        // Read once, so one fresh set of arrays feeds both the rows and flatRelics.
        Item[][] GROUPS = GROUPS();
        List<Entry> relicRows = new ArrayList<>();
        List<Integer> relicSubjects = new ArrayList<>();
        List<Item> flat = new ArrayList<>();
        // GROUP_NAMES is indexed by g, so it needs at least as many names as there are shelves.
        for (int g = 0; g < GROUPS.length; g++) {
            relicRows.add(Entry.header(GROUP_NAMES[g]));
            relicSubjects.add(-1);
            // The subject is the item's position in the flat list, not its row. The Tome is row 1
            // with subject 0, and the Dimension Portal is row 3 with subject 1, because group
            // headers take rows 0 and 2.
            for (Item it : GROUPS[g]) {
                // The label is read from a fresh one-item stack while the index is built and then
                // stored as a plain string.
                relicRows.add(Entry.item(new ItemStack(it).m_41786_().getString()));
                relicSubjects.add(flat.size());
                flat.add(it);
            }
        }
        // flatRelics and subject[0] are built in step here; relic(), relicIndexOf and locate all
        // assume that a relic subject s names flatRelics[s].
        flatRelics = flat.toArray(new Item[0]);
        entries[0] = relicRows.toArray(new Entry[0]);
        subject[0] = relicSubjects.stream().mapToInt(Integer::intValue).toArray();

        // Bestiary
        List<Entry> beastRows = new ArrayList<>();
        List<Integer> beastSubjects = new ArrayList<>();
        // from carries the previous group's end, so each group starts where the last one stopped.
        // With ends 8, 15, 23, 27, 28 the rows become a header then beasts 0-7, a header then
        // 8-14, and so on to Apple Buddy alone under Others.
        int from = 0;
        for (int g = 0; g < BEAST_GROUP_NAMES.length; g++) {
            beastRows.add(Entry.header(BEAST_GROUP_NAMES[g]));
            beastSubjects.add(-1);
            for (int i = from; i < BEAST_GROUP_ENDS[g]; i++) {
                beastRows.add(Entry.item(BEAST_NAMES[i]));
                // Bestiary subjects are plain beast indices with no offset, so rowIcon, carried
                // and beast() use them as they are.
                beastSubjects.add(i);
            }
            from = BEAST_GROUP_ENDS[g];
        }
        entries[1] = beastRows.toArray(new Entry[0]);
        subject[1] = beastSubjects.stream().mapToInt(Integer::intValue).toArray();

        // Auras
        AuraColor[] auras = aurasByTier();
        List<Entry> auraRows = new ArrayList<>();
        List<Integer> auraSubjects = new ArrayList<>();
        // Holds the tier of the previous aura; starting from null makes the first aura always open
        // a header.
        AuraColor.Tier last = null;
        for (int i = 0; i < auras.length; i++) {
            // A header is added only when the tier differs from the previous aura's tier. Tiers
            // read as single groups only as far as byTier lists each tier's auras next to one
            // another; a tier that reappeared later would get a second header.
            if (auras[i].tier != last) {
                last = auras[i].tier;
                auraRows.add(Entry.header(last.display));
                auraSubjects.add(-1);
            }
            auraRows.add(Entry.item(auras[i].displayName));
            // The subject is the aura's position in the byTier array, which aura() and rowTint
            // read back from the same method.
            auraSubjects.add(i);
        }
        entries[2] = auraRows.toArray(new Entry[0]);
        subject[2] = auraSubjects.stream().mapToInt(Integer::intValue).toArray();

        // The Storm: the guide chapters, then the contents by type.
        List<Entry> stormRows = new ArrayList<>();
        List<Integer> stormSubjects = new ArrayList<>();
        // Only the first two Storm group names are used: one heads the guide chapters and the
        // other heads the leaves.
        stormRows.add(Entry.header(StormCodex.GROUPS[0]));
        stormSubjects.add(-1);
        for (int i = 0; i < StormCodex.GUIDE.length; i++) {
            stormRows.add(Entry.item(StormCodex.GUIDE[i].row()));
            stormSubjects.add(i);
        }
        stormRows.add(Entry.header(StormCodex.GROUPS[1]));
        stormSubjects.add(-1);
        for (int i = 0; i < StormCodex.LEAVES.length; i++) {
            stormRows.add(Entry.item(StormCodex.LEAVES[i].row()));
            // Leaf rows are offset by STORM_LEAVES (100) so rowIcon and detail can tell them from
            // guide rows with one comparison: leaf 0 is subject 100, and guide chapter 5 is
            // subject 5. The guide must stay under 100 chapters for this to hold.
            stormSubjects.add(STORM_LEAVES + i);
        }
        entries[3] = stormRows.toArray(new Entry[0]);
        subject[3] = stormSubjects.stream().mapToInt(Integer::intValue).toArray();

        // The Arcanist: one header, then its pages.
        entries[4] = flatTab(ARC_ENTRIES, "The Arcanist");
        // Subjects are -1, 0, 1, 2, 3 for the header and four pages, and detail() falls through to
        // prose with ARC_ENTRIES[s] for this tab.
        subject[4] = flatSubjects(ARC_ENTRIES.length);

        // The Depth of Myth: the guide, its items, then its zones.
        List<Entry> depthRows = new ArrayList<>();
        List<Integer> depthSubjects = new ArrayList<>();
        depthRows.add(Entry.header(DepthCodex.GROUPS[0]));
        depthSubjects.add(-1);
        for (int i = 0; i < DepthCodex.GUIDE.length; i++) {
            depthRows.add(Entry.item(DepthCodex.GUIDE[i].row()));
            depthSubjects.add(i);
        }
        depthRows.add(Entry.header(DepthCodex.GROUPS[1]));
        depthSubjects.add(-1);
        // Fetched once here, but rowIcon, carried, detail and recipeSubject call
        // DepthCodex.items() again and index it by s - DEPTH_ITEM. It therefore has to return the
        // same order each time.
        Item[] depthItems = DepthCodex.items();
        for (int i = 0; i < depthItems.length; i++) {
            depthRows.add(Entry.item(new ItemStack(depthItems[i]).m_41786_().getString()));
            // Item i gets subject 100 + i; with three items the codes are 100, 101 and 102.
            depthSubjects.add(DEPTH_ITEM + i);
        }
        depthRows.add(Entry.header(DepthCodex.GROUPS[2]));
        depthSubjects.add(-1);
        for (int i = 0; i < DepthCodex.ZONES.length; i++) {
            depthRows.add(Entry.item(DepthCodex.ZONES[i].row()));
            // Zone i gets 200 + i, and detail() hands i back to DepthCodex.detail as the zone's
            // own index.
            depthSubjects.add(DEPTH_ZONE + i);
        }
        entries[5] = depthRows.toArray(new Entry[0]);
        subject[5] = depthSubjects.stream().mapToInt(Integer::intValue).toArray();

        // The Bosses: a header per boss, its open pages, then its sealed ones.
        List<Entry> bossRows = new ArrayList<>();
        List<Integer> bossSubjects = new ArrayList<>();
        for (int bi = 0; bi < BossCodex.BOSSES.length; bi++) {
            BossCodex.Boss b = BossCodex.BOSSES[bi];
            // Met state is read once per boss, here, and it only decides the sealed row labels.
            // carried() and detail() ask met() again on every call.
            boolean met = b.met();
            bossRows.add(Entry.header(b.name()));
            bossSubjects.add(-1);
            for (int i = 0; i < b.open().length; i++) {
                bossRows.add(Entry.item(b.open()[i].row()));
                // Open page i of boss bi is bi*1000 + i, so boss 0's pages are 0, 1, 2 and boss
                // 1's pages start at 1000.
                bossSubjects.add(bi * BOSS_STRIDE + i);
            }
            // Sealed rows stay in the index from the start, unnamed until
            // the boss has been met.
            for (int i = 0; i < b.sealed().length; i++) {
                // The label is fixed when the index is built. A boss met after that keeps its '? ?
                // ?' rows for this instance, while its sealed detail pages follow met() on each
                // call.
                bossRows.add(Entry.item(met ? b.sealed()[i].row() : "? ? ?"));
                bossSubjects.add(bi * BOSS_STRIDE + BOSS_SEALED + i);
            }
        }
        entries[6] = bossRows.toArray(new Entry[0]);
        subject[6] = bossSubjects.stream().mapToInt(Integer::intValue).toArray();

        // Spells: the schools, then every spell under its school.
        List<Entry> spellRows = new ArrayList<>();
        List<Integer> spellSubjects = new ArrayList<>();
        // The first spell group name heads the school rows, and GROUPS[g + 1] heads each school
        // below. SpellCodex.GROUPS therefore needs one more name than the order array has schools.
        spellRows.add(Entry.header(SpellCodex.GROUPS[0]));
        spellSubjects.add(-1);
        for (int i = 0; i < SpellCodex.SCHOOLS.length; i++) {
            spellRows.add(Entry.item(SpellCodex.SCHOOLS[i].row()));
            spellSubjects.add(i);
        }
        // Walk the schools in this order rather than spell-id order, so each
        // school's header appears once.
        SpellCodex.School[] order = {
            SpellCodex.INK, SpellCodex.FATE, SpellCodex.GUIDING,
            SpellCodex.SONETTO, SpellCodex.ENDER
        };
        // For each school in order, a full pass over SpellCodex.SPELLS picks out that school's
        // spells. A spell whose school is not among these five gets no row.
        for (int g = 0; g < order.length; g++) {
            spellRows.add(Entry.header(SpellCodex.GROUPS[g + 1]));
            spellSubjects.add(-1);
            for (int i = 0; i < SpellCodex.SPELLS.length; i++) {
                if (SpellCodex.SPELLS[i].school() != order[g]) {
                    continue;
                }
                // The label is the I18n translation of 'spell.seltevan.' plus the spell id, looked
                // up when the index is built.
                spellRows.add(Entry.item(I18n.m_118938_("spell.seltevan." + SpellCodex.SPELLS[i].id())));
                // The subject is 100 plus the spell's index in SPELLS, not its row, so
                // SpellCodex.icon and SpellCodex.page are both given that index.
                spellSubjects.add(SPELL_PAGE + i);
            }
        }
        entries[7] = spellRows.toArray(new Entry[0]);
        subject[7] = spellSubjects.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The shelf-order index of a relic, or -1. */
    private int relicIndexOf(Item item) {
        // Linear identity search over the shelf order. detail() uses it to route a Depth item to
        // its relic page, and it returns -1 when the item is on no shelf.
        for (int i = 0; i < flatRelics.length; i++) {
            if (flatRelics[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /** Header then plain rows for a tab with no groups. */
    private static Entry[] flatTab(String[] names, String header) {
        // One extra slot for the header at position 0; the names fill positions 1 onward.
        Entry[] out = new Entry[names.length + 1];
        out[0] = Entry.header(header);
        for (int i = 0; i < names.length; i++) {
            out[i + 1] = Entry.item(names[i]);
        }
        return out;
    }

    /**
     * Matches flatTab row for row: -1 for the header, then 0 to n-1. For n = 4 the result is {-1,
     * 0, 1, 2, 3}.
     */
    private static int[] flatSubjects(int n) {
        int[] out = new int[n + 1];
        out[0] = -1;
        for (int i = 0; i < n; i++) {
            out[i + 1] = i;
        }
        return out;
    }

    /**
     * Returns the static array itself, so a caller writing into it would change the labels every
     * instance reports.
     */
    @Override
    public String[] tabLabels() {
        return TAB_LABELS;
    }

    /**
     * An out-of-range tab gets a new empty array instead of an exception. A valid tab gets the
     * stored array itself, not a copy.
     */
    @Override
    public Entry[] entries(int tab) {
        return tab >= 0 && tab < entries.length ? entries[tab] : new Entry[0];
    }

    /**
     * Decodes the row's subject and picks an icon by tab: relic stacks, beast eggs, Depth item
     * stacks, Storm card faces and Spell card faces. Headers and the Aura, Arcanist and Boss rows
     * get the fallback stack from the final return, as do Depth guide and zone rows.
     */
    @Override
    public ItemStack rowIcon(int tab, int index) {
        int s = subjectOf(tab, index);
        // Headers and out-of-range rows carry -1 from subjectOf, so they stop here before any
        // array is indexed.
        if (s < 0) {
            return ItemStack.f_41583_;
        }
        if (tab == 0) {
            return new ItemStack(flatRelics[s]);
        }
        if (tab == 1) {
            // Builds the whole egg array on each call and takes slot s, the beast index stored by
            // the constructor.
            return new ItemStack(beastEggs()[s]);
        }
        // Depth item rows are the only Depth rows with an icon. The upper bound keeps zone codes
        // (200 up) out of the items array.
        if (tab == 5 && s >= DEPTH_ITEM && s < DEPTH_ZONE) {
            return new ItemStack(DepthCodex.items()[s - DEPTH_ITEM]);
        }
        if (tab == 3) {
            // Guide rows and leaf rows carry their card's own face.
            return new ItemStack(s >= STORM_LEAVES
                    ? StormCodex.LEAVES[s - STORM_LEAVES].icon().get()
                    : StormCodex.GUIDE[s].icon().get());
        }
        // Both branches are cast to ItemLike so the conditional has one type to pass to the
        // ItemStack constructor. Spells are looked up by their SPELLS index, and schools by their
        // own.
        if (tab == 7) {
            // A school's own card face, and its spells' too.
            return new ItemStack(s >= SPELL_PAGE
                    ? (ItemLike) SpellCodex.icon(s - SPELL_PAGE).get()
                    : (ItemLike) SpellCodex.SCHOOLS[s].icon().get());
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean carried(int tab, int index) {
        // False means the row is drawn as not yet found or unavailable. Headers return false, and
        // any row not singled out below returns true.
        int s = subjectOf(tab, index);
        if (s < 0) {
            return false;
        }
        if (tab == 0) {
            // Relics read as found while carried.
            return carriedNow(flatRelics[s]);
        }
        if (tab == 1) {
            // The Bestiary asks the client sighting record by registry id, so each BEAST_IDS entry
            // has to match the id that record uses.
            return BestiaryClientData.seen(BEAST_IDS[s]);
        }
        // Code 2103 gives page 103, which is not below 100, so that row follows BOSSES[2].met()
        // live, whereas code 2003 is always available.
        if (tab == 6) {
            // The sealed rows of an unmet boss are greyed.
            return s % BOSS_STRIDE < BOSS_SEALED || BossCodex.BOSSES[s / BOSS_STRIDE].met();
        }
        if (tab == 7) {
            // Spells grey out only when Iron's Spellbooks is not installed.
            return IronsCompat.loaded();
        }
        // Zones are tested before items because zone codes (200 up) also pass the item test s >=
        // 100. Guide rows fall through to the final true.
        if (tab == 5) {
            if (s >= DEPTH_ZONE) {
                // A tier you have not descended to yet.
                return DepthCodex.ZONES[s - DEPTH_ZONE].open();
            }
            if (s >= DEPTH_ITEM) {
                // Depth items read as found while carried.
                return carriedNow(DepthCodex.items()[s - DEPTH_ITEM]);
            }
        }
        // Aura, Storm and Arcanist rows, and Depth guide rows, always read as available.
        return true;
    }

    private int subjectOf(int tab, int index) {
        // The shared decoder for every per-row query: a bad tab or row gives -1, which the callers
        // treat like a header.
        if (tab < 0 || tab >= subject.length) {
            return -1;
        }
        int[] s = subject[tab];
        return index >= 0 && index < s.length ? s[index] : -1;
    }

    /**
     * Finds the Relics-tab row for a stack, or returns null. A null stack or one that fails the
     * check at the top gives null at once. Only the Relics tab is searched, so a Depth item's row
     * in The Depth is never returned. The Tome, shelf index 0, comes back as {0, 1}.
     */
    @Override
    public int[] locate(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        // The stack's Item is compared by identity, so the stack's count and other data play no
        // part.
        Item item = stack.m_41720_();
        // The outer loop finds the shelf index, and the inner loop turns it into a row, since rows
        // and shelf indices differ by the headers above.
        for (int i = 0; i < flatRelics.length; i++) {
            if (flatRelics[i] == item) {
                for (int e = 0; e < subject[0].length; e++) {
                    if (subject[0][e] == i) {
                        return new int[]{0, e};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Routes each tab to its page writer after decoding the subject. Relic, beast and aura pages
     * are built here, Storm, Spell and Depth pages by DepthCodex.detail, and Boss pages by
     * BossCodex.detail. The final prose call serves only The Arcanist, the one tab without a
     * branch of its own.
     */
    @Override
    public Detail detail(int tab, int entryIndex) {
        int s = subjectOf(tab, entryIndex);
        // Headers and invalid rows have no page, so callers receive null for them.
        if (s < 0) {
            return null;
        }
        if (tab == 0) {
            return relic(s);
        }
        if (tab == 1) {
            return beast(s);
        }
        if (tab == 2) {
            return aura(s);
        }
        if (tab == 3) {
            // A guide chapter and a contents row share one writer.
            return DepthCodex.detail(s >= STORM_LEAVES
                    ? StormCodex.LEAVES[s - STORM_LEAVES] : StormCodex.GUIDE[s], -1);
        }
        if (tab == 7) {
            // A spell's written page, or its school's.
            return DepthCodex.detail(s >= SPELL_PAGE
                    ? SpellCodex.page(s - SPELL_PAGE) : SpellCodex.SCHOOLS[s], -1);
        }
        if (tab == 5) {
            if (s >= DEPTH_ZONE) {
                // Zones pass their own index along.
                return DepthCodex.detail(DepthCodex.ZONES[s - DEPTH_ZONE], s - DEPTH_ZONE);
            }
            if (s >= DEPTH_ITEM) {
                // One writer for every relic: route through the real index.
                int relic = relicIndexOf(DepthCodex.items()[s - DEPTH_ITEM]);
                // A Depth item that is also shelved as a relic gets exactly its Relics-tab page.
                // One that is not shelved gets null.
                return relic < 0 ? null : relic(relic);
            }
            // Any Depth subject below 100 is a guide chapter.
            return DepthCodex.detail(DepthCodex.GUIDE[s], -1);
        }
        if (tab == 6) {
            // Integer division gives the boss and the remainder gives its page: 1001 is boss 1's
            // second open page.
            BossCodex.Boss b = BossCodex.BOSSES[s / BOSS_STRIDE];
            int page = s % BOSS_STRIDE;
            // Open pages are shown with no met check, and false is always passed as their third
            // argument.
            if (page < BOSS_SEALED) {
                return BossCodex.detail(b, b.open()[page], false);
            }
            // An unmet boss shows its name and place and NOTHING about what
            // it carries - not even which row you hovered.
            if (!b.met()) {
                return BossCodex.detail(b, BossCodex.LOCKED, false);
            }
            // The sealed index j counts from 0 after the 100 offset. The third argument is true
            // only for the sealed page whose index equals b.formPage().
            int j = page - BOSS_SEALED;
            return BossCodex.detail(b, b.sealed()[j], j == b.formPage());
        }
        // Only tab 4 reaches this line, since every other tab has returned above. s is the page
        // index 0-3 from flatSubjects, and the Arcanist ID serves as the page icon.
        return prose(ARC_ENTRIES[s], "The Arcanist", ARC_LINES[s],
                ModItems.ARCANIST_ID.get(), "Arcanist");
    }

    /**
     * Assembles a relic page from four sources: the item's lore split into Info and Notes, its
     * cached crafting recipes, the local player's inventory and the client's progress counters.
     */
    private Detail relic(int index) {
        Item item = flatRelics[index];
        ItemStack stack = new ItemStack(item);
        String[] lore = loreFor(item);
        String[] info = splitLore(lore, false);
        String[] notes = splitLore(lore, true);
        // The list is empty when no level is loaded or no crafting recipe matches. The Crafting
        // card then says the item cannot be crafted, and no ingredients are listed.
        List<CraftingRecipe> recipes = recipesFor(item);

        // Read on each call, so reopening the page after picking the item up changes this tile
        // without rebuilding the index.
        boolean have = carriedNow(item);
        // Four property tiles in a fixed order, with full-opacity ARGB colours. The second tile
        // turns an enum constant's name into sentence case through sentence(), and the last turns
        // gold when the item is in the pack.
        Stat[] stats = {
            new Stat(ItemStack.f_41583_, "Stack " + stack.m_41741_(), 0xFF3E2F1C),
            new Stat(ItemStack.f_41583_, sentence(stack.m_41791_().name()), 0xFFC9A24A),
            new Stat(ItemStack.f_41583_, stack.m_41763_() ? "Uses " + stack.m_41776_() : "No wear", 0xFF7C6849),
            new Stat(ItemStack.f_41583_, have ? "In your pack" : "Not carried", have ? 0xFFC9A24A : 0xFF7C6849)
        };

        // Empty when there is no recipe, and the ingredients heading passed to Detail is then an
        // empty string as well.
        Stat[] ingredients = ingredientsOf(recipes);
        // The Index card's figures work like this: shelf index 0 reads 'Relic 1 of N', and a
        // progress fraction of 0.456 rounds to '46% complete'.
        Card[] cards = {
            new Card("Info", stack, info.length > 0 ? info : new String[]{"No record written."}),
            new Card("Notes", new ItemStack(ModItems.TOME_OF_THE_EON.get()),
                    notes.length > 0 ? notes : new String[]{"Nothing further recorded."}),
            new Card("Crafting", craftIcon(recipes), craftLines(recipes)),
            new Card("Index", new ItemStack(ModItems.ARCANIST_ID.get()), new String[]{
                groupOf(item),
                "Relic " + (index + 1) + " of " + flatRelics.length,
                "\u00a78Codex " + Math.round(ProgressClientData.fraction() * 100) + "% complete"
            })
        };

        // The group name is passed as the page's subtitle argument here and is also printed on the
        // Index card; both come from groupOf.
        return new Detail(stack.m_41786_().getString(), stack, null, groupOf(item),
                "Properties", stats, ingredients.length > 0 ? "Ingredients" : "", ingredients, cards);
    }

    /** True when the local player is carrying the item right now. */
    private static boolean carriedNow(Item item) {
        // With no local player, nothing is carried; otherwise the inventory is asked about a set
        // holding just this one item.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_150109_().m_18949_(Set.of(item));
    }

    /**
     * Walks a freshly built copy of the shelves and returns the first group holding the item, or
     * 'Unfiled' when no group does.
     */
    private String groupOf(Item item) {
        Item[][] GROUPS = GROUPS();
        for (int g = 0; g < GROUPS.length; g++) {
            for (Item it : GROUPS[g]) {
                if (it == item) {
                    return GROUP_NAMES[g];
                }
            }
        }
        return "Unfiled";
    }

    /** Prose lines: those behind a \u00a78 colour code, or those without. */
    private static String[] splitLore(String[] lore, boolean wantNotes) {
        List<String> out = new ArrayList<>();
        for (String line : lore) {
            if (line == null || line.isEmpty()) {
                continue;
            }
            boolean isNote = line.startsWith("\u00a78");
            if (isNote == wantNotes) {
                out.add(line);
            }
        }
        return out.toArray(new String[0]);
    }

    private List<CraftingRecipe> recipesFor(Item item) {
        // A cached list, even an empty one, is returned without asking the level again.
        List<CraftingRecipe> cached = recipeCache.get(item);
        if (cached != null) {
            return cached;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no level, the empty result is not cached, so the same item is looked up again once
        // a world is loaded.
        if (mc.f_91073_ == null) {
            // No level: nothing to look up, and nothing cached.
            return List.of();
        }
        ItemStack target = new ItemStack(item);
        RegistryAccess access = mc.f_91073_.m_9598_();
        // Keeps the level's recipes of this type that match a one-item stack of the target, then
        // sorts them by a string key taken from each recipe. This keeps the first recipe, the one
        // ingredientsOf reads, the same from one lookup to the next.
        List<CraftingRecipe> found = mc.f_91073_.m_7465_().m_44013_(RecipeType.f_44107_).stream()
                .filter(r -> ItemStack.m_41656_(r.m_8043_(access), target))
                .sorted(Comparator.comparing(r -> r.m_6423_().toString()))
                .toList();
        // Stored before returning so that later pages and reopenings reuse it; nothing in this
        // class removes entries.
        recipeCache.put(item, found);
        return found;
    }

    /** The first recipe's grid, collapsed to distinct plain items. */
    private static Stat[] ingredientsOf(List<CraftingRecipe> recipes) {
        if (recipes.isEmpty()) {
            return new Stat[0];
        }
        CraftingRecipe recipe = recipes.get(0);
        List<Stat> out = new ArrayList<>();
        List<Item> seen = new ArrayList<>();
        // Reads only the first recipe. Each grid slot is represented by its first listed option,
        // slots with no options are skipped, and an item already seen adds no second tile.
        for (Ingredient ing : recipe.m_7527_()) {
            ItemStack[] opts = ing.m_43908_();
            if (opts.length == 0) {
                continue;
            }
            Item first = opts[0].m_41720_();
            if (seen.contains(first)) {
                continue;
            }
            seen.add(first);
            // The count covers every slot whose first option is this item. A grid with four Storm
            // Fragment slots and one Arcanist Shard slot yields tiles 'x4' and 'x1'.
            out.add(new Stat(new ItemStack(first), "x" + count(recipe, first)));
            // At most six distinct ingredients are shown, and any seventh or later one is left
            // off.
            if (out.size() >= 6) {
                break;
            }
        }
        return out.toArray(new Stat[0]);
    }

    /**
     * Counts slots by their first option only, the same rule ingredientsOf uses to pick tiles, so
     * a tile and its count agree.
     */
    private static int count(CraftingRecipe recipe, Item item) {
        int n = 0;
        for (Ingredient ing : recipe.m_7527_()) {
            ItemStack[] opts = ing.m_43908_();
            if (opts.length > 0 && opts[0].m_41720_() == item) {
                n++;
            }
        }
        return n;
    }

    /**
     * A fixed vanilla item serves as the Crafting card icon when there is at least one recipe;
     * otherwise the card gets the fallback stack.
     */
    private static ItemStack craftIcon(List<CraftingRecipe> recipes) {
        return recipes.isEmpty() ? ItemStack.f_41583_ : new ItemStack(Items.f_41960_);
    }

    /**
     * Returns two lines either way: 'One recipe.' or, say, '3 recipes.', followed by a hint that
     * depends on whether JeiBridge reports it can open recipes.
     */
    private static String[] craftLines(List<CraftingRecipe> recipes) {
        if (recipes.isEmpty()) {
            return new String[]{"Cannot be crafted.", "\u00a78Found, dropped, or given."};
        }
        // Point at JEI when it can open recipes, else at the ingredient list.
        String hint = JeiBridge.canOpenRecipes()
                ? "\u00a78Click to open it in JEI."
                : "\u00a78Ingredients are listed left.";
        return new String[]{
            recipes.size() == 1 ? "One recipe." : recipes.size() + " recipes.",
            hint
        };
    }

    /**
     * Builds a Bestiary page from the beast's lore, the client record for its id and its group.
     * Bondable critters show bond count and best roll, islanders show sightings, and everything
     * else shows kills.
     */
    private Detail beast(int i) {
        ItemStack egg = new ItemStack(beastEggs()[i]);
        BestiaryData.Entry rec = BestiaryClientData.of(BEAST_IDS[i]);
        boolean seen = BestiaryClientData.seen(BEAST_IDS[i]);
        String[] lore = BEAST_LORE[i];

        // Critter Kingbunclew sits in the Critters group but is excluded here, so its page is
        // built like a hostile's. Index 22 gives kind 'Critter' with critter false and islander
        // false, so its page shows 'Defeated' and 'No bond.'
        boolean critter = "Critter".equals(beastKind(i)) && !"seltevan:critter_kingbunclew".equals(BEAST_IDS[i]);
        // Positional: the first eight beasts, matching the first group end.
        boolean islander = i < ISLANDERS;

        List<Stat> grid = new ArrayList<>();

        // The first tile is the group's kind label, tinted with this beast's accent colour.
        grid.add(new Stat(ItemStack.f_41583_, beastKind(i), BEAST_ACCENT[i]));
        grid.add(new Stat(ItemStack.f_41583_, seen ? "Encountered" : "Unseen",
                seen ? 0xFFC9A24A : 0xFF7C6849));

        if (critter) {
            // The bond-count tile turns dark once at least one critter of this kind is bonded, and
            // stays grey at zero.
            grid.add(new Stat(ItemStack.f_41583_, "Bonded " + rec.bonded(),
                    rec.bonded() > 0 ? 0xFF3E2F1C : 0xFF7C6849));
            // A best roll below 0 means none was recorded and shows 'Best -'. Rolls of 0-79 are
            // dark and 80 or more gold, so 85 reads 'Best 85%' in gold.
            grid.add(new Stat(ItemStack.f_41583_,
                    rec.bestRoll() >= 0 ? "Best " + rec.bestRoll() + "%" : "Best -",
                    rec.bestRoll() >= 80 ? 0xFFC9A24A : (rec.bestRoll() >= 0 ? 0xFF3E2F1C : 0xFF7C6849)));
        } else if (!islander) {
            // Neither a bondable critter nor an islander: beaten, not bonded.
            grid.add(new Stat(ItemStack.f_41583_, "Defeated " + rec.kills(),
                    rec.kills() > 0 ? 0xFF3E2F1C : 0xFF7C6849));
        }
        // Islanders get only the first two tiles, because neither branch above adds to their grid.
        Stat[] stats = grid.toArray(new Stat[0]);

        // What the Tome has recorded of this beast.
        String[] record;
        // Critter records split on whether any have been bonded. A bonded critter's best roll is
        // divided by 100 before CritterDetailScreen.verdict sees it, so 85 is passed as 0.85, and
        // the verdict goes through ChatFormatting before joining the line.
        if (critter) {
            record = rec.bonded() == 0
                    ? new String[]{seen ? "Seen, never kept." : "Not yet encountered.",
                                   "\u00a78Bond one and the Tome keeps its best."}
                    : new String[]{"Bonded " + rec.bonded() + ", best level " + rec.bestLevel() + ".",
                                   rec.bestRoll() < 0
                                       ? "\u00a78Best roll not recorded yet."
                                       : "\u00a78Best roll " + rec.bestRoll() + "%: "
                                           + ChatFormatting.m_126649_(
                                               CritterDetailScreen.verdict(rec.bestRoll() / 100.0))};
        } else if (islander) {
            // Islanders: met or not, plus the sighting tally.
            record = new String[]{seen ? "You have met them." : "Not yet met.",
                                  "\u00a78Sightings " + ProgressClientData.mobsFound
                                      + " of " + ProgressClientData.mobsTotal};
        } else {
            // Everything else is beaten, not bonded.
            record = new String[]{
                    seen ? (rec.kills() > 0 ? "Defeated " + rec.kills() + " times." : "Met, never beaten.")
                         : "Not yet encountered.",
                    "\u00a78By your hand or your critters'."
            };
        }

        // The Bond card chooses islander, critter or no-bond wording by the same two tests used
        // for the tiles. Info and Notes take the split lore as they are, with no placeholder lines
        // as relic() adds.
        Card[] cards = new Card[]{
            new Card("Info", egg, splitLore(lore, false)),
            new Card("Notes", new ItemStack(ModItems.TOME_OF_THE_EON.get()), splitLore(lore, true)),
            new Card("Record", new ItemStack(ModItems.SUITCASE_TABLET.get()), record),
            new Card("Bond", new ItemStack(ModItems.WRAPPED_KEEPSAKE.get()), i < ISLANDERS
                ? new String[]{"Gifts raise their bond.",
                               "\u00a78The Arcanist tab lists what each bond grants."}
                : critter
                    ? new String[]{"Bonded with food, not gifts.",
                                   "\u00a78Dust or a Can; then it levels as it is fed."}
                    : new String[]{"No bond.", "\u00a78Only islanders keep a ledger."})
        };

        // The beast's registry id is passed as the third argument, where relic pages pass null.
        return new Detail(BEAST_NAMES[i], egg, BEAST_IDS[i], beastKind(i),
                "Record", stats, "", new Stat[0], cards);
    }

    /**
     * Builds an aura page from its AuraColor entry: tier, special or rolled, track length and
     * extra cooldown, shown as tiles and four cards. i is normally a byTier position stored by the
     * constructor.
     */
    private Detail aura(int i) {
        AuraColor[] all = aurasByTier();
        // Wrap an out-of-range index rather than blank the page.
        AuraColor a = all[Math.floorMod(i, all.length)];
        // Forces full opacity on the aura's RGB, so a colour of 0x3366CC becomes 0xFF3366CC; it
        // tints the tier tile and is passed to Detail.
        int rgb = 0xFF000000 | a.color;
        List<String> ability = a.abilityLines();
        // An aura with no ability lines gets a single placeholder line instead of an empty card.
        String[] body = ability.isEmpty()
                ? new String[]{"No ability recorded."}
                : ability.toArray(new String[0]);
        // Track length and surcharge are both shown as minutes and seconds by fmt. A surcharge of
        // zero or less reads 'No surcharge'.
        Stat[] stats = {
            new Stat(ItemStack.f_41583_, a.tier.display, rgb),
            new Stat(ItemStack.f_41583_, a.isSpecial() ? "Chosen" : "Rolled", 0xFF7C6849),
            new Stat(ItemStack.f_41583_, fmt(a.musicDurationTicks()), 0xFF3E2F1C),
            new Stat(ItemStack.f_41583_,
                    a.extraCooldown > 0 ? "+" + fmt(a.extraCooldown) + " cd" : "No surcharge",
                    a.extraCooldown > 0 ? 0xFF7C6849 : 0xFF7C6849)
        };
        // The How to get it card switches on isSpecial: special auras are operator-only, the rest
        // can come up on a roll, and both quote the /aura color command with the aura's key.
        Card[] cards = {
            new Card("Ability", new ItemStack(ModItems.AURA_OF_ARCANUM.get()), body),
            new Card("Grade", new ItemStack(ModItems.ARCANIST_ID.get()), new String[]{
                a.tier.colorCode + a.tier.display + "\u00a7r aura",
                "\u00a78Graded by what it does, not by how rare it is."
            }),
            new Card("How to get it", new ItemStack(ModItems.ARCANIST_SHARD.get()),
                    a.isSpecial()
                            ? new String[]{"Set by an operator: /aura color " + a.key() + ".", "\u00a78Never appears on a roll."}
                            : new String[]{"Can come up on an ordinary roll.", "\u00a78Also settable: /aura color " + a.key() + "."}),
            new Card("Preview", new ItemStack(ModItems.AURA_OF_ARCANUM.get()), new String[]{
                "\u00a78A sample of the colour, not the effect itself.",
                "Runs " + fmt(a.musicDurationTicks()) + " \u2014 the length of its own track.",
                "\u00a78Colour key: " + a.key()
            })
        };
        // Unlike relic and beast pages, the aura page passes its opaque colour as an extra final
        // argument.
        return new Detail(a.displayName, new ItemStack(ModItems.AURA_OF_ARCANUM.get()),
                "@player", a.tier.display, "Aura", stats, "", new Stat[0], cards, rgb);
    }

    /**
     * Converts ticks to m:ss at 20 ticks a second, with negatives clamped to 0. 2450 ticks is 122
     * s, shown as '2:02', and 1200 ticks is '1:00'.
     */
    private static String fmt(int ticks) {
        int s = Math.max(0, ticks) / 20;
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    @Override
    public int rowTint(int tab, int index) {
        // Only aura rows are tinted; every other tab returns 0, and so do headers below.
        if (tab != 2) {
            return 0;
        }
        int s = subjectOf(tab, index);
        if (s < 0) {
            return 0;
        }
        AuraColor[] all = aurasByTier();
        // Uses the same opaque colour and the same wrap as aura(), so a row and its page show one
        // colour.
        return 0xFF000000 | all[Math.floorMod(s, all.length)].color;
    }

    /**
     * Returns the stack for a row's recipe lookup: a Depth item's stack for Depth item rows, a
     * relic's stack for relic rows, and the fallback stack otherwise.
     */
    @Override
    public ItemStack recipeSubject(int tab, int index) {
        int s = subjectOf(tab, index);
        // Checked before the tab test below, which would otherwise send every Depth row to the
        // fallback stack.
        if (tab == 5 && s >= DEPTH_ITEM && s < DEPTH_ZONE) {
            return new ItemStack(DepthCodex.items()[s - DEPTH_ITEM]);
        }
        // Only relics and Depth items have a recipe subject.
        if (tab != 0) {
            return ItemStack.f_41583_;
        }
        // Relic headers carry -1 and get the fallback stack.
        return s < 0 ? ItemStack.f_41583_ : new ItemStack(flatRelics[s]);
    }

    /** The kind label of the Bestiary group a row falls in, by position. */
    private static String beastKind(int i) {
        for (int g = 0; g < BEAST_GROUP_ENDS.length; g++) {
            // The first group whose end exceeds i wins. Beast 15 is not below 8 or 15 but is below
            // 23, so its kind is 'Critter'.
            if (i < BEAST_GROUP_ENDS[g]) {
                return BEAST_GROUP_KINDS[g];
            }
        }
        // Indices past the last end fall back to the last kind, 'Companion'.
        return BEAST_GROUP_KINDS[BEAST_GROUP_KINDS.length - 1];
    }

    /** A plain page: body, notes, kind and Codex progress. */
    private Detail prose(String name, String tabName, String[] lines, Item icon, String kind) {
        // A stack of the given item serves as the page icon and as the icon on the first and Kind
        // cards.
        ItemStack stack = new ItemStack(icon);
        // Notes are the lines behind a dark-grey colour code.
        String[] body = splitLore(lines, false);
        // When there are no plain lines, the first card shows a single dash instead of an empty
        // body.
        String[] notes = splitLore(lines, true);
        // The Codex card shows the same rounded percentage as relic pages, plus the relic tally
        // from ProgressClientData.
        Card[] cards = {
            new Card(tabName, stack, body.length > 0 ? body : new String[]{"\u2014"}),
            new Card("Notes", new ItemStack(ModItems.TOME_OF_THE_EON.get()),
                    notes.length > 0 ? notes : new String[]{"Nothing further recorded."}),
            new Card("Kind", stack, new String[]{kind}),
            new Card("Codex", new ItemStack(ModItems.ARCANIST_ID.get()), new String[]{
                Math.round(ProgressClientData.fraction() * 100) + "% complete",
                "\u00a78Relics " + ProgressClientData.itemsFound + " of " + ProgressClientData.itemsTotal
            })
        };
        return new Detail(name, stack, null, tabName, "Summary",
                new Stat[]{new Stat(ItemStack.f_41583_, kind, 0xFFC9A24A)}, "", new Stat[0], cards);
    }

    private static String sentence(String enumName) {
        // Lower-cases the enum name, turns underscores into spaces and capitalises only the first
        // letter: 'VERY_RARE' becomes 'Very rare'. An empty name stays empty.
        String s = enumName.toLowerCase(Locale.ROOT).replace('_', ' ');
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public String bannerTitle() {
        return "Tome of the Eon";
    }

    @Override
    public String bannerSubtitle() {
        // Built on each call from the live counters, for example 'Records of this timeline - 12 of
        // 80 relics - 5 of 28 sightings'.
        return "Records of this timeline"
                + " - " + ProgressClientData.itemsFound + " of " + ProgressClientData.itemsTotal + " relics"
                + " - " + ProgressClientData.mobsFound + " of " + ProgressClientData.mobsTotal + " sightings";
    }
}
