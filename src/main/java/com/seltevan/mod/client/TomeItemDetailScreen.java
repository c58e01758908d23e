/*
 * Shows one item's page in the tome: a header with the item's icon, name and rarity, its lore
 * lines from a static table, and the crafting recipes that produce it, drawn as a 3x3 grid with a
 * result slot. The first init looks the recipes up once. pageH() then sizes the page from the
 * wrapped lore rows and from whether any recipe was found. Each render redraws the sections top to
 * bottom, with each section returning the y where the next one starts. The recipe section also
 * records the hit box of its "n of m" tag, which a left click uses to step to the next recipe.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.item.ModItems;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.RegistryObject;

/**
 * Tome item detail screen: item icon + name + rarity header, lore lines,
 * and a cyclable 3x3 crafting-recipe grid with a result slot.
 */
public class TomeItemDetailScreen extends Screen {

    /**
     * Fixed page width in pixels. Lore text wraps at W - 20, so a wider page gives longer lines
     * and fewer rows.
     */
    private static final int W       = 230;
    private static final int HEADER_H= 30;
    private static final int LORE_TOP= 2;
    private static final int LINE_H  = 10;
    private static final int LORE_GAP= 4;
    /**
     * The 71 is the sum of what drawRecipeSection advances when a recipe exists: 3 below the
     * separator, 12 for the title, 54 for the 3x3 grid and 2 after it.
     */
    private static final int RECIPE_H= 71; // separator + title(15) + 3x3 grid(56)
    /**
     * The 37 is the sum of what drawRecipeSection advances with no recipe: 3 + 12 for the title,
     * then 22 for the two "cannot be crafted" lines.
     */
    private static final int NO_RECIPE_H = 37;
    /**
     * Leaves room for the Back button, which init places 22 pixels above the page bottom with a
     * height of 14.
     */
    private static final int FOOTER_H= 30;

    /**
     * Adds up the same heights the draw methods advance, so the frame matches the content. With
     * three one-row lore lines and a recipe: 30 + 2 + 3*10 + 4 + 71 + 30 = 167. With no recipe the
     * 71 becomes 37, giving 133. The result depends on recipes, so it is only right after the
     * recipe search in init.
     */
    private int pageH() {
        int lines = 0;
        for (String line : LORE.getOrDefault(item, new String[]{""})) lines += rows(line);
        return HEADER_H + LORE_TOP + lines * LINE_H + LORE_GAP
                + (recipes.isEmpty() ? NO_RECIPE_H : RECIPE_H)
                + FOOTER_H;
    }
    /** Rows a lore line takes: one wider than the page wraps onto more; a blank line still takes one. */
    private int rows(String line) {
        // Asks the screen's font to split the line at the lore width and counts the pieces;
        // drawLore advances by the same count, so the drawn height and pageH() agree.
        return Math.max(1, f_96547_.m_92923_(Component.m_237113_(line), W - 20).size());
    }
    /**
     * Only a starting value; init overwrites it with pageH() before the first render, and render
     * centres the page vertically with it.
     */
    private int        pageH = 185;

    // ── Lore data per item ────────────────────────────────────────────────────

    private static final Map<Item, String[]> LORE = new HashMap<>();

    /**
     * Resolves the RegistryObject when the class is initialised, so every item listed below has to
     * be registered before this screen class is first loaded. Registering the same item twice
     * keeps only the later lines.
     */
    private static void reg(RegistryObject<Item> ro, String... lines) {
        LORE.put(ro.get(), lines);
    }

