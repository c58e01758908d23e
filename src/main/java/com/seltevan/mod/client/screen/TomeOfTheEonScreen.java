package com.seltevan.mod.client.screen;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.client.data.ArcanistClientData;
import com.seltevan.mod.client.data.ProgressClientData;
import com.seltevan.mod.client.ui.CodexIndex;
import com.seltevan.mod.client.ui.IslandNpcUi;
import com.seltevan.mod.client.ui.ParchmentUi;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.item.ModItems;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tome of the Eon - Page 1.
 *
 * Top    : relic grid, grouped by codex category
 * Below  : Arcanist level, experience, bonuses and storm fragments
 * Bottom : Page II button → opens TomePage2Screen
 */
public class TomeOfTheEonScreen extends Screen {

    private float fit = 1.0f;

    // Book size.
    private static final int W = 262;
    private static final int H = 248;

    // ── Relic grid - generated from CodexIndex ────────────────────────
    private static Item[] cachedItems = null;

    /* Codex content - id + group titles - shared with the Relic Codex. */
    private static final String[] GROUP_NAMES = CodexIndex.GROUP_NAMES;
    private static Item[][] GROUPS() { return CodexIndex.GROUPS(); }

    /** Flat list of all items across every group - used for hit-testing. */
    private static Item[] ALL_ITEMS() {
        // The flat list is built once and reused. Every later call returns the same array, so
        // callers must not write into it.
        if (cachedItems != null) return cachedItems;
        Item[][] groups = GROUPS();
        int n = 0;
        for (Item[] grp : groups) n += grp.length;
        Item[] flat = new Item[n];
        int at = 0;
        for (Item[] grp : groups) { System.arraycopy(grp, 0, flat, at, grp.length); at += grp.length; }
        cachedItems = flat;
        return flat;
    }

    /**
     * Computed once when the class loads, so the grid and rowBounds keep this size even if the
     * codex changes later. ALL_ITEMS() caches the flat list, so it must agree with what GROUPS()
     * returned at that moment.
     */
    private static final int ITEM_COUNT = ALL_ITEMS().length;     // single source of truth

    /** Precomputed item bounds: [x, y, w, h, itemIndex] - no per-frame allocation. */
    private final int[][] rowBounds = new int[ITEM_COUNT][5];

    /** Layout constants. */
    private static final int COLS = 14;
    private static final int SLOT = 17;      // grid cell pitch
    private static final int ICON = 16;      // item stack draws 16px at the slot origin
    private static final int HEAD_H  = 11;   // category heading band
    private static final int GROUP_GAP = 2;  // tight gap between categories - stack them like the icons
    private static final int ITEMS_Y = 48;   // top of the relic grid, relative to the book

    private int[] btnPage2 = new int[4];
    private int[] groupHeadY = new int[0];
    private int gridBottom;       // y just past the relic grid (where the Arcanist rule goes)
    private int gridLeft;         // left text margin also used for the head rules

    // At most this many categories are drawn in the grid.
    private static final int MAX_GROUPS = 4;
    private int drawableGroups = 0;
    private int drawnItems     = 0;   // items that fit
    private int hiddenItems    = 0;   // items that don't fit the grid

    // ── Opening animation ─────────────────────────────────────────────
    private static final int OPEN_TICKS = 6;  // the book "opens" outward over a few frames
    private int openTicks = 0;

    // ── Page-turn animation (Page I -> Page II) ──────────────────────
    private static final int TURN_TICKS = 7;  // a leaf lifts off the right cover
    private int turnTicks = 0;

