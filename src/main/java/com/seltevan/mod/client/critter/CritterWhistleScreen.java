package com.seltevan.mod.client.critter;

import com.seltevan.mod.client.ui.GuiLines;
import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.network.CritterCommandPacket;
import com.seltevan.mod.network.CritterRosterPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The Critter Whistle screen. A command dial on the left (click a wedge to
 * send that order) and the roster of bonded critters on the right (click a
 * card to aim the next order at that critter only). With no critter chosen,
 * orders go to the whole pack. Roster data comes from CritterRosterPacket.
 *
 * <p>The layout constants drive both drawing and hit-testing so the two stay
 * in step.
 */
public class CritterWhistleScreen extends Screen {

    private static final int W = 300, H = 196;
    private static final int PAD = 10;
    private static final int ROW_H = 30;
    private static final int ROWS_VISIBLE = 4;
    /** Roster list frame (screen px). */
    private static final int LIST_X = 162, LIST_Y = 30, LIST_W = 128;

    /** The six orders, one per dial wedge, clockwise from SIT at 12. */
    private static final CritterMode[] DIAL = {
            CritterMode.SIT, CritterMode.STAND, CritterMode.FOLLOW,
            CritterMode.ROAM, CritterMode.GUARD, CritterMode.ATTACK };
    private static final float DIAL_R = 62f, HUB_R = 24f;

    private int left, top;
    private int scroll;
    /** The targeted critter, or null for all; it lasts for the life of the open screen. */
    @Nullable private UUID only;

    public CritterWhistleScreen() {
        super(Component.m_237115_("item.seltevan.critter_whistle"));
    }

    @Override
    protected void m_7856_() {
        // The panel is centred again whenever the screen is initialised, including on resize,
        // because drawing and hit-testing both use left and top.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
    }

    // The game keeps running while the whistle is open.
    @Override public boolean m_7043_() { return false; }

    private java.util.List<CritterRosterPacket.Row> rows() { return CritterClientData.rows; }

    // ---------------------------------------------------------------
    // Dial geometry
    // ---------------------------------------------------------------

    private int dialX() { return left + 82; }
    private int dialY() { return top + 100; }

    /** Wedge index under the cursor, or -1 (hub or outside the ring). */
    private int wedgeAt(double mx, double my) {
        double dx = mx - dialX(), dy = my - dialY();
        double r = Math.sqrt(dx * dx + dy * dy);
        // The hub and the area outside the ring count as no wedge. This lets a hub click fall
        // through to the "back to all" check in the click handler.
        if (r < HUB_R || r > DIAL_R) return -1;
        // atan2 measures from 3 o'clock going clockwise on screen (y grows down). Adding 90 puts
        // 12 o'clock at 0, and adding 30 makes wedge 0 span -30..30 around 12. For example, a
        // cursor straight above the centre gives -90+90+30 = 30, and floor(30/60) = 0, which is
        // SIT.
        double deg = Math.toDegrees(Math.atan2(dy, dx)) + 90 + 30;   // shifted so wedge 0 starts at 0
        // floorMod keeps the index in 0..5 even when deg is negative or 360 and over, so it always
        // indexes DIAL.
        return Math.floorMod((int) Math.floor(deg / 60.0), 6);
    }

    /**
     * Drawing angles use the same atan2 frame, where 0 is 3 o'clock. Wedge 0 runs from -120 to
     * -60, so its centre at -90 is 12 o'clock, which matches wedgeAt.
     */
    private static float wedgeFrom(int i) { return -120f + 60f * i; }  // wedge 0 centred at 12-o'clock

    private int rowY(int i) { return top + LIST_Y + i * ROW_H; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);

        CritterUi.panel(g, left, top, W, H);

        // ---- header ----
        CritterUi.label(g, f_96547_, left + PAD, top + 8, 112, "CRITTER WHISTLE");
        java.util.List<CritterRosterPacket.Row> rows = rows();
        int cap = CritterClientData.capacity;
        // The capacity part is left out when capacity is not positive, giving for example "3
        // bonded" instead of "3 / 5 bonded".
        String count = rows.size() + (cap > 0 ? " / " + cap : "") + " bonded";
        g.m_280056_(f_96547_, count, left + W - PAD - f_96547_.m_92895_(count), top + 11,
                (cap > 0 && rows.size() >= cap) ? -2068390 : -1186354, false);

