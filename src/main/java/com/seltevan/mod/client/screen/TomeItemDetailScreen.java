package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.CodexIndex;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;

import java.util.Comparator;
import java.util.List;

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

/**
 * Item detail page — vintage chamber-book style.
 * The page height is computed from the content.
 *
 * Layout (top to bottom):
 *   header: item icon, name, rarity, gold underline
 *   lore lines
 *   divider + "Crafting Recipe" label + optional cycle hint
 *   3×3 crafting grid + arrow + result slot
 *     OR "Cannot be crafted." + one-liner
 *   footer with the back button
 */
public class TomeItemDetailScreen extends Screen {

    // ── Layout constants ──────────────────────────────────────────────────
    private static final int W             = 230;
    private static final int HEADER_H      = 30;
    private static final int LORE_TOP      = 2;     // gap between header border and first lore line
    private static final int LINE_H        = 10;    // height of one lore line
    private static final int LORE_GAP      = 4;     // gap between last lore line and divider
    /**
     * 3 for the divider gap, 12 for the label row, 54 for three 18 px slot rows, 2 padding: 71 in
     * all; must match drawRecipeSection.
     */
    private static final int RECIPE_H      = 3 + 12 + 18 * 3 + 2;  // divider + label + grid + bottom pad
    /**
     * Divider 3 + label 12 + two text lines of 22, matching the no-recipe branch's return of
     * startY + 22.
     */
    private static final int NO_RECIPE_H   = 3 + 12 + 22;
    private static final int FOOTER_H      = 30;

    /** Total page height — recomputed in init() so it always fits content. */
    private int pageH = 185;

    private int pageH() {
        String[] lore = lore(item);
        // Example: three lore lines give 2 + 30 + 4 = 36 px; the no-description fallback counts as
        // one line.
        int rows = 0;
        for (String line : lore) rows += rows(line);
        int loreH = LORE_TOP + rows * LINE_H + LORE_GAP;
        // Only the chosen section's height is added, so the page shrinks when the item has no
        // crafting recipe.
        int recipeSection = recipes.isEmpty() ? NO_RECIPE_H : RECIPE_H;
        return HEADER_H + loreH + recipeSection + FOOTER_H;
    }

    /** Rows a lore line takes: one wider than the page wraps onto more; a blank line still takes one. */
    private int rows(String line) {
        return Math.max(1, f_96547_.m_92923_(Component.m_237113_(line), W - 20).size());
    }

    /** Lore for any item; empty → no-description message. */
    private static String[] lore(Item item) {
        String[] lines = CodexIndex.loreFor(item);
        // Always at least one line, so the lore block and the page height never collapse to zero.
        return lines.length > 0 ? lines : new String[]{ "\u00A78No description available." };
    }

    // ── Colours (ARGB ints) ───────────────────────────────────────────────
    private static final int C_BG_TOP    = VintageUi.glass(0x14120E, 0xBF);
    private static final int C_BG_BOT    = VintageUi.glass(0x1B1813, 0xBF);
    private static final int C_BORDER_HI = 0xFFE2B93E;
    private static final int C_BORDER_LO = 0xFF6E5E2C;
    private static final int C_SEP       = 0xFF5A4E28;
    private static final int C_SLOT_BG   = VintageUi.glass(0x14120E, 0xBF);
    private static final int C_SLOT_FACE = 0xFF26200F;
    // ── Accent colour ─────────────────────────────────────────────────────
    private static final int ACCENT = 0xE2B93E;

    private final Item item;
    private List<CraftingRecipe> recipes = List.of();
    private int recipeIndex = 0;
    private boolean recipeSearched = false;

    /** Clickable rect of the "n of N ▸" cycle hint (empty if no cycling). */
    private int[] cycleRect = new int[0];