    public TomeOfTheEonScreen() {
        super(Component.m_237119_());
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new TomeOfTheEonScreen());
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (openTicks < OPEN_TICKS) openTicks++;
        // The pre-decrement means the screen swap happens exactly once, on the tick where the
        // counter reaches 0. turnPage() ignores repeat calls while a turn is in progress.
        if (turnTicks > 0 && --turnTicks == 0) {
            // Turn finished → swap to Page II.
            f_96541_.m_91152_(new TomePage2Screen());
        }
    }

    /** Eased 0→1 progress of the "book jams open" animation this frame. */
    private float openFrac(float partial) {
        // The partial tick smooths motion between ticks, and min() clamps t at 1 once OPEN_TICKS
        // have passed. The ease-out curve makes progress 0.75 at t = 0.5.
        float t = Math.min(1f, (openTicks + partial) / OPEN_TICKS);
        return 1f - (1f - t) * (1f - t);                           // ease-out
    }

    private void turnPage() {
        if (turnTicks > 0) return;
        turnTicks = TURN_TICKS;
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1f));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Resets the opening animation whenever the screen is initialised, which includes a
        // resize.
        openTicks = 0;
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 0.85f));

        int x = (f_96543_ - W) / 2;
        int y = (f_96544_ - H) / 2;

        // ── Ledger layout ────────────────────────────────────────────
        // Full-width list: at most MAX_GROUPS categories of up to COLS icons each.
        final int gridX = x + 12;

        Item[][] groups = GROUPS();
        groupHeadY = new int[groups.length];
        int gy = y + ITEMS_Y + 0;
        int at = 0;
        drawableGroups = Math.min(groups.length, MAX_GROUPS);
        int shown = 0;
        int flat = 0;
        // Only the first MAX_GROUPS groups and the first COLS items of each are laid out. Their
        // rowBounds entries are packed from index 0, so "at" counts positions in the drawn grid
        // and not in ALL_ITEMS().
        for (int gi = 0; gi < drawableGroups; gi++) {
            groupHeadY[gi] = gy;
            int rowY = gy + HEAD_H;
            int drawable = Math.min(groups[gi].length, COLS);
            for (int k = 0; k < drawable; k++) {
                // The fifth value is the item's index in ALL_ITEMS(), which clicks and tooltips
                // use to look the item up.
                rowBounds[at] = new int[]{ gridX + k * SLOT, rowY, ICON, ICON, flat + k };
                at++;
            }
            shown += drawable;
            flat += groups[gi].length;
            // Each group takes HEAD_H + SLOT + GROUP_GAP = 30px, so four groups fill 120px below
            // ITEMS_Y.
            gy = rowY + SLOT + GROUP_GAP;
        }
        drawnItems  = at;
        // Items past the cap are counted instead of drawn. For example, groups of 20, 5, 5, 5 and
        // 3 show 14 + 5 + 5 + 5 = 29 of 38, so 9 are hidden.
        hiddenItems = ITEM_COUNT - shown;
        // Strips off the gap added after the last group, so the Arcanist rule sits straight under
        // the final row of icons.
        gridBottom = gy - GROUP_GAP;
        gridLeft   = gridX;

        btnPage2 = new int[]{ x + W - 70, y + H - 20, 62, 12 };

        // The fit scale depends on the window size, so it is recomputed together with the layout.
        fit = ScreenFit.scaleFor(f_96543_, f_96544_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        ScreenFit.push(g, f_96543_, f_96544_, fit);
        // Mouse coordinates are mapped into the unscaled book space, so every hit test lines up
        // with the book's layout constants.
        mx = (int) ScreenFit.x(mx, f_96543_, fit);
        my = (int) ScreenFit.y(my, f_96544_, fit);

        Player player = f_96541_.f_91074_;
        float open = openFrac(partial);
        boolean animating = open < 1f || turnTicks > 0;

        // "Jam the book open": scale up from the centre while it settles.
        g.m_280168_().m_85836_();
        if (open < 1f) {
            // The book grows from 80% to full size. Its height lags further behind, starting at
            // 0.8 × 0.9 = 72%, so it reads as the book jamming open.
            float sc = 0.80f + 0.20f * open;
            float cx = f_96543_ / 2f, cy = f_96544_ / 2f;
            g.m_280168_().m_252880_(cx, cy, 0f);
            g.m_280168_().m_85841_(sc, sc * (0.90f + 0.10f * open), 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0f);
        }

        if (player != null) drawUI(g, mx, my, player);

        // Pages turn over the (static) ledger in the foreground.
        if (turnTicks > 0) drawPageTurn(g, partial);

        g.m_280168_().m_85849_();

        // Overlays skip the scale wrapper.
        super.m_88315_(g, mx, my, partial);
        // The pose push and pop have already been paired, but the ScreenFit push must still be
        // undone on every exit path, including the early returns.
        if (animating) { ScreenFit.pop(g); return; }   // no tooltips over a moving page
        Item[] gridItems = ALL_ITEMS();
        // Any rowBounds entry past drawnItems still holds its zero-filled 0,0,0,0 bounds. Its zero
        // width and height can never contain the mouse, so those slots never show a tooltip.
        for (int i = 0; i < ITEM_COUNT; i++) {
            int[] b = rowBounds[i];
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                g.m_280153_(f_96547_, new ItemStack(gridItems[b[4]]), mx, my);
                ScreenFit.pop(g); return;
            }
        }
        // Presence-icon tooltips in the passives row.
        if      (pvX >= 0 && overIcon(mx, my, pvX, pvY))
            g.m_280666_(f_96547_, IslandNpcUi.VERTIN.presenceTooltip(), mx, my);
        else if (psX >= 0 && overIcon(mx, my, psX, psY))
            g.m_280666_(f_96547_, IslandNpcUi.SONETTO.presenceTooltip(), mx, my);
        else if (pmX >= 0 && overIcon(mx, my, pmX, pmY))
            g.m_280666_(f_96547_, IslandNpcUi.MATILDA.presenceTooltip(), mx, my);
        else if (pdX >= 0 && overIcon(mx, my, pdX, pdY))
            g.m_280666_(f_96547_, IslandNpcUi.DRUVIS.presenceTooltip(), mx, my);
        else if (prX >= 0 && overIcon(mx, my, prX, prY))
            g.m_280666_(f_96547_, IslandNpcUi.REGULUS.presenceTooltip(), mx, my);
        else if (plX >= 0 && overIcon(mx, my, plX, plY))
            g.m_280666_(f_96547_, IslandNpcUi.LILYA.presenceTooltip(), mx, my);
        ScreenFit.pop(g);
    }

    // ── Ledger ────────────────────────────────────────────────────────

    /** True while (mx,my) is over a 9x9 presence icon at (x,y). */
    private boolean overIcon(int mx, int my, int x, int y) {
        return mx >= x && mx < x + 9 && my >= y && my < y + 9;
    }

    /** A bordered skin face (base + hat layer) - used for the passive presence icons. */
    private void drawFace(GuiGraphics g, ResourceLocation skin,
                          int x, int y, int size) {
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF8A6E38); // soft rim
        // The two 8x8 regions at (8,8) and (40,8) of a 64x64 skin are the face and hat layers.
        // They are drawn in that order so the hat covers the face.
        g.m_280411_(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }

    // Presence-icon rects, re-derived each frame for tooltips.
    private int pvX = -1, pvY, psX = -1, psY, pmX = -1, pmY;

    private static final int PASSIVE_ICON = 9;

    // Presence-icon rects for tooltip hit-testing.
    private int pdX = -1, pdY, prX = -1, prY, plX = -1, plY;

    private void drawUI(GuiGraphics g, int mx, int my, Player player) {
        this.lastMx = mx; this.lastMy = my;
        int x = (f_96543_ - W) / 2;
        int y = (f_96544_ - H) / 2;
        final int left = x + 14;                  // text margin inside the page

        // Whole-book frame + the two-tone ribbon down the central foldline.
        ParchmentUi.frame(g, x, y, W, H);
        ParchmentUi.ribbon(g, x, y, W);

        // Spine cartouche + the live count, with the % completed beside it.
        ParchmentUi.cartouche(g, f_96547_, x, y, W,
                "\u00A7f\u00A7lTome of the Eon", "\u00A7o\u2014 Records of this timeline \u2014");
        float done = ProgressClientData.fraction();
        // The cast truncates, so 99.9% still shows as 99%.
        int pct = (int)(done * 100);
        ParchmentUi.centred(g, f_96547_, "Collected Relics - " + pct + "%",
                x + W / 2, y + ITEMS_Y - 17, 0xFF3E2F1C);
        ParchmentUi.meter(g, left, y + ITEMS_Y - 5, W - 28, 2, done, 0xFF9A7526);

        // Relics that don't fit the grid are counted instead.
        if (hiddenItems > 0) {
            ParchmentUi.centred(g, f_96547_, "\u00A78+" + hiddenItems + " more in the codex",
                    x + W / 2, y + ITEMS_Y - 1 - 8, 0xFF9E8B6B);
        }

        // Category headings + item wells (owned state and hover passed along).
        Item[][] groups = GROUPS(); int at = 0;
        for (int gi = 0; gi < drawableGroups; gi++) {
            int count = Math.min(groups[gi].length, COLS);
            ParchmentUi.section(g, f_96547_, GROUP_NAMES[gi], gridLeft, gridLeft + SLOT * COLS - 1, groupHeadY[gi]);
            for (int k = 0; k < count; k++) {
                int[] b = rowBounds[at];
                boolean hover = mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
                // Owning even one of the item anywhere in the inventory counts as collected.
                boolean has = player.m_150109_().m_18949_(Set.of(groups[gi][k]));
                ParchmentUi.well(g, new ItemStack(groups[gi][k]), b[0], b[1], ICON, has, hover);
                at++;
            }
        }

        // ── Arcanist block below the grid ───────────────────────────
        int sY = gridBottom + 3;
        ParchmentUi.rule(g, left, sY, x + W - 14);
        sY += 3;
        ParchmentUi.centred(g, f_96547_, "The Arcanist", x + W / 2, sY, 0xFF3E2F1C);

        // Companion presence icons - each drawn only while its passive is active,
        // filling leftward from the right margin.
        pvX = pmX = psX = pdX = prX = plX = -1;
        // Each active passive takes the next 11px slot to the left: a 9px icon plus a 2px gap. The
        // tooltip checks in render test these same rectangles.
        int fx = x + W - 14 - PASSIVE_ICON;        // anchored to the right margin
        if (ArcanistClientData.matildaPassive) {
            drawFace(g, ArcanistInfoScreen.MATILDA_TEX, fx, sY, PASSIVE_ICON);
            pmX = fx; pmY = sY; fx -= PASSIVE_ICON + 2;
        }
        if (ArcanistClientData.sonettoPassive) {
            drawFace(g, ArcanistInfoScreen.SONETTO_TEX, fx, sY, PASSIVE_ICON);
            psX = fx; psY = sY; fx -= PASSIVE_ICON + 2;
        }
        if (ArcanistClientData.vertinPassive) {
            drawFace(g, ArcanistInfoScreen.VERTIN_TEX, fx, sY, PASSIVE_ICON);
            pvX = fx; pvY = sY; fx -= PASSIVE_ICON + 2;
        }
        if (ArcanistClientData.druvisPassive) {
            drawFace(g, ArcanistInfoScreen.DRUVIS_TEX, fx, sY, PASSIVE_ICON);
            pdX = fx; pdY = sY; fx -= PASSIVE_ICON + 2;
        }
        if (ArcanistClientData.regulusPassive) {
            drawFace(g, ArcanistInfoScreen.REGULUS_TEX, fx, sY, PASSIVE_ICON);
            prX = fx; prY = sY; fx -= PASSIVE_ICON + 2;
        }
        if (ArcanistClientData.lilyaPassive) {
            drawFace(g, ArcanistInfoScreen.LILYA_TEX, fx, sY, PASSIVE_ICON);
            plX = fx; plY = sY; fx -= PASSIVE_ICON + 2;
        }

        sY += 12;
        int lvl  = ArcanistClientData.level;
        boolean maxed = lvl >= ArcanistData.MAX_LEVEL;

        // Level - left; the quiet rank line - right.
        ParchmentUi.text(g, f_96547_, "Lv. " + lvl + " / " + ArcanistData.MAX_LEVEL,
                left, sY, 0xFF5A4630);
        // The status string's colour codes are stripped, so the rank always shows in this line's
        // own colour.
        String title = strip(getArcanistStatus(player));
        ParchmentUi.textRight(g, f_96547_, title, x + W - 14, sY, 0xFF9A7526);

        // Experience - a slim carved meter, with the numbers tucked under it.
        sY += 12;
        final int barX = left, barW = W - 28, barH = 3;
        int exp = ArcanistClientData.exp;
        // Assumes exp is below EXP_PER_LEVEL when not maxed. At max level the bar is forced full.
        float frac = maxed ? 1f : (float) exp / ArcanistData.EXP_PER_LEVEL;
        ParchmentUi.meter(g, barX, sY, barW, barH, frac, 0xFF3D5A72);
        sY += barH + 2;
        String expTxt = maxed ? "MAX" : exp + " / " + ArcanistData.EXP_PER_LEVEL + " EXP";
        ParchmentUi.text(g, f_96547_, expTxt, barX, sY, 0xFF7C6849);
        String bonus = "DMG +" + ArcanistClientData.damagePercent + "% - Mana +"
                + ArcanistClientData.manaPercent + "%";
        ParchmentUi.textRight(g, f_96547_, bonus, x + W - 14, sY, 0xFF5A4630);

        // Storm fragments - a slot, the count beside it. Ash when empty.
        sY += 11;
        int frags = player.m_150109_().m_18947_(ModItems.STORM_FRAGMENT.get());
        ParchmentUi.well(g, new ItemStack(ModItems.STORM_FRAGMENT.get()),
                left, sY, ICON, frags > 0, false);
        ParchmentUi.text(g, f_96547_, "Storm Fragments: " + frags,
                left + ICON + 4, sY + 4, frags > 0 ? 0xFF3E2F1C : 0xFF9E8B6B);

        // Page number, then the next-page button anchored bottom-right.
        ParchmentUi.centred(g, f_96547_, "\u2766 I \u2766", x + W / 2, y + H - 16, 0xFF7C6849);
        int[] b = btnPage2;
        // Hover is read from the mouse position that drawUI stored this frame.
        boolean hov = lastMx >= b[0] && lastMx < b[0] + b[2]
                   && lastMy >= b[1] && lastMy < b[1] + b[3];
        ParchmentUi.button(g, f_96547_, b[0], b[1], b[2], b[3], "Page II \u2192", hov);
    }

    /** A leaf of the right page peeling back over the ledger (Page I -> II). */
    private void drawPageTurn(GuiGraphics g, float partial) {
        int x = (f_96543_ - W) / 2;
        int y = (f_96544_ - H) / 2;
        // For example, with turnTicks = 4 and partial = 0.5, t = (7 - 4 + 0.5) / 7 = 0.5, so the
        // leaf is 131px wide.
        float t = Mth.m_14036_((TURN_TICKS - turnTicks + partial) / TURN_TICKS, 0f, 1f);
        int leafW = Math.max(0, (int)(W * (1f - t)));        // shrinking right leaf

        g.m_280168_().m_85836_();
        // The Z offset lifts the leaf above the items and text already drawn in the ledger.
        g.m_280168_().m_252880_(0f, 0f, 260f);              // above the ledger
        // Left half stays; the right leaf (rest of the page) retracts to x+leafW.
        ParchmentUi.page(g, x, y, W, H);
        // Below 2px the leaf and its 2px edge would collapse, so nothing is drawn for it.
        if (leafW > 1) {
            // The scissor clips the second page copy and its shade to the leaf that remains. It
            // must be disabled again before the edge line is drawn.
            g.m_280588_(x, y, x + leafW, y + H);
            ParchmentUi.page(g, x, y, W, H);
            g.m_280509_(x, y, x + leafW, y + H, 0x33201408);           // foldshade
            g.m_280618_();
            g.m_280509_(x + leafW - 2, y, x + leafW, y + H, 0x77000000); // leaf edge
        }
        g.m_280168_().m_85849_();
    }

    // ── Input ────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The mouse is mapped into book space the same way as in render, so clicks and hovers
        // agree. The mapped coordinates are also the ones passed on to super.
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);
        // A click during either animation is swallowed rather than passed to super, so widgets
        // underneath don't react either.
        if (openTicks < OPEN_TICKS || turnTicks > 0) return true;   // inert mid-motion
        if (button == 0) {
            // Page II button: flip to the next page (with a page-turn).
            int[] b2 = btnPage2;
            if (mx >= b2[0] && mx < b2[0] + b2[2] && my >= b2[1] && my < b2[1] + b2[3]) {
                turnPage(); return true;
            }

            // Cabinet: open that relic's dossier.
            Item[] items = ALL_ITEMS();
            // Zero-sized unused entries can't match here, so only drawn slots react to clicks.
            for (int[] b : rowBounds) {
                if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                    ReUi.playClick();
                    f_96541_.m_91152_(new TomeItemDetailScreen(items[b[4]]));
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    private int lastMx, lastMy; // for button hover state

    private String getArcanistStatus(Player player) {
        boolean hasHat = ArcanistClientData.vertinHat;
        boolean hasID  = ArcanistClientData.arcanistId;
        if (hasHat && hasID) return "§d✦ The Arcanist ✦";
        if (hasHat)          return "§b⬧ Vertin's Chosen";
        if (hasID)           return "§9◈ Arcanist Apprentice";
        return "§8- None -";
    }

    /** Drop Minecraft §-colour codes so we can recolour the line ourselves. */
    private static String strip(String s) { return s.replaceAll("§.", ""); }
}
