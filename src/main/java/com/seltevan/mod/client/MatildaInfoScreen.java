/*
 * Shows a codex of aura colours: a scrolling list of AuraColor.byTier() on the left, details of
 * the chosen colour on the right and a re-roll button along the bottom. The fields selected and
 * scroll are shared by drawing, clicks and the mouse wheel. The init step points both at the
 * menu's current colour, and each frame re-clamps scroll. All drawing happens in the background
 * pass, and the button geometry comes from one method so the drawn button and the click test
 * agree.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.MatildaInfoMenu;
import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.arcanist.AuraResonance;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;

public class MatildaInfoScreen extends AbstractContainerScreen<MatildaInfoMenu> {
    private static final NpcPanel PANEL = NpcPanel.of("matilda");
    private static final int W = 310, H = 262;
    private static final int ACCENT = 0x74B4E8;
    /**
     * Accent dimmed by 0.52, used for the face frame and the inset borders.
     */
    private static final int TARNISH = VintageUi.dim(ReUi.rgb(ACCENT), 0.52f);
    private static final int LIST_X = 8, LIST_W = 120, LIST_TOP = 30, ROW_H = 16;

    /**
     * selected is an index into byTier() and may sit off-screen; scroll is the index of the first
     * visible row.
     */
    private int selected, scroll;
    /**
     * Insets end at 262 - 24 = 238, leaving room for the 16-px re-roll button at 242.
     */
    private static final int PANEL_BOTTOM_PAD = 24;

    private int visibleRows() {
        // 13 rows of 16 px fill exactly 208 px, from the list top at 30 to the inset bottom at
        // 238.
        return 13;
    }

    private int[] rollRect() {
        // Returns x, y, width, height: 294 is 310 minus 8 px on each side. Both drawing and
        // clicking read it.
        return new int[] {f_97735_ + 8, f_97736_ + H - 20, 294, 16};
    }

    private boolean hasAura() {
        // Only picks the button label, its enabled look and the click sound; the click is sent
        // either way.
        return f_96541_.f_91074_ != null
                && f_96541_.f_91074_.m_150109_().m_18947_((Item) ModItems.AURA_OF_ARCANUM.get()) > 0;
    }

    /** How far the colour list can scroll. */
    private int maxScroll() {
        // With 20 colours this is 20 - 13 = 7; at 13 or fewer it is 0, which hides the scrollbar
        // and ignores the wheel.
        return Math.max(0, AuraColor.byTier().length - visibleRows());
    }

    /** Where a colour comes from, shown in the detail panel. */
    private static String obtainedBy(AuraColor c) {
        // EGO is checked first, so it reads "earned, once" even if it also counts as special.
        if (c == AuraColor.EGO) return "earned, once";
        if (!c.isSpecial()) return "starting pool";
        return "roll or /aura color";
    }

    private boolean isLocked(AuraColor c) {
        return c == AuraColor.EGO && !f_97732_.isEgoUnlocked();
    }

    public MatildaInfoScreen(MatildaInfoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Sfx.openNpc("matilda");
        // The current colour's ordinal is used as an index into byTier(), so the highlight lands
        // on the current colour only while both orders agree.
        selected = f_97732_.getCurrent().ordinal();
        // Scrolls just far enough to show the selection in the bottom row: selected 15 gives
        // clamp(3, 0, max), showing rows 3 to 15; selected 5 gives -7, which clamps to 0.
        scroll = Mth.m_14045_(selected - visibleRows() + 1, 0, maxScroll());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        super.m_88315_(g, mx, my, partial);
        m_280072_(g, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // everything is drawn in the background pass
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        AuraColor[] all = AuraColor.byTier();
        AuraColor current = f_97732_.getCurrent();

        PANEL.window(g, x, y, W, H);

        // header: tiny face + title + current colour
        BookUi.rect(g, x + 4, y + 3, x + 22, y + 21, TARNISH);
        // Draws the 8×8 region at (8,8) of the 64×64 texture at 16×16; the next call puts the
        // region at (40,8) over it in the same spot.
        g.m_280411_(ArcanistInfoScreen.MATILDA_TEX, x + 5, y + 4, 16, 16, 8f, 8f, 8, 8, 64, 64);
        g.m_280411_(ArcanistInfoScreen.MATILDA_TEX, x + 5, y + 4, 16, 16, 40f, 8f, 8, 8, 64, 64);
        String title = "§l✦ Color Codex";
        g.m_280056_(f_96547_, title, x + 26, y + 7, ReUi.rgb(ACCENT), false);
        // affinity hearts beside the title
        String hearts = "♥" + AffinityClientData.matilda;
        // The hearts start 6 px after the bold title's measured width.
        g.m_280056_(f_96547_, hearts, x + 26 + f_96547_.m_92895_(title) + 6, y + 7, ReUi.rgb(ACCENT), false);
        String cur = "§8Now: " + ReUi.colorOf(current) + current.displayName
                + " §8(" + ReUi.colorOf(current) + current.tier.display + "§8)";
        // Clamped to 164 px so it ends at x + 302, 8 px inside the right edge.
        ReUi.textClamped(g, f_96547_, cur, x + 138, y + 7, 164, 0xFF9F8E68);
        BookUi.divider(g, f_96547_, x + 8, y + 24, x + W - 8);

        int panelBottom = y + H - PANEL_BOTTOM_PAD;

        // left: the codex
        int listX = x + LIST_X, listTop = y + LIST_TOP;
        int rows = visibleRows();
        // Re-clamped every frame in case the colour count has changed since the last frame.
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
        inset(g, listX, listTop - 2, listX + LIST_W, panelBottom);
        // Confines the row drawing to the 120×208 list area until the matching m_280618_ after the
        // loop.
        g.m_280588_(listX, listTop, listX + LIST_W, listTop + rows * ROW_H);
        for (int row = 0; row < rows; row++) {
            int i = scroll + row;
            if (i >= all.length) break;
            AuraColor c = all[i];
            int ry = listTop + row * ROW_H;
            boolean sel = i == selected;
            // The hover test stops one pixel short of the next row to match the 15-px fill; clicks
            // use the full 16 px.
            boolean hov = mx >= listX && mx < listX + LIST_W && my >= ry && my < ry + ROW_H - 1;
            g.m_280509_(listX + 1, ry, listX + LIST_W - 1, ry + ROW_H - 1,
                    sel ? ReUi.alpha(ACCENT, 0x55) : (hov ? 0x33FFFFFF : 0));
            if (sel) g.m_280509_(listX + 1, ry, listX + 3, ry + ROW_H - 1, ReUi.rgb(ACCENT));

            ReUi.swatch(g, listX + 8, ry + 3, 10, 10, c.color);
            // tier tag right-aligned on its own, then the name clamped against it
            String tag = c.tier.colorCode + c.tier.display.charAt(0);
            // Measures only the tier letter, because the colour code in tag takes no width.
            int tagW = f_96547_.m_92895_(String.valueOf(c.tier.display.charAt(0)));
            boolean locked = isLocked(c);
            String nm = (locked ? "§8" : sel ? "§f" : "§7") + c.displayName
                    + (c.equals(current) ? " §f★" : "");
            // The name gets 120 - 22 - 8 - tagW = 90 - tagW px, so it never runs into the tag.
            ReUi.textClamped(g, f_96547_, nm, listX + 22, ry + 4, LIST_W - 22 - 8 - tagW, 0xFFFFFFFF);
            g.m_280056_(f_96547_, tag, listX + LIST_W - 6 - tagW, ry + 4, 0xFFFFFFFF, false);
        }
        g.m_280618_();
        if (maxScroll() > 0) {     // scrollbar track + thumb
            int trackX = listX + LIST_W - 3, trackTop = listTop;
            int trackH = rows * ROW_H;
            // The thumb is proportional to the visible share: 26 colours give 208 * 13 / 26 = 104
            // px, never under 8.
            int thumbH = Math.max(8, trackH * rows / all.length);
            // Maps scroll 0 to the track top and maxScroll to the bottom: with 26 colours, scroll
            // 13 puts the thumb 104 px down.
            int thumbY = trackTop + (trackH - thumbH) * scroll / maxScroll();
            g.m_280509_(trackX, trackTop, trackX + 2, trackTop + trackH, 0x33FFFFFF);
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, ReUi.rgb(ACCENT));
        }

        // right: detail
        AuraColor d = all[selected];
        // The detail panel spans x + 134 to x + 302, so the usable text width is 302 - 134 - 6 =
        // 162.
        int dx = listX + LIST_W + 6, dRight = x + W - 8, dy = y + LIST_TOP;
        int dMaxW = dRight - dx - 6;
        inset(g, dx, dy - 2, dRight, panelBottom);
        ReUi.swatch(g, dx + 6, dy + 4, 14, 14, d.color);
        ReUi.textClamped(g, f_96547_, ReUi.colorOf(d) + "§l" + d.displayName, dx + 24, dy + 4, dMaxW - 18, 0xFFFFFFFF);
        ReUi.textClamped(g, f_96547_,
                ReUi.colorOf(d) + "◆ " + d.tier.display + " §8· " + obtainedBy(d),
                dx + 24, dy + 14, dMaxW - 18, 0xFFB8C2D0);

        // Aura Ego progress: how many colours this aura has WORN
        int ty = dy + 28;
        if (d == AuraColor.EGO) {
            int need = ArcanistData.colorsForEgo();
            // seen is capped at need so the count and bar never run past full.
            int seen = Math.min(f_97732_.getSeenColors(), need);
            if (f_97732_.isEgoUnlocked()) {
                ReUi.textClamped(g, f_96547_, "§d✦ Yours. Every colour you have been.",
                        dx + 6, ty, dMaxW, 0xFFFFFFFF);
                ty += 11;
            } else {
                String prog = "§8Colours worn: §f" + seen + "§8/§f" + need
                        + (seen >= need ? " §8· reach §fLv.100" : "");
                ReUi.textClamped(g, f_96547_, prog, dx + 6, ty, dMaxW, 0xFFFFFFFF);
                ty += 10;
                int barW = Math.min(dMaxW - 4, 120);
                g.m_280509_(dx + 6, ty, dx + 6 + barW, ty + 3, 0x33FFFFFF);
                // Fill width is 120 * seen / need: 3 of 8 gives 45 px; Math.max keeps a need of 0
                // from dividing by zero.
                g.m_280509_(dx + 6, ty, dx + 6 + barW * seen / Math.max(1, need), ty + 3, ReUi.rgb(d.color));
                ty += 8;
            }
        }

        ReUi.section(g, f_96547_, "§fALL COLORS GRANT", dx + 4, ty, d.color);
        ty += 11;
        // textWrapped returns the y below its last line, which chains each block under the one
        // before.
        ty = ReUi.textWrapped(g, f_96547_, "§8• §f+25% speed · x2 regen · +3 jump", dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        ty = ReUi.textWrapped(g, f_96547_, "§8• §fDamage Weight + soft light", dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        ty += 4;

        ReUi.section(g, f_96547_, "§fTHIS COLOR", dx + 4, ty, d.color);
        ty += 11;
        for (String line : d.abilityLines())
            ty = ReUi.textWrapped(g, f_96547_, "§8• §r" + line, dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        ty += 4;

        ReUi.section(g, f_96547_, "§fRESONATES WITH", dx + 4, ty, d.color);
        ty += 11;
        for (AuraResonance.Pair pair : AuraResonance.partnersOf(d)) {
            AuraColor partner = AuraResonance.partnerColour(pair, d);
            // A null partner means the pair is this colour with itself, three times.
            String who = partner == null
                    ? "§83x this colour"
                    : "§8with §r" + ReUi.colorOf(partner) + partner.displayName;
            ty = ReUi.textWrapped(g, f_96547_, "§8◈ §f" + pair.display + " " + who,
                    dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
            ty = ReUi.textWrapped(g, f_96547_, "  " + pair.blurb, dx + 6, ty, dMaxW, 9, 0xFFB8C2D0);
        }

        // re-roll button along the bottom edge
        int[] rb = rollRect();
        boolean has = hasAura();
        // When no aura is held, the button shows its grey label and its disabled state.
        PANEL.button(g, f_96547_, rb[0], rb[1], rb[2], rb[3],
                has ? "§l✦ Re-roll Aura Color §r§8(1 Aura of Arcanum)"
                        : "§8Re-roll Aura — needs an Aura of Arcanum",
                inside(rb, mx, my), has);
    }

    /**
     * A dark fill first, then the tarnish border on top, so the frame stays visible.
     */
    private static void inset(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, 0xFF14100A);
        BookUi.rect(g, x0, y0, x1, y1, TARNISH);
    }

    private static boolean inside(int[] r, int mx, int my) {
        // Half-open on both axes: the right and bottom edges fall outside.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // The button is tested before the list; the two areas do not overlap, since the list
            // ends at 238 and the button starts at 242.
            if (inside(rollRect(), (int) mx, (int) my)) {
                if (hasAura()) Sfx.click(); else Sfx.deny();
                // Sent even without an aura; only the local sound differs.
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
                return true;
            }
            int listX = f_97735_ + LIST_X, listTop = f_97736_ + LIST_TOP;
            int rows = visibleRows();
            for (int row = 0; row < rows; row++) {
                int i = scroll + row;
                // Same bound as the drawing loop, so empty rows below a short list cannot be
                // selected.
                if (i >= AuraColor.byTier().length) break;
                int ry = listTop + row * ROW_H;
                if (mx >= listX && mx < listX + LIST_W && my >= ry && my < ry + ROW_H) {
                    selected = i;
                    Sfx.selectNpc("matilda");
                    return true;
                }
            }
        }
        // Right clicks and clicks that miss both areas go to the default handling.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel area runs to y + 254, past the list's last row at 238, so the strip beside the
        // re-roll button also scrolls the list.
        int listX = f_97735_ + LIST_X, listTop = f_97736_ + LIST_TOP, listBottom = f_97736_ + H - 8;
        if (mx >= listX && mx < listX + LIST_W && my >= listTop && my < listBottom && maxScroll() > 0) {
            // One row per notch: a positive delta lowers scroll and moves the list up, clamped to
            // 0..maxScroll.
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }
}
