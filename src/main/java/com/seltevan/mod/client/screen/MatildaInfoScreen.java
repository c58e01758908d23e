package com.seltevan.mod.client.screen;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.arcanist.AuraResonance;
import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.BookUi;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.ScreenFit;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.MatildaInfoMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * The colour codex. A scrolling list of every aura colour, each with its
 * rarity tag, and a detail pane that lays out the effect as labelled
 * sections.
 *
 * Re-rolling while wearing a legendary or mythic colour cannot be taken
 * back, so the screen shows a warning and a five-second hold before the
 * confirm button lights up.
 */
public class MatildaInfoScreen extends AbstractContainerScreen<MatildaInfoMenu> {

    /** Scale that fits the panel to the window. The mouse is mapped to
     *  match, so the hover highlights and the click targets stay where the
     *  panel visibly is (see {@link ScreenFit}). */
    private float fit = 1f;

    private static final NpcPanel PANEL = NpcPanel.of("matilda");

    private static final int W = 310, H = 262;

    private static final int ACCENT = 0x74B4E8;
    /** Matilda's blue, dimmed for the frame around the text. */
    private static final int TARNISH = VintageUi.dim(ReUi.rgb(ACCENT), 0.52f);

    // Layout: list on the left, detail pane filling the rest.
    private static final int LIST_X = 8, LIST_W = 120;
    private static final int LIST_TOP = 30, ROW_H = 16;
    /**
     * The list layout, the scroll limits and the click loop all take their row count from here.
     */
    private int visibleRows() { return 13; }

    private int selected;
    private int scroll;

    // Space kept below the list and detail pane for the re-roll button.
    private static final int PANEL_BOTTOM_PAD = 24;

    private int[] rollRect() {
        // Sits inside the space kept below the panes: 20px up from the bottom, 16px tall.
        return new int[]{ f_97735_ + 8, f_97736_ + H - 20, 294, 16 };
    }

    private boolean hasAura() {
        return f_96541_.f_91074_ != null
            && f_96541_.f_91074_.m_150109_().m_18947_(ModItems.AURA_OF_ARCANUM.get()) > 0;
    }

    // Hold-to-confirm: a re-roll cannot be taken back, so the dangerous one
    // is gated behind a warning and a short lockout before it can be spent.

    private static final int CONFIRM_TICKS = 100; // 5 seconds at 20 tps
    /**
     * -1 means the warning is closed, a positive value means it is counting down, and 0 means the
     * confirm button is live.
     */
    private int confirmTicks = -1;

    private boolean confirming() { return confirmTicks >= 0; }

    /** Only legendary and mythic colours ask for confirmation. */
    private boolean needsConfirm() {
        // Tested against the colour being worn, not the selected row.
        var t = f_97732_.getCurrent().tier;
        return t == AuraColor.Tier.LEGENDARY || t == AuraColor.Tier.MYTHIC;
    }

    private int[] confirmRect() {
        return new int[]{ f_97735_ + 20, f_97736_ + 74, W - 40, 108 };
    }

    private int[] confirmYesRect() {
        int[] r = confirmRect();
        // Splits the warning box into two equal buttons with 10px margins and a 10px gap. With
        // W=310 the box is 270 wide, so each button is (270-30)/2 = 120.
        int bw = (r[2] - 30) / 2;
        return new int[]{ r[0] + 10, r[1] + r[3] - 26, bw, 18 };
    }

    private int[] confirmNoRect() {
        int[] r = confirmRect();
        int bw = (r[2] - 30) / 2;
        // Starts after the left margin, the first button and the gap: 10 + 120 + 10.
        return new int[]{ r[0] + 20 + bw, r[1] + r[3] - 26, bw, 18 };
    }

