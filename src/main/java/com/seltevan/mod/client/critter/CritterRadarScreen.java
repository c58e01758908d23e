/*
 * Renders every frame from the blip list, sweep time and dimension flag held in
 * CritterRadarClient, and rebuilds the filtered list from the hidden species set each time it is
 * needed. The scope and the list draw that same filtered list, so hiding a species removes it from
 * both at once. The fields range, scroll, hidden and chosen are shared between drawing and input:
 * the wheel changes range or scroll, clicks change hidden or chosen, and the next frame reflects
 * them. Selection is matched by blip id as well as by reference.
 */
package com.seltevan.mod.client.critter;

import com.seltevan.mod.client.ui.GuiLines;
import com.seltevan.mod.network.CritterRadarPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** The critter radar: a sweeping scope around the player with a filterable list of swept critters beside it. Outside the Overworld the scope shows no blips and the list gives plain coordinates. Track hands the chosen blip to {@link CritterRadarClient} and closes the screen. */
public class CritterRadarScreen extends Screen {

    /**
     * Panel size and inner margin; the list column starts LIST_X px in, so with PAD 10 it is 330 -
     * 192 - 10 = 128 px wide.
     */
    private static final int W = 330, H = 206, PAD = 10;
    /**
     * Scope radius in px; with the centre at panel (96, 116) and the brass rim at radius 85, the
     * instrument spans x 11 to 181 and y 31 to 201, left of the list column.
     */
    private static final int SCOPE_R = 80;
    private static final int LIST_X = 192, ROW_H = 22, ROWS = 6;
    private static final int LIST_Y = 46;