    public TomeItemDetailScreen(Item item) {
        super(Component.m_237119_());
        this.item = item;
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The recipe lookup runs once per screen; later inits after a resize reuse the list and
        // keep the current cycle position.
        if (!recipeSearched && this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            recipeSearched = true;
            RegistryAccess access = this.f_96541_.f_91073_.m_9598_();
            ItemStack checkStack = new ItemStack(item);
            // All crafting recipes that produce this item, Arcanist Powder recipes first, then by id.
            recipes = this.f_96541_.f_91073_.m_7465_()
                    .m_44013_(RecipeType.f_44107_).stream()
                    .filter(r -> ItemStack.m_41656_(r.m_8043_(access), checkStack))
                    .sorted(Comparator.<CraftingRecipe, Integer>comparing(r -> usesArcanistPowder(r) ? 0 : 1)
                            .thenComparing(r -> r.m_6423_().toString()))
                    .toList();
            // The cycle restarts at the first recipe, which after sorting is one that uses
            // Arcanist Powder if any does.
            recipeIndex = 0;
        }
        // Height must be settled before the Back button is placed, because the button is anchored
        // to the page bottom.
        pageH = pageH();
        int x = (this.f_96543_ - W) / 2;
        int y = (this.f_96544_ - pageH) / 2;
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("\u00A78\u2190 Back"),
                btn -> f_96541_.m_91152_(new TomeOfTheEonScreen()))
                .m_252987_(x + 8, y + pageH - 22, 56, 14).m_253136_());
    }

    /** Currently shown recipe (null when there are none). */
    private CraftingRecipe current() {
        // The modulo keeps the index in range even if it ever exceeds the list size.
        return recipes.isEmpty() ? null : recipes.get(recipeIndex % recipes.size());
    }

    /** True when any ingredient slot of the recipe accepts the Arcanist Powder. */
    private static boolean usesArcanistPowder(CraftingRecipe recipe) {
        for (Ingredient ing : recipe.m_7527_()) {
            for (ItemStack s : ing.m_43908_()) {
                // Any single matching option inside an ingredient counts, even when that slot also
                // accepts other items.
                if (s.m_150930_(ModItems.ARCANIST_POWDER.get())) return true;
            }
        }
        return false;
    }

    // ── Render ─────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);

        int x = (this.f_96543_ - W) / 2;
        int y = (this.f_96544_ - pageH) / 2;

        drawFrame(g, x, y);
        drawHeader(g, x, y);
        int cursor = drawLore(g, x, y + HEADER_H);
        cursor = drawRecipeSection(g, x, cursor);

        super.m_88315_(g, mx, my, partial);
    }

    // ── Layout sections ────────────────────────────────────────────────────

    private void drawFrame(GuiGraphics g, int x, int y) {
        ReUi.window(g, x, y, W, pageH, ACCENT, C_BG_TOP, C_BG_BOT);
    }

    private void drawHeader(GuiGraphics g, int x, int y) {
        // Inner inset band
        g.m_280024_(x + 2, y + 2, x + W - 2, y + HEADER_H - 2,
                ReUi.dim(ACCENT, 0.30f), C_BG_TOP);
        // Gold accent underline
        g.m_280024_(x + 8, y + HEADER_H - 3, x + W - 8, y + HEADER_H - 2,
                ReUi.rgb(ACCENT), ReUi.alpha(ACCENT, 0));

        // Item icon
        g.m_280480_(new ItemStack(item), x + 8, y + 6);

        // Item name — clamped so long localized names never spill over the window edge
        String name = new ItemStack(item).m_41786_().getString();
        ReUi.textClamped(g, f_96547_, "\u00A7e\u00A7l" + name, x + 28, y + 7, W - 36, 0xFFFFFF);

        // Rarity badge
        String rarity = getRarityLabel(item);
        g.m_280488_(f_96547_, rarity, x + 28, y + 17, 0xFFFFFF);
    }

    /** Returns the Y position after the lore block ends. */
    private int drawLore(GuiGraphics g, int x, int startY) {
        // The horizontal origin is recomputed from the screen width rather than taken from x; both
        // give the same centred value.
        int cx = (this.f_96543_ - W) / 2;
        String[] lines = lore(item);
        int y = startY + LORE_TOP;
        for (String line : lines) {
            ReUi.textWrapped(g, f_96547_, line, cx + 10, y, W - 20, LINE_H, 0xFFE8DDB0);
            y += rows(line) * LINE_H;
        }
        return y + LORE_GAP;
    }

    /** Draws the full recipe section. Returns the Y after the section content ends. */
    private int drawRecipeSection(GuiGraphics g, int x, int startY) {
        int cx = (this.f_96543_ - W) / 2;

        // Thin separator line
        g.m_280509_(cx + 8, startY, cx + W - 8, startY + 1, C_SEP);
        startY += 3;

        // "Crafting Recipe" label, with a cycle hint when several recipes exist
        String sep = "\u00A78\u2500\u2500 \u00A77Crafting Recipe \u00A78\u2500\u2500";
        g.m_280056_(f_96547_, sep, cx + 10, startY, 0xFFFFFF, false);
        // Cleared every frame so a stale hit box never outlives the hint that drew it.
        cycleRect = new int[0];
        if (recipes.size() > 1) {
            String tag = "\u00A78" + (recipeIndex + 1) + " of " + recipes.size() + " \u00A77\u25B8";
            int tw = f_96547_.m_92895_(tag);
            g.m_280056_(f_96547_, tag, cx + W - 10 - tw, startY, 0xFFFFFF, false);
            // The hit box is padded 3 px left and 2 px above the text, making it easier to click
            // than the glyphs alone.
            cycleRect = new int[]{ cx + W - 13 - tw, startY - 2, tw + 6, 11 };
        }
        startY += 12;

        // With no level loaded, only the label is drawn and the grid is skipped.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) return startY;
        RegistryAccess access = this.f_96541_.f_91073_.m_9598_();
        CraftingRecipe found = current();

        if (found == null) {
            g.m_280056_(f_96547_, "\u00A78Cannot be crafted.", cx + 10, startY, 0xFFFFFF, false);
            g.m_280056_(f_96547_, "\u00A77Obtained through gameplay.", cx + 10, startY + 10, 0xFFFFFF, false);
            return startY + 22;
        }

        NonNullList<Ingredient> ingredients = found.m_7527_();
        int gridX = cx + 71;
        int gridY = startY;

        // Shaped recipes list their ingredients row by row at their own width; shapeless ones are
        // laid out 3 wide.
        int rWidth  = found instanceof ShapedRecipe sr ? sr.m_44220_()  : 3;
        int rHeight = found instanceof ShapedRecipe sr ? sr.m_44221_() : 3;

        // Draw 3×3 grid slots
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(g, gridX + col * 18, gridY + row * 18, ItemStack.f_41583_);
            }
        }

        // Draw ingredient items
        for (int i = 0; i < Math.min(ingredients.size(), rWidth * rHeight); i++) {
            int col = i % rWidth;
            int row = i / rWidth;
            ItemStack[] items = ingredients.get(i).m_43908_();
            // Only the first accepted item of each ingredient is shown; empty ingredients leave a
            // blank slot.
            if (items.length > 0 && !items[0].m_41619_()) {
                drawSlot(g, gridX + col * 18, gridY + row * 18, items[0]);
            }
        }

        // Arrow
        int arrowX = gridX + 54 + 4;
        // The arrow sits beside the middle grid row, 4 px to the right of the 54 px wide grid.
        int arrowY = gridY + 18 + 4;
        g.m_280056_(f_96547_, "\u00A78\u2192", arrowX, arrowY, 0xFFFFFF, false);

        // Result slot
        ItemStack result = found.m_8043_(access);
        int resultX = arrowX + 14;
        int resultY = gridY + 18;
        drawSlot(g, resultX, resultY, result);
        // A count label appears only for results that produce more than one item.
        if (result.m_41613_() > 1) {
            g.m_280056_(f_96547_, "\u00A7e" + "x" + result.m_41613_(), resultX + 1, resultY + 9, 0xFFFFFF, false);
        }

        // Matches RECIPE_H less its divider and label parts, which were already added to startY.
        return gridY + 18 * 3 + 2;
    }

    // ── Input: cycle between the crafting recipes (n of N ▸) ──────────────
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A hit box exists only when more than one recipe exists, so the modulo below never
        // divides by zero.
        if (button == 0 && cycleRect.length == 4
                && mx >= cycleRect[0] && mx < cycleRect[0] + cycleRect[2]
                && my >= cycleRect[1] && my < cycleRect[1] + cycleRect[3]) {
            // Wraps from the last recipe back to the first.
            recipeIndex = (recipeIndex + 1) % recipes.size();
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.1f));
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    /** Draws a single inventory slot with bevelled border matching the tome palette. */
    private void drawSlot(GuiGraphics g, int sx, int sy, ItemStack stack) {
        // Outer shadow / surround
        g.m_280509_(sx, sy, sx + 18, sy + 18, C_SLOT_BG);
        // Dark face
        g.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, C_SLOT_FACE);
        // Outer bevel: top-left highlight
        g.m_280509_(sx, sy, sx + 18, sy + 1, C_BORDER_HI);
        g.m_280509_(sx, sy, sx + 1, sy + 18, C_BORDER_HI);
        // Outer bevel: bottom-right shadow
        g.m_280509_(sx, sy + 17, sx + 18, sy + 18, C_BORDER_LO);
        g.m_280509_(sx + 17, sy, sx + 18, sy + 18, C_BORDER_LO);

        if (!stack.m_41619_()) {
            g.m_280480_(stack, sx + 1, sy + 1);
        }
    }

    private String getRarityLabel(Item target) {
        Rarity r = new ItemStack(target).m_41791_();
        // Any rarity other than Epic or Rare, Uncommon included, shows as Common.
        if (r == Rarity.EPIC) return "\u00A75\u2726 Epic";
        if (r == Rarity.RARE) return "\u00A79\u25C8 Rare";
        return "\u00A77\u25C7 Common";
    }
}