    private int maxScroll() {
        // Zero when every colour fits in the 13 rows, which also hides the scrollbar.
        return Math.max(0, AuraColor.byTier().length - visibleRows());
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
        selected = f_97732_.getCurrent().ordinal();
        // Scrolls just far enough that the worn colour sits on the bottom visible row. For
        // example, with index 20 and 13 rows the scroll is 8, clamped to 0..maxScroll.
        scroll = Mth.m_14045_(selected - visibleRows() + 1, 0, maxScroll());
        fit = ScreenFit.scaleFor(f_96543_, f_96544_, W, H);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Only counts down while positive, so a live warning stays at 0 and a closed one stays at
        // -1.
        if (confirmTicks > 0) confirmTicks--;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        // Render at fitted scale, then map the mouse into the same space the
        // panel is drawn in so widgets and tooltips stay aligned.
        ScreenFit.push(g, f_96543_, f_96544_, fit);
        // The mouse is mapped before super renders, so hover checks and tooltips use the same
        // scaled space the panel is drawn in.
        mx = (int) ScreenFit.x(mx, f_96543_, fit);
        my = (int) ScreenFit.y(my, f_96544_, fit);

        super.m_88315_(g, mx, my, partial);

        // Drawn after the panel so the dimmed overlay and the warning cover it.
        if (confirming()) renderConfirm(g, mx, my);

        // Tooltips last, over everything.
        m_280072_(g, mx, my);
        // Must match the push above, or the scale would leak into whatever renders next.
        ScreenFit.pop(g);
    }