    /** Block radii: the scroll steps through them one notch at a time. */
    private static final int[] RANGES = {32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    /**
     * Order here sets the order of the filter keys; each name is also the key used in the hidden
     * set.
     */
    private static final String[] SPECIES = {"carbunclew", "mushroom_lion", "mycelium_king", "steampunk_owl",
            "alien_snail", "slime_cat", "skull_plant"};

    /** The scope's phosphor green. */
    private static final int PHOSPHOR = 0xFF6CFF9A;

    /**
     * Panel top-left corner, recomputed from the window size whenever the layout code below runs.
     */
    private int left, top;
    /** Index into {@link #RANGES}; opens on the smallest that takes in most blips. */
    private int range = 3;
    /**
     * First list row shown; the wheel only floors it at zero, and list() caps it at shown.size() -
     * ROWS each frame.
     */
    private int scroll;
    /**
     * Species names switched off by the filter keys; empty means every species is shown.
     */
    private final Set<String> hidden = new HashSet<>();
    /**
     * Selected blip; compared by id so it still matches after a new sweep replaces the blip
     * objects.
     */
    private CritterRadarPacket.Blip chosen;

    /**
     * Start of the sweep's phase: the hairline is at the top when the screen opens.
     */
    private final long opened = System.currentTimeMillis();

    public CritterRadarScreen() {
        super(Component.m_237115_("item.seltevan.critter_radar"));
    }

    @Override
    protected void m_7856_() {
        // Centres the panel in the window.
        this.left = (this.f_96543_ - W) / 2;
        this.top = (this.f_96544_ - H) / 2;
        // Starts with the currently tracked blip selected, if there is one.
        this.chosen = CritterRadarClient.tracked();
        // Fit about four in five blips inside the scope; the rest are edge-clamped.
        List<CritterRadarPacket.Blip> shown = shown();
        // With nothing shown or no player, range stays at index 3 (256 blocks).
        if (shown.isEmpty() || f_96541_ == null || f_96541_.f_91074_ == null) return;
        // Takes the blip 80% of the way through the shown list; with 10 blips that is index 8, and
        // with 1 blip index 0.
        double far = dist(shown.get(Math.min(shown.size() - 1, (int) (shown.size() * 0.8))));
        range = RANGES.length - 1;
        // Smallest radius at least that far wins; e.g. 300 blocks gives 512. Past 8192 the loop
        // finds none and the largest stays.
        for (int i = 0; i < RANGES.length; i++) if (RANGES[i] >= far) { range = i; break; }
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Keeps CritterRadarClient's order, so the list and the index lookups in the click handler
     * line up.
     */
    private List<CritterRadarPacket.Blip> shown() {
        List<CritterRadarPacket.Blip> out = new ArrayList<>();
        for (CritterRadarPacket.Blip b : CritterRadarClient.blips) {
            if (!hidden.contains(b.species())) out.add(b);
        }
        return out;
    }

    private double dist(CritterRadarPacket.Blip b) {
        // Measures from the block centre, hence the +0.5 on the blip's block coordinates.
        double dx = b.x() + 0.5 - f_96541_.f_91074_.m_20185_();
        double dz = b.z() + 0.5 - f_96541_.f_91074_.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private int cx() { return left + 96; }
    private int cy() { return top + 116; }

    /**
     * Where this blip sits on the scope, player at centre and facing up, or {@code null} outside the
     * Overworld or without a player. A blip past the rim is pinned just inside it; the third value
     * flags that.
     */
    private float[] onScope(CritterRadarPacket.Blip b, float partial) {
        if (!CritterRadarClient.fromOverworld || f_96541_.f_91074_ == null) return null;
        double dx = b.x() + 0.5 - f_96541_.f_91074_.m_20185_();
        double dz = b.z() + 0.5 - f_96541_.f_91074_.m_20189_();
        // Forward/right, not east/north: the scope turns with the player.
        float yaw = (float) Math.toRadians(f_96541_.f_91074_.m_5675_(partial));
        // Projects the offset onto the player's facing (-sin yaw, cos yaw) to get blocks ahead,
        // and onto the perpendicular for the sideways component.
        double fwd = -dx * Mth.m_14031_(yaw) + dz * Mth.m_14089_(yaw);
        double right = -dx * Mth.m_14089_(yaw) + dz * -Mth.m_14031_(yaw);
        double scale = SCOPE_R / (double) RANGES[range];
        // Negating fwd puts ahead at the top of the screen. At 256 blocks the scale is 80/256 =
        // 0.3125, so a blip 128 ahead sits 40 px above the centre.
        float sx = (float) (right * scale), sy = (float) (-fwd * scale);
        float r = Mth.m_14116_(sx * sx + sy * sy);
        // The pin radius is 3 px inside the rim; a blip computed at 100 px is scaled by 77/100
        // down to 77.
        boolean out = r > SCOPE_R - 3;
        if (out) {
            sx *= (SCOPE_R - 3) / r;
            sy *= (SCOPE_R - 3) / r;
        }
        return new float[] {cx() + sx, cy() + sy, out ? 1 : 0};
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        CritterUi.panel(g, left, top, W, H);
        CritterUi.label(g, this.f_96547_, left + PAD, top + 8, 104, "CRITTER RADAR");
        List<CritterRadarPacket.Blip> shown = shown();
        // Counts every blip from the sweep, including hidden species.
        String count = CritterRadarClient.blips.size() + " found";
        g.m_280056_(this.f_96547_, count, left + W - PAD - this.f_96547_.m_92895_(count), top + 11, CritterUi.CREAM, false);

        scope(g, shown, mx, my, partial);
        list(g, shown, mx, my);

        // Whole seconds since the last sweep; integer division drops the fraction.
        long ago = (System.currentTimeMillis() - CritterRadarClient.sweptAt) / 1000L;
        String foot = "scroll the scope to zoom  -  swept " + ago + "s ago";
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(foot, W - PAD * 2), left + PAD, top + H - 14, CritterUi.MUTE, false);
        super.m_88315_(g, mx, my, partial);
    }

    /** The scope: instrument first, field on it after, the player at the dead centre. */
    private void scope(GuiGraphics g, List<CritterRadarPacket.Blip> shown, int mx, int my, float partial) {
        int cx = cx(), cy = cy();
        float t = (System.currentTimeMillis() - opened) / 1000f;
        // The hairline turns 110 degrees a second, one turn in about 3.3 s; 0 degrees is straight
        // up once the -90 below is applied.
        float sweep = (t * 110f) % 360f;

        // Instrument, and the drawing rule beneath the trace.
        GuiLines.draw(g, false, b -> {
            b.disc(cx, cy, SCOPE_R + 5, CritterUi.BRASS_D);
            b.disc(cx, cy, SCOPE_R + 3, 0xFF2A2210);
            b.arc(cx, cy, SCOPE_R + 4, 0, 360, 1, CritterUi.BRASS);
            b.disc(cx, cy, SCOPE_R, 0xFF04120A);
            // Four range rings at a quarter, half, three quarters and the full radius: 20, 40, 60
            // and 80 px.
            for (int ring = 1; ring <= 4; ring++) b.arc(cx, cy, SCOPE_R * ring / 4f, 0, 360, 0.8f, 0x3060FF90);
            b.line(cx - SCOPE_R, cy, cx + SCOPE_R, cy, 0.6f, 0x2060FF90);
            b.line(cx, cy - SCOPE_R, cx, cy + SCOPE_R, 0.6f, 0x2060FF90);
            for (int d = 0; d < 360; d += 15) {
                double a = Math.toRadians(d);
                // Ticks every 15 degrees, 3 px long, and 6 px at the four quarter points.
                float r0 = SCOPE_R - (d % 90 == 0 ? 6 : 3);
                b.line(cx + (float) Math.cos(a) * r0, cy + (float) Math.sin(a) * r0,
                        cx + (float) Math.cos(a) * SCOPE_R, cy + (float) Math.sin(a) * SCOPE_R, 0.8f,
                        0x4060FF90);
            }
        });
        // The afterglow wedge behind the hairline, and the hairline itself.
        GuiLines.draw(g, true, b -> {
            for (int k = 0; k < 16; k++) {
                // Sixteen 3.5 degree slices trail the hairline, 56 degrees in all, slice 0
                // touching it.
                float a0 = sweep - 90 - (k + 1) * 3.5f, a1 = sweep - 90 - k * 3.5f;
                // Alpha fades from 70 at the hairline to 70 * 1/16, about 4, in the last slice.
                b.wedge(cx, cy, 0, SCOPE_R, a0, a1, ((int) (70 * (1 - k / 16f)) << 24) | 0x40FF80);
            }
            double a = Math.toRadians(sweep - 90);
            b.line(cx, cy, cx + (float) Math.cos(a) * SCOPE_R, cy + (float) Math.sin(a) * SCOPE_R, 1.4f, 0xC080FFB0);
        });

        // Outside the Overworld the scope stops after the instrument and sweep, so it draws no
        // blips, arrow or range label.
        if (!CritterRadarClient.fromOverworld) {
            String a = "You are not in", c = "the Overworld.";
            g.m_280056_(this.f_96547_, a, cx - this.f_96547_.m_92895_(a) / 2, cy - 10, PHOSPHOR, false);
            g.m_280056_(this.f_96547_, c, cx - this.f_96547_.m_92895_(c) / 2, cy + 2, PHOSPHOR, false);
            return;
        }

        // Blips. Brightness falls off behind the hairline, so the sweep reads as a trace, not a stamp.
        GuiLines.draw(g, true, b -> {
            for (CritterRadarPacket.Blip blip : shown) {
                float[] p = onScope(blip, partial);
                if (p == null) continue;
                // Angle behind the hairline = age of the trace; fresh under it, fading to a ghost.
                float ang = (float) Math.toDegrees(Math.atan2(p[1] - cy, p[0] - cx)) + 90;
                // Degrees the hairline has travelled past the blip, folded into 0 to 360 even when
                // sweep - ang is negative.
                float since = ((sweep - ang) % 360 + 360) % 360;
                // Just swept gives 1.0; 90 degrees behind gives about 0.53; 270 behind about 0.29;
                // it never falls below 0.25.
                float glow = 0.25f + 0.75f * (float) Math.exp(-since / 90f);
                int colour = CritterUi.speciesColour(blip.species());
                // Pinned blips are drawn smaller (2.5 and 1.2 px against 4.5 and 2) so they read
                // as off-scale.
                b.disc(p[0], p[1], p[2] > 0 ? 2.5f : 4.5f, ((int) (90 * glow)) << 24 | (colour & 0xFFFFFF));
                b.disc(p[0], p[1], p[2] > 0 ? 1.2f : 2f, ((int) (255 * glow)) << 24 | (colour & 0xFFFFFF));
                // Tamed blips get a ring, brighter when they belong to this player.
                if (blip.tamed()) b.arc(p[0], p[1], 4f, 0, 360, 0.8f, blip.mine() ? 0xFFFFF0C0 : 0x90FFFFFF);
                if (blip == chosen || (chosen != null && blip.id().equals(chosen.id()))) {
                    // The ring radius swings between 4 and 8 px about once every 0.94 s; the
                    // modulo keeps the millisecond count small enough for float precision.
                    float pulse = 6 + 2 * Mth.m_14031_((System.currentTimeMillis() % 100000L) / 150f);
                    b.arc(p[0], p[1], pulse, 0, 360, 1f, 0xFFFFFFFF);
                }
            }
            // The player's arrow at the centre.
            b.line(cx - 3, cy + 3, cx, cy - 4, 1.4f, CritterUi.CREAM)
             .line(cx + 3, cy + 3, cx, cy - 4, 1.4f, CritterUi.CREAM);
        });
        // Radius of the outer ring in blocks.
        String rangeText = RANGES[range] + "m";
        g.m_280056_(this.f_96547_, rangeText, cx + SCOPE_R - this.f_96547_.m_92895_(rangeText) + 2,
                cy + SCOPE_R - 2, CritterUi.BRASS, false);
    }

    /** The species filter, the blip list and the Track button. */
    private void list(GuiGraphics g, List<CritterRadarPacket.Blip> shown, int mx, int my) {
        int lx = left + LIST_X, lw = W - LIST_X - PAD;
        // Species keys, along the top of the list: the species filter.
        for (int i = 0; i < SPECIES.length; i++) {
            // Keys are 16 px with 2 px gaps; seven take 124 px of the list's 128.
            int fx = lx + i * 18, fy = top + 26;
            boolean off = hidden.contains(SPECIES[i]);
            g.m_280509_(fx, fy, fx + 16, fy + 16, off ? 0xFF101410 : 0xFF223026);
            // Dims a hidden key's face to 35%; the next line resets the tint so later draws are
            // not dimmed.
            if (off) g.m_280246_(0.35f, 0.35f, 0.35f, 1f);
            g.m_280411_(CritterWhistleScreen.faceFor(SPECIES[i]), fx + 1, fy + 1, 14, 14, 0f, 0f, 40, 40, 40, 40);
            g.m_280246_(1f, 1f, 1f, 1f);
            g.m_280509_(fx, fy + 15, fx + 16, fy + 16, off ? 0xFF303830 : CritterUi.speciesColour(SPECIES[i]));
        }
        if (shown.isEmpty()) {
            g.m_280056_(this.f_96547_, "No critters in play.", lx, top + LIST_Y + 4, CritterUi.CREAM, false);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_("Only ground someone is near", lw), lx, top + LIST_Y + 18, CritterUi.MUTE, false);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_("is in the world to sweep.", lw), lx, top + LIST_Y + 28, CritterUi.MUTE, false);
        }
        // Filtering can shrink the list under the current scroll; e.g. 10 shown and 6 rows caps
        // scroll at 4.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - ROWS)));
        for (int i = 0; i < ROWS && scroll + i < shown.size(); i++) {
            CritterRadarPacket.Blip b = shown.get(scroll + i);
            int ry = top + LIST_Y + i * ROW_H;
            // The bottom 2 px of each row are a gap and do not count as hover.
            boolean hov = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H - 2;
            boolean sel = chosen != null && chosen.id().equals(b.id());
            CritterUi.card(g, lx, ry, lw, ROW_H - 2, hov, sel);
            g.m_280411_(CritterWhistleScreen.faceFor(b.species()), lx + 3, ry + 2, 16, 16, 0f, 0f, 40, 40, 40, 40);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(CritterRadarClient.who(b), lw - 26),
                    lx + 22, ry + 2, b.mine() ? CritterUi.LEAF : CritterUi.CREAM, false);
            String where;
            // The player is only read here in the Overworld; elsewhere the row shows raw block x,
            // z.
            if (CritterRadarClient.fromOverworld) {
                double dx = b.x() + 0.5 - f_96541_.f_91074_.m_20185_();
                double dz = b.z() + 0.5 - f_96541_.f_91074_.m_20189_();
                where = String.format(Locale.ROOT, "%dm %s", (int) Math.sqrt(dx * dx + dz * dz),
                        CritterRadarClient.compass(dx, dz));
            } else {
                where = b.x() + ", " + b.z();
            }
            g.m_280056_(this.f_96547_, where, lx + 22, ry + 11, CritterUi.BRASS, false);
            String whose = b.mine() ? "yours" : b.tamed() ? "bonded" : "wild";
            g.m_280056_(this.f_96547_, whose, lx + lw - 4 - this.f_96547_.m_92895_(whose), ry + 11,
                    b.mine() ? CritterUi.LEAF : (b.tamed() ? CritterUi.CREAM : CritterUi.MUTE), false);
        }
        if (shown.size() > ROWS) {
            // The pager is 1-based; with 10 shown and scroll 4 it reads "5-10 of 10".
            String more = (scroll + 1) + "-" + Math.min(shown.size(), scroll + ROWS) + " of " + shown.size();
            g.m_280056_(this.f_96547_, more, lx + lw - this.f_96547_.m_92895_(more), top + LIST_Y + ROWS * ROW_H + 1, CritterUi.MUTE, false);
        }
        // Track / Stop for the chosen blip.
        int bx = lx, by = top + H - 34;
        // The button reads Stop only when the chosen blip is the one already tracked; with nothing
        // chosen it is drawn disabled.
        boolean tracking = chosen != null && CritterRadarClient.tracked() != null
                && CritterRadarClient.tracked().id().equals(chosen.id());
        boolean hov = mx >= bx && mx < bx + 66 && my >= by && my < by + 16;
        CritterUi.tag(g, this.f_96547_, bx, by, 66, 16, tracking ? "Stop" : "Track", hov, chosen != null, tracking, CritterUi.LEAF);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel over the scope zooms; elsewhere it scrolls the list.
        double dx = mx - cx(), dy = my - cy();
        // Tests whether the pointer is inside the scope circle, comparing squared distances.
        if (dx * dx + dy * dy <= SCOPE_R * SCOPE_R) {
            // Only the sign of delta counts, so each notch moves one step; a positive delta lowers
            // the index and zooms in, clamped to the array.
            range = Mth.m_14045_(range - (int) Math.signum(delta), 0, RANGES.length - 1);
        } else {
            // No upper clamp here; list() caps it on the next frame.
            scroll = Math.max(0, scroll - (int) Math.signum(delta));
        }
        // Returning true reports the wheel as handled wherever it was turned.
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button is handled here.
        if (button != 0) return super.m_6375_(mx, my, button);
        int lx = left + LIST_X, lw = W - LIST_X - PAD;
        for (int i = 0; i < SPECIES.length; i++) {
            int fx = lx + i * 18, fy = top + 26;
            if (mx >= fx && mx < fx + 16 && my >= fy && my < fy + 16) {
                // Toggles the key: remove returns false when it was not hidden, and then it is
                // added.
                if (!hidden.remove(SPECIES[i])) hidden.add(SPECIES[i]);
                return true;
            }
        }
        List<CritterRadarPacket.Blip> shown = shown();
        for (int i = 0; i < ROWS && scroll + i < shown.size(); i++) {
            int ry = top + LIST_Y + i * ROW_H;
            // Same row boxes as list(), gap excluded, so a click lands on the row that looked
            // hovered.
            if (mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H - 2) {
                chosen = shown.get(scroll + i);
                return true;
            }
        }
        int bx = lx, by = top + H - 34;
        if (chosen != null && mx >= bx && mx < bx + 66 && my >= by && my < by + 16) {
            boolean tracking = CritterRadarClient.tracked() != null
                    && CritterRadarClient.tracked().id().equals(chosen.id());
            // Pressing Stop clears tracking and keeps the screen open; Track starts tracking and
            // closes it.
            CritterRadarClient.track(tracking ? null : chosen);
            if (!tracking) this.m_7379_();
            return true;
        }
        // A click on the scope is a click on the nearest blip.
        CritterRadarPacket.Blip best = null;
        // Squared px, so only a blip within 6 px of the click counts.
        double bestD = 36;
        for (CritterRadarPacket.Blip b : shown) {
            // Partial tick 0 is used, so hit testing ignores sub-tick turning; outside the
            // Overworld every blip gives null and none is picked.
            float[] p = onScope(b, 0);
            if (p == null) continue;
            double d = (p[0] - mx) * (p[0] - mx) + (p[1] - my) * (p[1] - my);
            if (d < bestD) { bestD = d; best = b; }
        }
        if (best != null) {
            chosen = best;
            int idx = shown.indexOf(best);
            // Scrolls an off-screen pick to about mid-list; e.g. index 12 gives scroll 9, and
            // list() then caps it.
            if (idx >= 0 && (idx < scroll || idx >= scroll + ROWS)) scroll = Math.max(0, idx - ROWS / 2);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }
}