    static {
        // ── Materials ──────────────────────────────────────────────────────
        reg(ModItems.STORM_FRAGMENT,
            "Crystallized residue of The Storm.",
            "§8Dropped by mobs during The Storm.",
            "§8Used in Vertin's exchanges.");

        reg(ModItems.CRITTERS_DUSTS,
            "Fine dust from reversed-world creatures.",
            "§8Cannot be crafted. Dropped by mobs",
            "§8only during The Storm.");

        reg(ModItems.BLACK_SUBSTANCE,
            "A viscous material that absorbs all",
            "light and arcane energy around it.",
            "§8Cannot be crafted. Obtained from",
            "§8special events and The Storm.");

        reg(ModItems.ARCANIST_POWDER,
            "Refined magical dust, extracted from",
            "Critters Dust and mundane materials.",
            "§8Core of all arcanist crafting.");

        reg(ModItems.ARCANIST_INGOT,
            "Metal imbued with arcanist energy.",
            "Harder and stranger than iron.",
            "§8Structural arcanist component.");

        reg(ModItems.ARCANIST_CLOTH,
            "Fabric woven through with arcanist",
            "powder. Flexible, yet unnervingly warm.",
            "§8Used in protective arcanist gear.");

        reg(ModItems.ARCANIST_SHARD,
            "A crystalline fragment of pure arcanist energy.",
            "§bRight-click Sonetto with it → §a+50 Arcanist EXP.",
            "§8Also an advanced crafting material.");

        reg(ModItems.EXPLOSIVE_POTION,
            "An unstable alchemical brew.",
            "§cExplodes violently on impact.",
            "§8Throw to detonate. Stackable to 16.");

        reg(ModItems.HOFMANN_KNOT,
            "A rope tied with arcane intent.",
            "§bRight-click during The Storm §7to activate.",
            "§7It is §cconsumed at once§7, and a ring of balance",
            "§7shields you until the storm passes.",
            "§8Holding it does nothing — it has to be used.");

        reg(ModItems.EQUILIBRIUM_UMBRELLA,
            "§bThe Umbrella of Balance.",
            "Nullifies all effects of The Storm",
            "while held in either hand.");

        reg(ModItems.CRITICAL_POINT,
            "The precise moment of phase change.",
            "§dRadiates condensed arcanist energy.",
            "§8Crafted from the rarest materials.");

        // The empty string is a spacer line; rows() still counts it as one row, so it leaves a
        // blank LINE_H gap in the page.
        reg(ModItems.SOUL_HOURGLASS,
            "Time flows differently within.",
            "§bRight-click the island wheel §7to open",
            "§7the revive menu: pull a fallen player,",
            "§7or summon Vertin / Sonetto (one each).",
            "",
            "§6Solo hardcore: §7right-click §dVertin §7with one",
            "§7to entrust it. The next time you fall, Vertin",
            "§7revives you on the island §8(one use).");

        reg(ModItems.VERTIN_HAT,
            "§dThe hat of the Arcanist. §8Curio: head.",
            "§7Spell power §a+50% §7self · §a+65% §7allies (17m).",
            "§7Arcanist EXP §ax2 §7(you + allies). §cYou take +100% damage.",
            "§e§lOnly works while holding a Suitcase.");

        reg(ModItems.FORGET_GLASSES,
            "§eThe Forget Me Not's own lenses. §8Curio: head.",
            "§7Nature spell power §a+20% §8(every poison spell).",
            "§7Invisible things are simply §fvisible §7to you.",
            "§8Taken from the mini boss — it always leaves them.");

        reg(ModItems.ARCANIST_ID,
            "§9Identification of an arcanist.",
            "§7Curio charm: §a+10% maximum mana§7.",
            "§bShow it to Sonetto to attune the Arcanist Aura.");

        // ── Armor ──────────────────────────────────────────────────────────
        reg(ModItems.ARCANIST_HELMET,
            "§dHelmet forged from arcanist ingots.",
            "Grants the wearer resilience against",
            "The Storm's reversal effects.");

        reg(ModItems.ARCANIST_CHESTPLATE,
            "§dChestplate of the Arcanist Order.",
            "Its weave is woven with arcanist cloth,",
            "providing arcane resistance.");

        reg(ModItems.ARCANIST_LEGGINGS,
            "§dLeggings imbued with arcanist energy.",
            "Movement feels lighter in reversed time",
            "while wearing these.");

        reg(ModItems.ARCANIST_BOOTS,
            "§dBoots of the Arcanist.",
            "Said to keep the wearer grounded",
            "when timelines shift underfoot.");

        // ── Special Items ───────────────────────────────────────────────────
        reg(ModItems.SUITCASE_MASTER_CARD,
            "§6A card of absolute authority.",
            "Unlocks and configures the Dimensional",
            "Suitcase for use.");

        reg(ModItems.SUITCASE_RESET_CARD,
            "§eResets the Dimensional Suitcase.",
            "Wipes all stored timeline data.",
            "§cUse with caution.");

        reg(ModItems.COMPUTER_SUITCASE_ITEM,
            "§bA quantum processor in a suitcase.",
            "§5Island Dimension only. §7Mines like",
            "obsidian. Unlock with a Master Card.");

        reg(ModItems.DIMENSION_PORTAL_ITEM,
            "§5The Timekeeper Suitcase.",
            "Places a personal island dimension",
            "anchor. §8One per world. §7Hardcore gift.");

        reg(ModItems.LOCATED_SUITCASE,
            "§5A map etched with arcanist powder,",
            "§7tuned to your §5Timekeeper Suitcase§7.",
            "§7Right-click to warp to its Overworld anchor.",
            "§8Single use. Consumed on teleport.");

        reg(ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL,
            "§5An artifact worn in the §dEuphoria §5slot.",
            "§7Enemies hit by your §cfire spells §7lose",
            "§7§c20% DEF §7for 5s.",
            "§7Taking damage: §b+25% mana regen §7(5s).",
            "§6Immune to burning damage §8(you still catch fire).");

        reg(ModItems.OVERGROWN_KEY,
            "§aA key wrapped in living vines.",
            "§7Bring it to §aDruvis§7 to §droll§7 a new Euphoria",
            "§7artifact, or §6rank one up §8(+1, up to Rank 4)§7.",
            "§8One action per key · sealed parcels only.");

        reg(ModItems.KEY_OF_THOUGHT,
            "§6§l✦ Legendary",
            "§eA key humming with quiet insight.",
            "§7Bring it to §eRegulus§7 to §droll a random Buddy§7.",
            "§8One per key · sealed parcels only.");

        reg(ModItems.AURA_OF_ARCANUM,
            "§dA shard of crystallised aura.",
            "§7Right-click §dMatilda§7 to §ere-roll§7 your aura colour.",
            "§8Craft: glass ring + 4 Storm Fragment + Arcanist Shard.");

        reg(ModItems.THE_DRAGON_HEAD,
            "§5A draconic head.",
            "§7Place it as a block, §7or wear it in your",
            "§7§fvanilla helmet slot §8(cosmetic).");

        reg(ModItems.WRAPPED_KEEPSAKE,
            "§dAn empty gift box, tied with ribbon.",
            "§7Right-click to §fwrap one item§7 inside.",
            "§7Rarer contents mean §dhigher regard §8(1-5 stars)§7.",
            "§c§lThe wrapping seals once §8— the item cannot be taken back.",
            "§7Something precious enough also grants §c+hearts §7while held.",
            "§8Iron 1 · Diamond 3 · Dragon Egg 10");

        // Several lines in this entry are wider than W - 20 and wrap onto extra rows, and each
        // extra row adds LINE_H to pageH().
        reg(ModItems.JUSTICE_JOURNEY,
            "§5Euphoria artifact §8(the long way round).",
            "§b[Guardian's Resolve] §7you take less damage — and deal exactly as much more.",
            "§6[Ritual Dance] §7builds when you or an ally is hurt · breakpoints at §e4§7 and §e8§7.",
            "§e[Banish Evil] §7at 4 stacks your hits arc to a second foe.",
            "§d[Call of Thunder: #0305] §7Moxie ultimate — at Rank IV it fires §eitself§7.",
            "§8Standing in front of the damage is how you arm it.");

        reg(ModItems.HUNDRED_EYES,
            "§5Euphoria artifact §8(the warm muzzle).",
            "§a[Argus Epiphany] §7ranged hits §ePinpoint§7 a foe; combat start loads 5 §bbullets§7.",
            "§6[Grave Digger] §7spend 3 bullets on a marked foe — follow-up shot + a random boon.",
            "§d[No Mark Unstruck] §7the follow-up splashes §eevery§7 marked foe nearby.",
            "§b[Ceremonious] §7scales with marks alive · Ultimate Might · 10% double tap.",
            "§8Bows, crossbows, tridents and Nature spells count. Melee does not.");

        reg(ModItems.BITTERSWEET_WALTZ,
            "§5Euphoria artifact §8(dental waltz).",
            "§d[Baby Tooth] §7Eureka heals allies & rots foes' teeth.",
            "§b[Empty Gums] §7round start: Haste + gum-shield (Absorption).",
            "§6[Lullaby] §7round start: Strength + Regeneration.");

        reg(ModItems.ECHOES_BELOW,
            "§5Euphoria artifact §8(Virtues).",
            "§b[Mercy] §7crit scales with the foe's remaining HP.",
            "§f[Glory] §7spell hits stack Critical DMG.",
            "§5Shadow Slash on melee · empowered After AD 778.");

        reg(ModItems.OPEN_WING,
            "§5Euphoria artifact §8(curse & poison).",
            "§2[Hag's Bane] §7hits curse foes: +5% dmg (stack) & Poison.",
            "§a[Ancient Ritual] §7Moxie builds → poison burst on cursed foes.",
            "§6[Genesis] §7extra Nature damage per curse stack.");

        reg(ModItems.SHINE_BRIGHT_LIKE_REGULUS,
            "§5Euphoria artifact §8(spotlight).",
            "§eHealing Circle · auto Guiding Bolt · Sturdiness.",
            "§eImpromptu fires +1 bolt · Sleepless Rave.",
            "§6Rockstar Spotlight: foes take §c+25% dmg§6.");

        reg(ModItems.OMNIPRESENT_PEACE,
            "§5Euphoria artifact §8(revelation).",
            "§e[Disciple] §7hits curse foes: DEF down, Poison & Burn.",
            "§b[Duty] §7each round: Strength · Speed · Haste.",
            "§6[The Revelation] §7Moxie ultimate: Chain Lightning / Thunderstorm.");

        reg(ModItems.GLASFEDER,
            "§5An arcanist staff in the §dIron's Spellbooks §5style.",
            "§7+17.5% §fSpell Power §8· §7+17.5% §bIce Spell Power",
            "§7+25% §dMana Regeneration",
            "§85 Attack Damage · 0.95 Attack Speed",
            "§8Craft: amethyst + Arcanist Shard + glow ink sac.");

        reg(ModItems.SUITCASE_TABLET,
            "§bA handheld terminal for the island's storage.",
            "§7Right-click a §eComputer Suitcase §7to §dinstall§7 (10 min;",
            "§7speed it up with the §eAdd Time §7button).",
            "§7Then right-click boxes to §alink§7 them §8(cap 50).",
            "§7Open it to browse every linked box at once.",
            "§8Raise the cap with §eMaster Cards §8(+50, max 1000).");

        reg(ModItems.STORM_ALMANAC,
            "§5A pocket watch that keeps the weather.",
            "§7Right-click to open the dial, again to shut it.",
            "§7The hand is the world clock — §cthe red mark",
            "§7is dusk§7, the one moment each day the sky rolls.",
            "§8The number is that roll's odds. Switch items to pocket it.");

        reg(ModItems.UNCLAIMED_PARCEL,
            "§8Sealed, and nobody ever came for it.",
            "§7The §eonly§7 source of this mod's found materials.",
            "§7Opens once: §a2-3 §7materials, and a §b12% §7key.",
            "§5§l5% §7instead: packed with §8Black Substance§7.",
            "§8Structure chests §7(5%)§8.");

        reg(ModItems.FROSTBOUND_PARCEL,
            "§bThe cold got to it first.",
            "§7Same contents as an §7Unclaimed Parcel, but the",
            "§5§lBlack Substance §7jackpot is §ddoubled to 10%§7.",
            "§8Structure chests where snow falls §7(7.5%)§8.");

        reg(ModItems.EXIT_DOOR,
            "§5A two-block door out of the island.",
            "§7Right-click to leave the way you came in.",
            "§7Right-click holding §fanother door §7to wear its face —",
            "§7it keeps §eglowing §7whatever it looks like.",
            "§8Sneak + empty hand to strip the disguise.");

        reg(ModItems.SUITCASE_WARP_PAD,
            "§5A plate that catches you when you arrive.",
            "§7Right-click it §5on the island §7to land here instead",
            "§7of at the dock. Right-click again to release it.",
            "§8Yours alone — everyone can set their own.");

        reg(ModItems.TOME_OF_THE_EON,
            "§6The book in your hands, indexing itself.",
            "§7Right-click for the relic index and the Bestiary.",
            "§7The meter counts every relic found and islander met —",
            "§7all §f49 §7relics and §f5 §7islanders, nothing hidden.",
            "§8Craft: a §fbook §8+ a §5Hofmann Knot§8.");

        reg(ModItems.ARCANIST_SHARD_ESSENCE,
            "§5A shard boiled down to what it was made of.",
            "§7The densest form the Arcanist's work takes.",
            "§8Nothing consumes it yet — a trophy, not a step.",
            "§8Craft: Arcanist Shard + 2 Powder + Storm Fragment.");

        reg(ModItems.TREMBLING_TOOTH,
            "§8Still warm. It has not stopped shaking.",
            "§7One of the four materials §cMr. Apple §7levels on.",
            "§7Drops §f1-2 §7at a time, unlike the other three.",
            "§8Parcels only §7(~22% of each of 2-3 rolls)§8.");

        reg(ModItems.MAGNESIA_CRYSTAL,
            "§bA cold white crystal that will not sit still.",
            "§7One of the four materials §cMr. Apple §7levels on.",
            "§7Also the §5core §7of a §5Suitcase Warp Pad§7.",
            "§8Parcels only §7(~22% of each of 2-3 rolls)§8.");

        reg(ModItems.LIQUEFIED_TERROR,
            "§5Someone's fear, and it kept its shape.",
            "§7One of the four materials §cMr. Apple §7levels on.",
            "§8Parcels only §7(~22% of each of 2-3 rolls)§8.");

        reg(ModItems.ROUGH_SILVER_INGOT,
            "§7Silver poured in a hurry and never filed down.",
            "§7One of the four materials §cMr. Apple §7levels on.",
            "§7Regulus at §e400 §7bond shaves 1-2 off one of them.",
            "§8Parcels only §7(~22% of each of 2-3 rolls)§8.");
    }