    /** The re-roll warning, drawn over everything else. */
    private void renderConfirm(GuiGraphics g, int mx, int my) {
        // Dims the whole screen behind the warning so the panel reads as unreachable.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB0000000);

        int[] r = confirmRect();
        var cur = f_97732_.getCurrent();
        PANEL.window(g, r[0], r[1], r[2], r[3]);
        int warn = 0xFFD84A3A; // red, the "be careful" colour
        BookUi.rect(g, r[0] + 5, r[1] + 5, r[0] + r[2] - 5, r[1] + r[3] - 5, warn);

        int tx = r[0] + 12, ty = r[1] + 12, tw = r[2] - 24;
        g.m_280056_(f_96547_, "\u00a7l\u26A0 RE-ROLL WARNING", tx, ty, warn, false);
        ty += 14;

        ReUi.textClamped(g, f_96547_,
                "\u00a77You are wearing " + ReUi.colorOf(cur) + cur.displayName
                + " \u00a78(" + ReUi.colorOf(cur) + cur.tier.display + "\u00a78)\u00a77.",
                tx, ty, tw, 0xFFFFFFFF);
        ty += 11;
        ty = ReUi.textWrapped(g, f_96547_,
                "\u00a77Re-rolling replaces it with a \u00a7frandom\u00a77 colour and spends the shard. "
                + "\u00a7cThere is no way back to this one except another roll.",
                tx, ty, tw, 10, 0xFFB8C2D0);

        int[] yes = confirmYesRect();
        int[] no = confirmNoRect();
        // Live only at exactly 0, which the countdown reaches and then holds.
        boolean ready = confirmTicks == 0;
        // Rounds the remaining ticks up to whole seconds. For example, 100 ticks shows 5s, 21
        // ticks shows 2s and 1 tick shows 1s, so the label never reads 0s while the button is
        // still locked.
        int secs = (confirmTicks + 19) / 20;
        PANEL.button(g, f_96547_, yes[0], yes[1], yes[2], yes[3],
                ready ? "\u00A74\u2714 Re-roll anyway"
                      : "\u00A77Re-roll anyway \u00A7f" + secs + "s",
                inside(yes, mx, my), ready);
        PANEL.button(g, f_96547_, no[0], no[1], no[2], no[3],
                "\u2715 Keep my aura", inside(no, mx, my), true);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // No vanilla inventory title/label - we draw our own header.
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        AuraColor[] colors = AuraColor.byTier();
        AuraColor current = f_97732_.getCurrent();

        PANEL.window(g, x, y, W, H);

        // Header: a small portrait, the title in Matilda's blue.
        BookUi.rect(g, x + 4, y + 3, x + 22, y + 21, TARNISH);
        g.m_280411_(ArcanistInfoScreen.MATILDA_TEX, x + 5, y + 4, 16, 16, 8, 8, 8, 8, 64, 64);
        // A second layer from u=40 is drawn over the first at the same spot and size.
        g.m_280411_(ArcanistInfoScreen.MATILDA_TEX, x + 5, y + 4, 16, 16, 40, 8, 8, 8, 64, 64);
        String title = "\u00A7l\u2726 Color Codex";
        g.m_280056_(f_96547_, title, x + 26, y + 7, ReUi.rgb(ACCENT), false);
        // Affinity with Matilda, beside the title.
        String hearts = "\u2665" + AffinityClientData.matilda;
        g.m_280056_(f_96547_, hearts, x + 26 + f_96547_.m_92895_(title) + 6, y + 7, ReUi.rgb(ACCENT), false);

        // Current colour, clamped to its slot in the header.
        String cur = "\u00A78Now: " + ReUi.colorOf(current) + current.displayName
                   + " \u00A78(" + ReUi.colorOf(current) + current.tier.display + "\u00A78)";
        ReUi.textClamped(g, f_96547_, cur, x + 138, y + 7, 164, 0xFF9F8E68);
        BookUi.divider(g, f_96547_, x + 8, y + 24, x + W - 8);

        // Panel stops short of the bottom so the re-roll row has room.
        int panelBottom = y + H - PANEL_BOTTOM_PAD;

        // List column.
        int listX = x + LIST_X;
        int listTop = y + LIST_TOP;
        int rows = visibleRows();
        // Re-clamped every frame so a stale scroll value can never index past the list.
        scroll = Mth.m_14045_(scroll, 0, maxScroll());

        inset(g, listX, listTop - 2, listX + LIST_W, panelBottom);
        // Clips the rows to the list area. This must stay paired with the disable call after the
        // loop.
        g.m_280588_(listX, listTop, listX + LIST_W, listTop + rows * ROW_H);
        for (int row = 0; row < rows; row++) {
            int i = scroll + row;
            if (i >= colors.length) break;
            AuraColor c = colors[i];
            int ry = listTop + row * ROW_H;
            boolean sel = i == selected;
            // The hover band stops 1px short of the row, leaving a visible gap between highlights.
            boolean hov = mx >= listX && mx < listX + LIST_W && my >= ry && my < ry + ROW_H - 1;

            g.m_280509_(listX + 1, ry, listX + LIST_W - 1, ry + ROW_H - 1,
                    sel ? ReUi.alpha(ACCENT, 0x55) : (hov ? 0x33FFFFFF : 0));
            if (sel) g.m_280509_(listX + 1, ry, listX + 3, ry + ROW_H - 1, ReUi.rgb(ACCENT));

            ReUi.swatch(g, listX + 8, ry + 3, 10, 10, c.color);
            // The rarity tag, at the right edge.
            String tag = c.tier.colorCode + c.tier.display.charAt(0);
            // Measured on the bare letter, without the colour code, so the width matches the
            // visible glyph.
            int tagW = f_96547_.m_92895_(String.valueOf(c.tier.display.charAt(0)));
            // Ego stays dim until earned.
            boolean locked = isLocked(c);
            String nm = (locked ? "\u00A78" : (sel ? "\u00A7f" : "\u00A77")) + c.displayName
                    + (c.equals(current) ? " \u00A7f\u2605" : "");
            // Leaves room for the swatch on the left and the tag on the right, so a long name
            // cannot run into the tag.
            ReUi.textClamped(g, f_96547_, nm, listX + 22, ry + 4, LIST_W - 30 - tagW, 0xFFFFFFFF);
            g.m_280056_(f_96547_, tag, listX + LIST_W - 6 - tagW, ry + 4, 0xFFFFFFFF, false);
        }
        g.m_280618_();

        // Scrollbar, only when the list overflows.
        if (maxScroll() > 0) {
            int trackX = listX + LIST_W - 3, trackTop = listTop, trackH = rows * ROW_H;
            // The thumb is sized to the visible share of the list, at least 8px. For example,
            // 208px of track with 13 of 26 rows gives 104.
            int thumbH = Math.max(8, trackH * rows / colors.length);
            // Moves the thumb across the free track in proportion to scroll. It is at the top when
            // scroll is 0 and at the bottom when scroll equals maxScroll.
            int thumbY = trackTop + (trackH - thumbH) * scroll / maxScroll();
            g.m_280509_(trackX, trackTop, trackX + 2, trackTop + trackH, 0x33FFFFFF);
            g.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbH, ReUi.rgb(ACCENT));
        }