        // ---- command dial ----
        dial(g, mx, my);

        // ---- roster ----
        roster(g, rows, mx, my);

        // ---- hint strip ----
        g.m_280056_(f_96547_, f_96547_.m_92834_("shift-click a mob with the whistle to mark it", W - PAD - PAD), left + PAD, top + H - 14, -7035764, false);

        super.m_88315_(g, mx, my, partial);
    }

    /** Rim, order wedges, centre hub and the target label. */
    private void dial(GuiGraphics g, int mx, int my) {
        int cx = dialX(), cy = dialY();
        int hover = wedgeAt(mx, my);

        GuiLines.draw(g, false, b -> {
            b.disc(cx, cy, DIAL_R + 5, -9545170);       // rim
            b.disc(cx, cy, DIAL_R + 3, -14015984);
            b.arc(cx, cy, DIAL_R + 4, 0, 360, 1f, -2509206);

            for (int w = 0; w < DIAL.length; w++) {
                boolean atk = DIAL[w] == CritterMode.ATTACK;
                int face = (w == hover)
                        ? (atk ? -8771040 : -9545170)
                        : (atk ? -12969452 : -14931423);
                // The 1.2 degree inset at each end leaves a gap where the divider line is drawn.
                b.wedge(cx, cy, HUB_R, DIAL_R, wedgeFrom(w) + 1.2f, wedgeFrom(w) + 60f - 1.2f, face);
            }
            // wedge dividers
            for (int w = 0; w < DIAL.length; w++) {
                double a = Math.toRadians(wedgeFrom(w));
                b.line(cx + (float) Math.cos(a) * HUB_R, cy + (float) Math.sin(a) * HUB_R,
                        cx + (float) Math.cos(a) * DIAL_R, cy + (float) Math.sin(a) * DIAL_R, 1.4f, -9545170);
            }

            // centre hub
            b.disc(cx, cy, HUB_R, -9545170);
            b.disc(cx, cy, HUB_R - 2, -16051955);
            b.arc(cx, cy, HUB_R - 1, 0, 360, 1f, -2509206);
        });

        // wedge labels (text layer)
        for (int i = 0; i < DIAL.length; i++) {
            // Labels sit at the wedge centre, 30 degrees past its start, halfway between hub and
            // rim, which is 43 px from the centre.
            double a = Math.toRadians(wedgeFrom(i) + 30);
            float mid = (HUB_R + DIAL_R) / 2f;
            String label = DIAL[i].label().toLowerCase(java.util.Locale.ROOT);
            int tx = cx + (int) Math.round(Math.cos(a) * mid) - f_96547_.m_92895_(label) / 2;
            int ty = cy + (int) Math.round(Math.sin(a) * mid) - 4;
            boolean atk = DIAL[i] == CritterMode.ATTACK;
            g.m_280056_(f_96547_, label, tx, ty,
                    (i == hover) ? -3896 : (atk ? -2068390 : -1186354), false);
        }

        // hub mark: a pawprint and "all" for the whole pack, otherwise the chosen critter's face
        if (only == null) {
            CritterUi.paw(g, cx - 2, cy - 7, -2509206);
            g.m_280056_(f_96547_, "all", cx - f_96547_.m_92895_("all") / 2, cy + 1, -1186354, false);
        } else {
            // The chosen critter may have left the roster. In that case the hub stays empty, and
            // the label below falls back to "Critter".
            CritterRosterPacket.Row row = rowOf(only);
            if (row != null) {
                // same 20px frame the roster card uses
                g.m_280411_(faceFor(row.species()), cx - 10, cy - 10, 20, 20, 0f, 0f, PORTRAIT_TEX, PORTRAIT_TEX, PORTRAIT_TEX, PORTRAIT_TEX);
            }
        }

        // label under the hub: who the next order addresses
        String aim = "orders go to " + (only == null ? "all" : nameOf(only));
        // The label is trimmed to the width left of the roster so it never runs into the list.
        aim = f_96547_.m_92834_(aim, LIST_X - PAD - PAD);
        g.m_280056_(f_96547_, aim, cx - f_96547_.m_92895_(aim) / 2, top + H - 26, -2509206, false);
    }

    /** The roster list: one card per bonded critter, the chosen one highlighted. */
    private void roster(GuiGraphics g, java.util.List<CritterRosterPacket.Row> rows, int mx, int my) {
        int lx = left + LIST_X;
        int lw = LIST_W;

        // The empty-roster text shows in place of cards, and the loop below draws nothing.
        if (rows.isEmpty()) {
            g.m_280056_(f_96547_, "No critters bonded yet.", lx, top + LIST_Y + 4, -1186354, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_("Feed a wild one dust or a can.", lw), lx, top + LIST_Y + 16, -7035764, false);
        }

        for (int i = 0; i < ROWS_VISIBLE; i++) {
            int idx = scroll + i;
            if (idx >= rows.size()) break;
            drawRow(g, rows.get(idx), lx, lw, rowY(i), mx, my);
        }

        if (rows.size() > ROWS_VISIBLE) {
            // The range shown is 1-based and inclusive. For example, scroll 2 with 7 rows shows
            // "3-6 of 7".
            String more = (scroll + 1) + "-" + Math.min(rows.size(), scroll + ROWS_VISIBLE) + " of " + rows.size();
            g.m_280056_(f_96547_, more, lx + lw - f_96547_.m_92895_(more), top + LIST_Y + ROWS_VISIBLE * ROW_H + 1, -7035764, false);
        }
    }

    private void drawRow(GuiGraphics g, CritterRosterPacket.Row row, int lx, int lw, int ry, int mx, int my) {
        boolean hov = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H - 2;
        boolean chosen = only != null && only.equals(row.id());
        CritterUi.card(g, lx, ry, lw, ROW_H - 2, hov, chosen);

        if (!row.loaded()) {
            // unloaded critters get a dimmed portrait; the colour is reset right after
            g.m_280246_(0.45f, 0.45f, 0.45f, 1f);
        }
        g.m_280411_(faceFor(row.species()), lx + 4, ry + 4, 20, 20, 0f, 0f, PORTRAIT_TEX, PORTRAIT_TEX, PORTRAIT_TEX, PORTRAIT_TEX);
        if (!row.loaded()) g.m_280246_(1f, 1f, 1f, 1f);
        g.m_280509_(lx + 4, ry + 24, lx + 24, ry + 25, CritterUi.speciesColour(row.species()));  // species tag

        int tx = lx + 28, textW = lw - 32;
        // name (+loaded mode tag)
        String mode = row.loaded() ? CritterMode.of(row.mode()).label().toLowerCase(java.util.Locale.ROOT) : "";
        // The name is trimmed to leave room for the right-aligned mode tag plus a 4 px gap. For
        // unloaded rows the tag is empty and the name gets the full width.
        String name = f_96547_.m_92834_(row.name().isEmpty() ? "Critter" : row.name(), textW - f_96547_.m_92895_(mode) - 4);
        g.m_280056_(f_96547_, name, tx, ry + 4, chosen ? -7351702 : (row.loaded() ? -1186354 : -7035764), false);
        if (!row.loaded()) {
            // a boarded critter is not asleep in a world — name where it actually stays
            boolean boarded = "seltevan:lodge".equals(row.dimension());
            String where = boarded ? "boarded at the Lodge" : "asleep in " + com.seltevan.mod.critter.CritterSquad.shortDimension(row.dimension());
            g.m_280056_(f_96547_, f_96547_.m_92834_(where, textW), tx, ry + 15, -7035764, false);
        } else {
            g.m_280056_(f_96547_, mode, lx + lw - 4 - f_96547_.m_92895_(mode), ry + 4,
                    CritterMode.of(row.mode()) == CritterMode.ATTACK ? -2068390 : -2509206, false);
            // health mark
            float frac = row.maxHealth() <= 0 ? 0 : Math.min(1f, row.health() / row.maxHealth());
            // Current health rounds up, so a critter with any fraction left never shows 0.
            String hp = (int) Math.ceil(row.health()) + "/" + Math.round(row.maxHealth());
            g.m_280056_(f_96547_, hp, tx, ry + 15, -1186354, false);
            int gx = tx + f_96547_.m_92895_(hp) + 4;
            // The gauge is at least 12 px wide even when the hp text is long, and it then may run
            // past the card edge.
            CritterUi.gauge(g, gx, ry + 16, Math.max(12, lx + lw - 4 - gx), frac,
                    frac > 0.5f ? -7351702 : frac > 0.25f ? -1522870 : -2068390);
        }
    }

    @Nullable
    private CritterRosterPacket.Row rowOf(UUID id) {
        for (CritterRosterPacket.Row r : rows()) if (r.id().equals(id)) return r;
        return null;
    }

    private String nameOf(UUID id) {
        CritterRosterPacket.Row r = rowOf(id);
        return (r == null || r.name().isEmpty()) ? "Critter" : r.name();
    }

    // ---------------------------------------------------------------
    // Portraits — one texture per known species, a generic face otherwise.
    // ---------------------------------------------------------------

    private static final ResourceLocation FACE = new ResourceLocation("seltevan", "textures/gui/critter_face.png");
    /** Per-species faces; species without one use {@link #FACE}. */
    private static final Map<String, ResourceLocation> SPECIES_FACES = Map.of(
            "mushroom_lion",  new ResourceLocation("seltevan", "textures/gui/critter_face_mushroom_lion.png"),
            "steampunk_owl",  new ResourceLocation("seltevan", "textures/gui/critter_face_steampunk_owl.png"),
            "alien_snail",    new ResourceLocation("seltevan", "textures/gui/critter_face_alien_snail.png"),
            "slime_cat",      new ResourceLocation("seltevan", "textures/gui/critter_face_slime_cat.png"),
            "skull_plant",    new ResourceLocation("seltevan", "textures/gui/critter_face_skull_plant.png"),
            "mycelium_king",  new ResourceLocation("seltevan", "textures/gui/critter_face_mycelium_king.png"));

    /** Texture size of every portrait, also used as the UV sample size so the whole image is drawn. */
    public static final int PORTRAIT_TEX = 40;

    /** The face for a species, or the generic face if it has none. */
    public static ResourceLocation faceFor(String species) {
        return SPECIES_FACES.getOrDefault(species, FACE);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // max is 0 when the roster fits, so scrolling then has no effect. Each notch moves by one
        // row, opposite to the sign of delta.
        int max = Math.max(0, rows().size() - ROWS_VISIBLE);
        // scroll is only clamped here. If the roster shrinks while the screen is open, the draw
        // and click loops still stop at rows.size().
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            int w = wedgeAt(mx, my);
            if (w >= 0) { send(DIAL[w]); return true; }

            double dx = mx - dialX(), dy = my - dialY();
            // This only acts when a critter is chosen. With "all" already active, a hub click goes
            // on to the roster and super handlers.
            if (only != null && dx * dx + dy * dy < HUB_R * HUB_R) { only = null; return true; }   // hub: back to all

            java.util.List<CritterRosterPacket.Row> rows = rows();
            int lx = left + LIST_X, lw = LIST_W;
            for (int i = 0; i < ROWS_VISIBLE; i++) {
                int idx = scroll + i;
                if (idx >= rows.size()) break;
                int ry = rowY(i);
                // The hit box is ROW_H - 2 tall to match the card drawn in drawRow, so the 2 px
                // gap between cards selects nothing.
                if (mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H - 2) {
                    UUID id = rows.get(idx).id();
                    // Clicking the chosen card again clears the target, and clicking another card
                    // switches to it.
                    only = id.equals(only) ? null : id;   // click the chosen one again to clear
                    return true;
                }
            }
        }
        // Other buttons and clicks that miss every target fall through to the default screen
        // handling.
        return super.m_6375_(mx, my, button);
    }

    private void send(CritterMode mode) {
        // The order goes to the chosen critter if one is set, otherwise to the whole pack. The
        // screen closes after every order.
        ModNetwork.sendToServer(only == null ? CritterCommandPacket.all(mode) : CritterCommandPacket.one(only, mode));
        m_7379_();
    }

}