    // ── Palette ───────────────────────────────────────────────────────────────

    private static final int C_BG_TOP    = VintageUi.glass(0x14120E, 191);
    private static final int C_BG_BOT    = VintageUi.glass(0x1B1813, 191);
    private static final int C_BORDER_HI = 0xFFE2B93E; // gold
    private static final int C_BORDER_LO = 0xFF6E5E2C; // dark gold
    private static final int C_SEP       = 0xFF5A4E28; // dark gold separator
    private static final int C_SLOT_BG   = VintageUi.glass(0x14120E, 191);
    private static final int C_SLOT_FACE = 0xFF26200F;
    /**
     * A bare RGB value without the 0xFF alpha byte the border colours carry; it is only handed to
     * the ReUi helpers, which derive the frame and header gradient colours from it.
     */
    private static final int ACCENT      = 0xE2B93E; // gold accent

    // ── State ─────────────────────────────────────────────────────────────────

    private final Item item;

    /**
     * Recipes that produce the item, filled once in init. An empty list switches the page to the
     * shorter no-recipe layout.
     */
    private List<CraftingRecipe> recipes = List.of();
    /**
     * Index of the shown recipe; click handling wraps it, and current() takes it modulo the size
     * as well.
     */
    private int                  recipeIndex = 0;
    /**
     * Keeps init, which can run more than once for the same screen, from repeating the search and
     * resetting the chosen recipe.
     */
    private boolean              recipeSearched = false;
    /**
     * Empty unless at least two recipes exist; drawRecipeSection rewrites it each frame, so a
     * click only hits after the tag has been drawn.
     */
    private int[]                cycleRect = new int[0]; // x,y,w,h of the recipe cycle button