        // Detail pane, filled with the selected colour.
        AuraColor d = colors[selected];
        int dx = listX + LIST_W + 6;
        int dRight = x + W - 8;
        int dy = y + LIST_TOP;
        int dMaxW = dRight - dx - 6;

        inset(g, dx, dy - 2, dRight, panelBottom);
        ReUi.swatch(g, dx + 6, dy + 4, 14, 14, d.color);
        ReUi.textClamped(g, f_96547_, ReUi.colorOf(d) + "\u00A7l" + d.displayName, dx + 24, dy + 4, dMaxW - 18, 0xFFFFFFFF);
        ReUi.textClamped(g, f_96547_, ReUi.colorOf(d) + "\u25C6 " + d.tier.display + " \u00A78- " + obtainedBy(d),
                dx + 24, dy + 14, dMaxW - 18, 0xFFB8C2D0);

        // From here on each text call returns the next free y, so the sections stack in order.
        int ty = dy + 28;

        // Ego's progress: colours worn so far against the number needed.
        if (d == AuraColor.EGO) {
            int need = ArcanistData.colorsForEgo();
            // Capped at the goal so the text never shows more than the need and the bar never runs
            // past its width.
            int seen = Math.min(f_97732_.getSeenColors(), need);
            if (f_97732_.isEgoUnlocked()) {
                ReUi.textClamped(g, f_96547_, "\u00A7d\u2726 Yours. Every colour you have been.", dx + 6, ty, dMaxW, 0xFFFFFFFF);
                ty += 11;
            } else {
                ReUi.textClamped(g, f_96547_,
                        "\u00A78Colours worn: \u00A7f" + seen + "\u00A78/\u00A7f" + need
                        + (seen >= need ? " \u00A78- reach \u00A7fLv.100" : ""),
                        dx + 6, ty, dMaxW, 0xFFFFFFFF);
                ty += 10;
                int barW = Math.min(dMaxW - 4, 120);
                g.m_280509_(dx + 6, ty, dx + 6 + barW, ty + 3, 0x33FFFFFF);
                // The divisor is kept at least 1 so that a goal of zero cannot divide by zero.
                g.m_280509_(dx + 6, ty, dx + 6 + barW * seen / Math.max(1, need), ty + 3, ReUi.rgb(d.color));
                ty += 8;
            }
        }