    // ── Constructor ───────────────────────────────────────────────────────────

    public TomeItemDetailScreen(Item item) {
        // Passes an empty title, since the header draws the item name itself.
        super(Component.m_237119_());
        this.item = item;
    }

    @Override public boolean m_7043_() { return false; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Find crafting recipes. Arcanist-powder recipes sort first,
        // so they're what the screen shows by default.
        if (!recipeSearched && f_96541_ != null && f_96541_.f_91073_ != null) {
            recipeSearched = true;
            RegistryAccess registryAccess = f_96541_.f_91073_.m_9598_();
            ItemStack targetStack = new ItemStack(item);
            // Takes every crafting recipe whose result, built with the level's registry access,
            // matches a one-item stack of the target. They are sorted with powder-using recipes
            // first (key 0 before 1), then by the string form of the recipe's key, so the order
            // stays the same across openings.
            recipes = f_96541_.f_91073_.m_7465_()
                    .m_44013_(RecipeType.f_44107_)
                    .stream()
                    .filter(r -> ItemStack.m_41656_(r.m_8043_(registryAccess), targetStack))
                    .sorted(Comparator
                            .comparing((CraftingRecipe r) -> usesArcanistPowder(r) ? 0 : 1)
                            .thenComparing(r -> r.m_6423_().toString()))
                    .toList();
            recipeIndex = 0;
        }

        // Has to run after the recipe search, because the page height depends on whether any
        // recipe was found.
        pageH = pageH();
        int px = (this.f_96543_ - W) / 2;
        int py = (this.f_96544_ - pageH) / 2;
        // Places the Back button at the page's bottom-left, 8 in and 22 up, with a size of 56 by
        // 14. Clicking it returns to the tome's main screen rather than just closing this one.
        this.m_142416_(
            Button.m_253074_(Component.m_237113_("§8← Back"), btn ->
                f_96541_.m_91152_(new TomeOfTheEonScreen())
            ).m_252987_(px + 8, py + pageH - 22, 56, 14).m_253136_());
    }

    private CraftingRecipe current() {
        // Null stands for "no recipe" and selects the no-recipe text; the modulo keeps the index
        // inside the list even if it was left past the end.
        return recipes.isEmpty() ? null : recipes.get(recipeIndex % recipes.size());
    }

    /**
     * Checks every stack each ingredient can match and returns true at the first arcanist powder
     * found; a recipe with no ingredients yields false.
     */
    private static boolean usesArcanistPowder(CraftingRecipe recipe) {
        for (Ingredient ing : recipe.m_7527_()) {
            for (ItemStack s : ing.m_43908_()) {
                if (s.m_150930_(ModItems.ARCANIST_POWDER.get())) return true;
            }
        }
        return false;
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Drawn first so the page frame and text paint over it.
        this.m_280273_(g);

        int px = (this.f_96543_  - W) / 2;
        int py = (this.f_96544_ - pageH) / 2;

        drawFrame(g, px, py);
        drawHeader(g, px, py);
        // Each draw step returns the y where the next section begins, so the sections stack
        // without fixed offsets.
        int cursor = drawLore(g, px, py + HEADER_H);
        cursor = drawRecipeSection(g, px, cursor);

        // Called last so the widgets, including the Back button, are drawn over the page.
        super.m_88315_(g, mx, my, partial);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only a left click inside the recorded tag box advances the recipe. With three recipes
        // the index goes 0, 1, 2 and back to 0. Other clicks go to the base screen so the Back
        // button still responds.
        if (button == 0 && cycleRect.length == 4
                && mx >= cycleRect[0] && mx < cycleRect[0] + cycleRect[2]
                && my >= cycleRect[1] && my < cycleRect[1] + cycleRect[3]) {
            recipeIndex = (recipeIndex + 1) % recipes.size();
            f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(
                            SoundEvents.f_11713_, 1.1f));
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    // ── Layout sections ───────────────────────────────────────────────────────

    private void drawFrame(GuiGraphics g, int px, int py) {
        ReUi.window(g, px, py, W, pageH, ACCENT, C_BG_TOP, C_BG_BOT);
    }

    private void drawHeader(GuiGraphics g, int px, int py) {
        // A vertical gradient behind the header from a dimmed accent down to the background
        // colour, inset 2 pixels. Below it is a 1-pixel underline from the accent colour to its
        // fully transparent form.
        g.m_280024_(px + 2, py + 2, px + W - 2, py + HEADER_H - 2,
                ReUi.dim(ACCENT, 0.3f), C_BG_TOP);
        g.m_280024_(px + 8, py + HEADER_H - 3, px + W - 8, py + HEADER_H - 2,
                ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0));

        // Item icon at (px+8, py+6) — full 16×16
        g.m_280480_(new ItemStack(item), px + 8, py + 6);

        // Item name + rarity
        String name = new ItemStack(item).m_41786_().getString();
        // The name is clamped to W - 36 so long names don't run past the frame; 28 leaves room for
        // the 16-pixel icon at x + 8.
        ReUi.textClamped(g, f_96547_, "§e§l" + name, px + 28, py + 7, W - 36,
                0xFFFFFF);

        // Rarity label below
        String rarity = getRarityLabel(item);
        g.m_280488_(f_96547_, rarity, px + 28, py + 17, 0xFFFFFF);
    }