        // What every colour grants.
        ReUi.section(g, f_96547_, "\u00A7fALL COLORS GRANT", dx + 4, ty, d.color);
        ty += 11;
        ty = ReUi.textWrapped(g, f_96547_, "\u00A78\u2022 \u00A7f+25% speed - x2 regen - +3 jump", dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        ty = ReUi.textWrapped(g, f_96547_, "\u00A78\u2022 \u00A7fDamage Weight + soft light", dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        ty += 4;

        ReUi.section(g, f_96547_, "\u00A7fTHIS COLOR", dx + 4, ty, d.color);
        ty += 11;
        for (String line : d.abilityLines()) {
            ty = ReUi.textWrapped(g, f_96547_, "\u00A78\u2022 \u00A7r" + line, dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
        }
        ty += 4;

        // Resonance pairs this colour belongs to.
        ReUi.section(g, f_96547_, "\u00A7fRESONATES WITH", dx + 4, ty, d.color);
        ty += 11;
        for (var pair : AuraResonance.partnersOf(d)) {
            AuraColor partner = AuraResonance.partnerColour(pair, d);
            // A null partner means the pair is this colour with itself.
            String who = partner == null
                    ? "\u00A783x this colour"
                    : "\u00A78with \u00A7r" + ReUi.colorOf(partner) + partner.displayName;
            ty = ReUi.textWrapped(g, f_96547_, "\u00A78\u25C8 \u00A7f" + pair.display + " " + who, dx + 6, ty, dMaxW, 9, 0xFFFFFFFF);
            ty = ReUi.textWrapped(g, f_96547_, "  " + pair.blurb, dx + 6, ty, dMaxW, 9, 0xFFB8C2D0);
        }

        // Re-roll button; lit only with an Aura of Arcanum in the inventory.
        int[] rb = rollRect();
        boolean has = hasAura();
        String rollTxt = has
                ? "\u00A7l\u2726 Re-roll Aura Color \u00A7r\u00A78(1 Aura of Arcanum)"
                : "\u00A78Re-roll Aura \u2014 needs an Aura of Arcanum";
        PANEL.button(g, f_96547_, rb[0], rb[1], rb[2], rb[3], rollTxt, inside(rb, mx, my), has);
    }

    private static void inset(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1, y1, 0xFF14100A);
        BookUi.rect(g, x0, y0, x1, y1, TARNISH);
    }

    private static boolean inside(int[] r, int mx, int my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private static String obtainedBy(AuraColor c) {
        if (c == AuraColor.EGO) return "earned, once";
        if (!c.isSpecial()) return "starting pool";
        return "roll or /aura color";
    }

    /** Ego is earned rather than rolled, so it shows dimmed until unlocked. */
    private boolean isLocked(AuraColor c) {
        // Only Ego can be locked.
        return c == AuraColor.EGO && !f_97732_.isEgoUnlocked();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Clicks are mapped the same way as rendering, so the hit boxes line up with what is
        // drawn.
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);
        // The warning swallows every click until it is answered - nothing
        // behind it is reachable while it is open.
        if (confirming()) {
            // The mapped coordinates are cut to whole pixels, the same as when rendering.
            if (button == 0 && inside(confirmYesRect(), (int) mx, (int) my)) {
                // Takes the same zero test as the drawn button, so a click counts only when the
                // button is shown lit.
                if (confirmTicks == 0) {
                    // Closes the warning before the roll is sent, so the overlay does not stay up
                    // over the new colour.
                    confirmTicks = -1;
                    Sfx.click();
                    sendRoll();
                } else {
                    // Still counting down - the button is not live yet, and
                    // a click that does nothing should say so rather than
                    // look the same as one that worked.
                    Sfx.deny();
                }
            } else if (button == 0 && inside(confirmNoRect(), (int) mx, (int) my)) {
                confirmTicks = -1;
                Sfx.click();
            }
            // Every click is consumed while the warning is open, even one outside both buttons.
            return true;
        }
        if (button == 0) {
            // The roll button is tested before the list, so its area is never read as a row.
            if (inside(rollRect(), (int) mx, (int) my)) {
                if (!hasAura()) {
                    Sfx.deny();
                    sendRoll();
                } else if (needsConfirm()) {
                    // Opens the warning with the full five-second lockout and no roll sent. The
                    // roll goes out only from the warning's confirm button.
                    confirmTicks = CONFIRM_TICKS;
                    Sfx.auraRollWarn();
                } else {
                    Sfx.click();
                    sendRoll();
                }
                return true;
            }
            int listX = f_97735_ + LIST_X;
            int listTop = f_97736_ + LIST_TOP;
            int rows = visibleRows();
            for (int row = 0; row < rows; row++) {
                int i = scroll + row;
                if (i >= AuraColor.byTier().length) break;
                int ry = listTop + row * ROW_H;
                if (mx >= listX && mx < listX + LIST_W && my >= ry && my < ry + ROW_H) {
                    // Only changes which colour the detail pane shows.
                    selected = i; // selection only - never touches the colour
                    Sfx.selectNpc("matilda");
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    private void sendRoll() {
        // Button id 0 is the only id this screen sends to the menu.
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        mx = ScreenFit.x(mx, f_96543_, fit);
        my = ScreenFit.y(my, f_96544_, fit);
        // Scrolling behind the warning would move the list out from under it.
        if (confirming()) return true;
        int listX = f_97735_ + LIST_X;
        int listTop = f_97736_ + LIST_TOP;
        // The scroll area reaches down to H-8, past the bottom of the list rows.
        int listBottom = f_97736_ + H - 8;
        if (mx >= listX && mx < listX + LIST_W && my >= listTop && my < listBottom) {
            if (maxScroll() > 0) {
                // Only the sign of the wheel is used, so each notch moves one row however large
                // the delta. Scrolling up moves toward the top of the list.
                scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
                return true;
            }
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Esc or the inventory key backs out of the warning, not out of the
        // whole screen.
        if (confirming() && (key == 256
                || f_96541_.f_91066_.f_92092_.m_90832_(key, scan))) {
            confirmTicks = -1;
            Sfx.click();
            // Returning true stops the key from also closing the screen.
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

}