    /**
     * Each line is drawn wrapped at W - 20, and y then moves by rows(line) * LINE_H, the same
     * count pageH() uses. The returned +4 matches LORE_GAP.
     */
    private int drawLore(GuiGraphics g, int px, int startY) {
        int px2 = (this.f_96543_ - W) / 2;
        String[] lines = LORE.getOrDefault(item, new String[]{"§8No description available."});
        int y = startY + LORE_TOP;
        for (String line : lines) {
            ReUi.textWrapped(g, f_96547_, line, px2 + 10, y, W - 20, LINE_H, 0xFFE8DDB0);
            y += rows(line) * LINE_H;
        }
        return y + 4;
    }

    /**
     * Draws the separator and the title, then either the no-recipe text or the current recipe's
     * grid, arrow and result. It returns the y below what it drew.
     */
    private int drawRecipeSection(GuiGraphics g, int px, int startY) {
        int px2 = (this.f_96543_ - W) / 2;

        // Separator
        g.m_280509_(px2 + 8, startY, px2 + W - 8, startY + 1, C_SEP);
        startY += 3;
        g.m_280056_(this.f_96547_, "§8── §7Crafting Recipe §8──", px2 + 10, startY, 0xFFFFFF, false);
        cycleRect = new int[0];
        // The cycle tag shows only when there are at least two recipes. It is right-aligned 10
        // pixels from the page edge. The click box starts 3 pixels left of the text and is tw + 6
        // wide, giving 3 pixels of padding on each side; it spans from 2 above the text baseline
        // to 11 high.
        if (recipes.size() > 1) {
            String tag = "§8" + (recipeIndex + 1) + " of " + recipes.size() + " §7▸";
            int tw = f_96547_.m_92895_(tag);
            g.m_280056_(this.f_96547_, tag, px2 + W - 10 - tw, startY, 0xFFFFFF, false);
            cycleRect = new int[]{px2 + W - 13 - tw, startY - 2, tw + 6, 11};
        }
        startY += 12;

        // Without a level there is no registry access for the result, so the section stops after
        // the title. The height is then shorter than pageH() expects.
        if (f_96541_ == null || f_96541_.f_91073_ == null) return startY;

        RegistryAccess registryAccess = f_96541_.f_91073_.m_9598_();
        CraftingRecipe found = current();

        if (found == null) {
            g.m_280056_(this.f_96547_, "§8Cannot be crafted.", px2 + 10, startY, 0xFFFFFF, false);
            g.m_280056_(this.f_96547_, "§7Obtained through gameplay.", px2 + 10, startY + 10, 0xFFFFFF, false);
            return startY + 22;
        }

        // 3×3 grid
        NonNullList<Ingredient> ingredients = found.m_7527_();
        // The grid is 54 wide, the arrow sits 4 past it and the result 14 after the arrow, 90
        // pixels in all. (230 - 90) / 2 = 70, so an offset of 71 centres it to within a pixel.
        int gridX = px2 + 71; // grid + arrow + result, roughly centred
        int gridY = startY;

        // Draw grid slots
        int rWidth  = (found instanceof ShapedRecipe shaped) ? shaped.m_44220_()  : 3;
        int rHeight = (found instanceof ShapedRecipe shaped) ? shaped.m_44221_() : 3;

        // All nine slots are drawn empty first, so the cells a smaller recipe leaves unused still
        // show as slots.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(g, gridX + col * 18, gridY + row * 18, ItemStack.f_41583_);
            }
        }

        // Fill ingredient slots
        for (int i = 0; i < Math.min(ingredients.size(), rWidth * rHeight); i++) {
            int col = i % rWidth;
            int row = i / rWidth;
            int sx  = gridX + col * 18;
            int sy  = gridY + row * 18;
            ItemStack[] items = ingredients.get(i).m_43908_();
            if (items.length > 0 && !items[0].m_41619_()) {
                drawSlot(g, sx, sy, items[0]);
            }
        }

        // Arrow + result
        int arrowX = gridX + 18 * 3 + 4;
        int arrowY = gridY + 18 + 4;
        g.m_280056_(this.f_96547_, "§8→", arrowX, arrowY, 0xFFFFFF, false);

        ItemStack result = found.m_8043_(registryAccess);
        int resultX = arrowX + 14;
        int resultY = gridY + 18;
        drawSlot(g, resultX, resultY, result);
        // The result slot shows the output count only when a recipe makes more than one item.
        if (result.m_41613_() > 1) {
            g.m_280056_(this.f_96547_, "§ex" + result.m_41613_(), resultX + 1, resultY + 9, 0xFFFFFF, false);
        }

        // gridY + 54 + 2 brings the total section height to RECIPE_H.
        return gridY + 18 * 3 + 2;
    }

    /**
     * An 18x18 slot: a background fill with a 16x16 inner face, a light border on the top and left
     * edges and a dark one on the bottom and right. The item is drawn 1 pixel in, and only if the
     * stack is not empty.
     */
    private void drawSlot(GuiGraphics g, int sx, int sy, ItemStack stack) {
        g.m_280509_(sx,         sy,         sx + 18, sy + 18, C_SLOT_BG);
        g.m_280509_(sx + 1,     sy + 1,     sx + 17, sy + 17, C_SLOT_FACE);
        // Border
        g.m_280509_(sx,         sy,         sx + 18, sy + 1,  C_BORDER_HI);
        g.m_280509_(sx,         sy,         sx + 1,  sy + 18, C_BORDER_HI);
        g.m_280509_(sx,         sy + 17,    sx + 18, sy + 18, C_BORDER_LO);
        g.m_280509_(sx + 17,    sy,         sx + 18, sy + 18, C_BORDER_LO);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, sx + 1, sy + 1);
        }
    }

    /**
     * Only epic and rare get their own label; any other rarity, uncommon included, is shown as
     * Common.
     */
    private String getRarityLabel(Item i) {
        Rarity r = new ItemStack(i).m_41791_();
        if (r == Rarity.EPIC) return "§5✦ Epic";
        if (r == Rarity.RARE) return "§9◈ Rare";
        return "§7◇ Common";
    }
}
