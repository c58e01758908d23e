package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.NpcOrnament;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.menu.DruvisMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Druvis — the garden. A terracotta pot framing a plant that grows from the
 * soil in the middle, a core socket below it, four petal sockets for keys
 * while grafting, and an action slot on the key rack to the right.
 *
 * Modes: 0 empty, 1 growing / ripe, 2 grafting. The menu leads; the screen
 * follows its synced mode, stage and lock state.
 */
public class DruvisScreen extends AbstractContainerScreen<DruvisMenu> {
    private static final NpcPanel PANEL = NpcPanel.of("druvis");
    private static final NpcOrnament ORN = NpcOrnament.of("druvis");
    private static final int W = 256, H = 226;

    private static final int ACCENT     = 0xFF46C98E;
    private static final int ROOTED     = VintageUi.lift(ACCENT); // vine lines and hints
    private static final int PINK       = 0xFFD69CBB;
    private static final int BERRY      = 0xFFE8E4D8;    // the flower core

    private static final int TERRA_LT   = 0xFFC98457;
    private static final int TERRA      = 0xFFAE6A44;    // rim
    private static final int TERRA_DK   = 0xFF8A5133;
    private static final int TERRA_SH   = 0xFF5E3722;
    private static final int SAUCER     = 0xFF95573A;

    private static final int SOIL       = 0xFF3E2C18;
    private static final int SOIL_LT    = 0xFF5E4526;
    private static final int STEM       = 0xFF6E9E4A;
    private static final int STEM_LT    = 0xFF8CBE60;
    private static final int LEAF       = 0xFF8FBF5F;
    private static final int LEAF_LT    = 0xFFB8D89A;

    // The plinth's internal plan (screen px, relative to f_97735_/f_97736_).
    private static final int SOIL_Y     = 118;           // soil line
    private static final int STEM_BASE  = SOIL_Y - 2;
    private static final int CROWN_Y    = 50;
    private static final int STEM_MAX   = 66;
    private static final int STAGE_CX   = 128;           // plant x, centred in the window
    private float ticks;
    private float stemAnim;                             // 0..1 stem rise while grafting
    private int prevMode = -1;
    private int prevStage = -1;
    private int prevRank = -1;
    private final boolean[] prevKey = new boolean[4];
    private final boolean[] prevLocked = new boolean[4];
    /**
     * -1000 puts the burst far in the past so petals() draws nothing until the first burst.
     */
    private float burstStart = -1000f;
    private int burstX, burstY;

    private final int[] actionBtn = new int[4]; // x, y, w, h — computed in render

    private static final int BLOOM_TICKS = 46;
    private float bloomStart = -1000f;

    /**
     * True for BLOOM_TICKS ticks after bloomStart; -1000 at start keeps it false on open.
     */
    private boolean blooming() {
        return ticks - bloomStart < BLOOM_TICKS;
    }

    public DruvisScreen(DruvisMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Sfx.openNpc("druvis");
        // Seeding every prev* from the current state keeps m_181908_ from treating the opening
        // state as a change and firing sounds on the first tick.
        prevMode = f_97732_.mode();
        prevStage = f_97732_.stage();
        prevRank = EuphoriaRank.get(f_97732_.core());
        for (int i = 0; i < 4; i++) {
            prevKey[i] = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            prevLocked[i] = f_97732_.isLocked(i);
        }
        // Opened mid-graft: show the stem fully grown.
        stemAnim = prevMode == 2 ? 1f : 0f;
    }

    @Override
    public void m_7379_() {
        Sfx.closeNpc("druvis");
        super.m_7379_();
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        ticks++;
        int mode = f_97732_.mode();
        int stage = f_97732_.stage();

        // Grafting starts: the stem rises from nothing.
        if (mode == 2 && prevMode != 2) {
            stemAnim = 0f;
            Sfx.graft();
        }
        if (mode == 2) {
            stemAnim = Math.min(1f, stemAnim + 0.05f);
        } else if (mode == 0) {
            stemAnim = 0f;
        }

        // Growth: each new stage gets a sound and a burst.
        if (prevStage >= 0 && stage > prevStage) {
            Sfx.grow(stage);
            // Reaching stage 5 or beyond throws twice as many motes.
            burst(stage >= 5 ? 14 : 7);
        }

        // Grafting: a sound for each key placed and each key that roots.
        for (int i = 0; i < 4; i++) {
            boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            boolean locked = f_97732_.isLocked(i);
            if (has && !prevKey[i]) Sfx.petal(i);
            // Requires the key to still be present so a lock flag set on an emptied socket stays
            // silent.
            if (locked && !prevLocked[i] && has) Sfx.root();
            prevKey[i] = has;
            prevLocked[i] = locked;
        }

        int rank = EuphoriaRank.get(f_97732_.core());
        // prevRank > 0 keeps the bloom from firing when a core is first dropped in (rank goes from
        // nothing to its own rank), and only an increase counts.
        if (rank > prevRank && prevRank > 0) {
            // A rank gained on the core plays the bloom.
            Sfx.bloom();
            burst(18);
            // Starting the bloom also hides guidance and blocks the Enter action until it ends.
            bloomStart = ticks;
        }
        prevRank = rank;
        prevMode = mode;
        prevStage = stage;
    }

    /** A small radial burst of petal motes from the crown. */
    private void burst(int n) {
        burstStart = ticks;
        burstX = f_97735_ + STAGE_CX;
        burstY = f_97736_ + CROWN_Y;
        burstCount = n;
    }

    private int burstCount = 10;
    private static final int WOOD_LT = 0xFFA9754A;
    private static final int WOOD    = 0xFF8A5A36;
    private static final int WOOD_DK = 0xFF5E3B22;

    /** Visual growth 0..1, derived from the synced stage + interval. */
    private float grown() {
        int mode = f_97732_.mode();
        if (mode == 2) return stemAnim;
        int stage = f_97732_.stage();
        if (stage <= 0) return 0f;
        if (stage >= 5) return 1f;
        int left = f_97732_.nextTicks();
        // A negative nextTicks means no countdown is running, so the stage counts as just begun.
        // Example: interval 6000, 1500 left gives within 0.75; stage 3 then maps to (2 + 0.75) / 4
        // = 0.6875.
        float within = left < 0 ? 0f : 1f - Mth.m_14036_((float) left / f_97732_.interval(), 0f, 1f);
        // Stages 1..5 map onto 0..1 in quarters: stage 1 starts at 0 and stage 5 is full height.
        return Mth.m_14036_((stage - 1 + within) / 4f, 0f, 1f);
    }

    private boolean canPlant() {
        // Planting needs an empty plot and a key in the core.
        return f_97732_.mode() == 0 && DruvisMenu.isKey(f_97732_.core());
    }

    private boolean canHarvest() {
        // Harvest also needs an empty core, matching the "clear the socket" status line.
        return f_97732_.stage() >= 5 && f_97732_.core().m_41619_();
    }

    private boolean growing() {
        int s = f_97732_.stage();
        // Stage 5 is ripe and 0 empty, so only stages 1 to 4 count as growing.
        return s > 0 && s < 5;
    }

    /** m:ss from ticks, for the "about how long" hints. */
    private static String clock(int ticksLeft) {
        // Negative input shows as 0:00; seconds are zero-padded. Example: 1250 ticks is 62 s,
        // shown as "1:02".
        int s = Math.max(0, ticksLeft) / 20;
        return (s / 60) + ":" + ((s % 60) < 10 ? "0" : "") + (s % 60);
    }

    // =====================================================================
    // Rendering
    // =====================================================================

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        float t = ticks + partialTick;
        int mode = f_97732_.mode();

        PANEL.window(g, x, y, W, H);
        // Draw order matters: later calls paint over earlier ones, so walls go first and the rim
        // plaque after the plate.
        potWalls(g, x, y);          // pot depth first — plates are trim on it
        stagePlate(g, x, y);
        header(g, x, y);        // over the wall rim, like a plaque
        keyRack(g, x, y);
        yieldWindow(g, x, y, mode);
        bench(g, x, y);

        int cx = x + STAGE_CX;
        int soilY = y + SOIL_Y;
        soil(g, cx, soilY, mode);

        float grown = grown();
        if (mode == 2) {
            vines(g, x, y, t);
        }
        plant(g, cx, y + STEM_BASE, grown, t, mode);

        // Socket positions match DruvisMenu's layout exactly.
        boolean coreOpen = mode != 1;
        // Core socket at (120, 101), matching the menu's slot position; itemAt depends on that
        // exact match.
        socket(g, x + 120, y + 101, true, coreOpen, false, t);
        // The hint glyph alternates between key and diamond every 50 ticks.
        if (coreOpen && f_97732_.core().m_41619_()) {
            hint(g, x + 120 + 8, y + 101 + 8, ((int) (t / 50f) % 2) == 0, t);
        }
        int next = nextPetal();
        for (int i = 0; i < 4; i++) {
            boolean open = mode == 2;
            int sx = x + DruvisMenu.PETAL_XY[i][0];
            int sy = y + DruvisMenu.PETAL_XY[i][1];
            boolean rooted = f_97732_.isLocked(i);
            socket(g, sx, sy, false, open, rooted, t);
            if (i == next) hint(g, sx + 8, sy + 8, true, t);
        }

        // Placement guidance, hidden while the bloom plays.
        if (!blooming()) {
            guidance(g, x, y, t, mode);
        }

        for (Slot slot : f_97732_.f_38839_) {
            // Indices below 5 are garden sockets drawn by socket(); only inventory slots get a
            // plain frame.
            if (slot.f_40219_ < 5) continue;
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            g.m_280509_(sx, sy, sx + 18, sy + 18, VintageUi.INSET);
            VintageUi.frame(g, sx, sy, sx + 18, sy + 18, 0xFF3A2E12);
        }

        actionRow(g, x, y, mx, my, mode);
        statusRow(g, x, y, mode);
        petals(g, t);
    }

    // ── Plinth ────────────────────────────────────────────────────────────

    /**
     * The pot's walls, drawn first: terracotta side faces shaded by depth,
     * a top rim with lip and shadow, and a foot lip at the bottom.
     */
    private void potWalls(GuiGraphics g, int x, int y) {
        int wall = 6;

        // Inner side faces, darker toward the inside.
        for (int i = 0; i < wall; i++) {
            // Depth runs 0 at the outer edge to 1 at the innermost column.
            float depth = i / (float) (wall - 1);
            int left = blendTerra(depth * 0.75f);
            int right = blendTerra(depth * 0.45f);
            g.m_280509_(x + i, y + 9, x + i + 1, y + H, left);
            g.m_280509_(x + W - i - 1, y + 9, x + W - i, y + H, right);
            g.m_280509_(x + wall, y + H - i - 1, x + W - wall, y + H - i, blendTerra(depth * 0.6f));
        }
        // Top rim: lip + shadow under the brow.
        g.m_280509_(x, y, x + W, y + 9, TERRA);
        g.m_280509_(x, y, x + W, y + 2, TERRA_LT);
        g.m_280509_(x, y + 5, x + W, y + 6, VintageUi.dim(TERRA, 0.86f));  // panel seam
        g.m_280509_(x, y + 9 - 1, x + W, y + 9, TERRA_SH);
        g.m_280509_(x, y + 2, x + 2, y + 9 - 1, TERRA_LT); // cheek lit edge
        g.m_280509_(x + W - 2, y + 2, x + W, y + 9 - 1, TERRA_DK);
        // Foot: a 3px lip catching the light with a shadow beneath it.
        int sy = y + H - 3;
        g.m_280509_(x + 2, sy, x + W - 2, sy + 3, SAUCER);
        g.m_280509_(x + 2, sy, x + W - 2, sy + 1, TERRA_LT);
        g.m_280509_(x + 2, sy + 2, x + W - 2, sy + 3, TERRA_SH);
    }

    /** Terracotta sinking into its own shadow — solid, darker at `depth`. */
    private static int blendTerra(float depth) {
        // Depth is clamped to 0..0.55, so the darkest face keeps about 59% of TERRA's brightness.
        return VintageUi.dim(TERRA, 1f - Math.min(0.55f, Math.max(0f, depth)) * 0.75f);
    }

    /**
     * Carved wood bench under the soil: a shaded leg block with plank seams
     * and a lit paddle on top.
     */
    private void bench(GuiGraphics g, int x, int y) {
        int px0 = x + 92, px1 = px0 + 72; // paddle
        int py = y + 118;
        int lx0 = x + 100, lx1 = lx0 + 56; // shaped carved legs
        int lbot = y + 142;

        for (int i = lx0; i < lx1; i++) {
            // Guarded against a one-pixel leg span so the divisor is never zero.
            float across = (i - lx0) / (float) Math.max(1, lx1 - 1 - lx0);
            int c;
            if (across < 0.10f || across > 0.92f) {
                c = WOOD_DK;
            } else if (across < 0.38f) {
                c = WOOD_LT;
            } else {
                c = WOOD;
            }
            g.m_280509_(i, py + 4, i + 1, lbot, c);
        }
        // Plank seams across the legs.
        for (int gy = py + 12; gy < lbot - 4; gy += 9) {
            g.m_280509_(lx0 + 4, gy, lx1 - 4, gy + 1, VintageUi.dim(WOOD_DK, 1.1f));
        }

        // Paddle, lit on top and shaded underneath.
        g.m_280509_(px0, py, px1, py + 4, WOOD);
        g.m_280509_(px0, py, px1, py + 1, WOOD_LT);
        g.m_280509_(px0, py + 3, px1, py + 4, WOOD_DK);

        // Contact shadow under the paddle.
        g.m_280509_(lx0, py + 4, lx1, py + 5, VintageUi.withAlpha(0xFF000000, 64));
    }

    /**
     * Hanging key rack on the right plate: a wooden board with two screw
     * heads and a peg under each petal socket.
     */
    private void keyRack(GuiGraphics g, int x, int y) {
        int rx = x + 186, ry = y + 38;
        int rw = 62, rh = 78;

        // Board with bevelled edges.
        g.m_280509_(rx, ry, rx + rw, ry + rh, VintageUi.withAlpha(WOOD_DK, 192));
        g.m_280509_(rx, ry, rx + rw, ry + 1, WOOD_LT);
        g.m_280509_(rx, ry + rh - 1, rx + rw, ry + rh, VintageUi.dim(WOOD_DK, 0.8f));
        g.m_280509_(rx, ry, rx + 1, ry + rh, WOOD);
        g.m_280509_(rx + rw - 1, ry, rx + rw, ry + rh, VintageUi.dim(WOOD_DK, 0.8f));

        // Screw heads in the top corners.
        for (int i = 0; i < 2; i++) {
            int sx = i == 0 ? rx + 5 : rx + rw - 7;
            g.m_280509_(sx, ry + 4, sx + 2, ry + 6, VintageUi.dim(WOOD_DK, 0.7f));
            g.m_280509_(sx, ry + 4, sx + 2, ry + 5, WOOD_LT);
        }
        // A peg under each petal socket.
        for (int[] xy : DruvisMenu.PETAL_XY) {
            int px = x + xy[0] + 8;
            int py = y + xy[1] + 17;
            g.m_280509_(px - 1, py, px + 1, py + 2, WOOD_LT);
        }
    }

    /**
     * The yield window: a small niche on the left plate with five stage
     * pips climbing from the bottom and a short note underneath.
     */
    private void yieldWindow(GuiGraphics g, int x, int y, int mode) {
        int wx = x + 8, wy = y + 80, ws = 62;

        g.m_280509_(wx, wy, wx + ws, wy + ws, VintageUi.withAlpha(0xFF0E1A0E, 176));
        VintageUi.frame(g, wx, wy, wx + ws, wy + ws, VintageUi.dim(ACCENT, 0.7f));
        g.m_280509_(wx + 1, wy + 1, wx + ws - 1, wy + 2, VintageUi.withAlpha(LEAF_LT, 48));
        String title = "yield";
        g.m_280056_(f_96547_, "§8" + title, wx + (ws - f_96547_.m_92895_(title)) / 2, wy + 4, 0xFF9C8E71, false);

        int stage = f_97732_.stage();
        int pips = 5;
        int py0 = wy + 16;
        for (int i = 0; i < pips; i++) {
            int py = py0 + i * 7;
            // Pips fill bottom-up: the bottom pip (i = 4) lights at stage 1 and the top one at
            // stage 5.
            boolean lit = mode != 0 && stage >= pips - i;
            g.m_280509_(wx + 8, py, wx + ws - 8, py + 4, lit ? ACCENT : VintageUi.withAlpha(LEAF, 40));
            if (lit) {
                g.m_280509_(wx + 8, py, wx + ws - 8, py + 1, LEAF_LT);
            }
        }
        // Stage 5 or more counts as ripe, the same threshold used by canHarvest and grown.
        String note = mode == 0 ? "empty" : stage >= 5 ? "ripe" : stage + " / 5";
        g.m_280056_(f_96547_, note, wx + (ws - f_96547_.m_92895_(note)) / 2, wy + ws - 12,
                stage >= 5 ? LEAF_LT : 0xFFEADFC8, false);
    }

    /**
     * The dark inset behind the plant, shading slightly toward the bottom,
     * with a bevelled top and bottom line and the gutter trim on it.
     */
    private void stagePlate(GuiGraphics g, int x, int y) {
        int m = 8;
        int top = y + 38, bot = y + 142;
        int x0 = x + m, x1 = x + W - m;
        for (int py = top; py < bot; py++) {
            float down = (py - top) / (float) Math.max(1, bot - top - 1);
            g.m_280509_(x0, py, x1, py + 1, VintageUi.dim(VintageUi.INSET, 1f - down * 0.12f));
        }
        g.m_280509_(x0, top, x1, top + 1, VintageUi.dim(VintageUi.INSET, 0.72f));
        g.m_280509_(x0, bot - 1, x1, bot, VintageUi.lift(VintageUi.INSET));
        gutterTrim(g, x, y);
    }

    /** Finials: two hairline side gutters with bud ornaments at their ends. */
    private void gutterTrim(GuiGraphics g, int x, int y) {
        int top = y + 38 + 6, bot = y + 142 - 6;
        int hair = VintageUi.withAlpha(ACCENT, 30);
        for (int i = 0; i < 2; i++) {
            boolean mirror = i == 1;
            int gx = x + (mirror ? 175 : 81);
            g.m_280509_(gx, top + 6, gx + 1, bot, hair);
            finial(g, gx, top, mirror);
        }
    }

    private static void finial(GuiGraphics g, int gx, int gy, boolean mirror) {
        int d = mirror ? -1 : 1;
        g.m_280509_(gx, gy + 2, gx + 1, gy + 7, VintageUi.dim(LEAF, 0.8f));
        g.m_280509_(gx + (d > 0 ? 1 : -2), gy + 1, gx + (d > 0 ? 3 : 0), gy + 3, LEAF);
        g.m_280509_(gx + (d > 0 ? 1 : -1), gy + 3, gx + (d > 0 ? 2 : 0), gy + 4, VintageUi.dim(LEAF, 0.7f));
        g.m_280509_(gx, gy, gx + 1, gy + 1, LEAF_LT);
    }

    /** Header: Druvis' face, the title and subtitle, and affinity on the right. */
    private void header(GuiGraphics g, int x, int y) {
        int hy = y + 10;
        int m = 8;
        g.m_280509_(x + m, hy, x + W - m, hy + 17, VintageUi.HDR);
        VintageUi.frame(g, x + m, hy, x + m + 18, hy + 17, VintageUi.dim(ACCENT, 0.55f));
        g.m_280411_(ArcanistInfoScreen.DRUVIS_TEX, x + m + 1, hy + 1, 16, 16, 8, 8, 8, 8, 64, 64);
        g.m_280411_(ArcanistInfoScreen.DRUVIS_TEX, x + m + 1, hy + 1, 16, 16, 40, 8, 8, 8, 64, 64);
        g.m_280137_(f_96547_, "§l❀ DRUVIS ❀", x + W / 2, hy + 1, ACCENT);
        g.m_280137_(f_96547_, "The Forest Listener", x + W / 2, hy + 9, 0xFF9C8E71);
        String heart = "♥" + AffinityClientData.druvis;
        g.m_280056_(f_96547_, heart, x + W - m - f_96547_.m_92895_(heart), hy + 5, ACCENT, false);
        VintageUi.divider(g, x + m, hy + 17, x + W - m, ACCENT);
    }

    private void soil(GuiGraphics g, int cx, int soilY, int mode) {
        boolean used = mode != 0;
        // A rounded mound of tilled earth.
        for (int i = -34; i <= 33; i++) {
            // The mound is 3 px high at the centre and steps down every 14 px outward.
            int depth = 3 - Math.abs(i) / 14;
            g.m_280509_(cx + i, soilY - depth, cx + i + 1, soilY + 3, SOIL);
            // The +70 keeps the operand non-negative so the speckle lands every 7 px including
            // left of centre.
            if ((i + 70) % 7 == 0) {
                g.m_280509_(cx + i, soilY - depth, cx + i + 1, soilY - depth + 1, SOIL_LT);
            }
        }
        if (used) {
            // Disturbed earth where something was sown.
            g.m_280509_(cx - 4, soilY - 3, cx + 4, soilY, VintageUi.dim(SOIL, 0.7f));
        }
    }

    // ── The plant ─────────────────────────────────────────────────────────

    private void plant(GuiGraphics g, int cx, int soilY, float grown, float t, int mode) {
        // Growth this close to zero draws no stem, only a seed when a key sits in the core.
        if (grown <= 0.001f) {
            // Empty ground; a key in the core shows a seed in the soil.
            if (DruvisMenu.isKey(f_97732_.core())) {
                g.m_280509_(cx - 1, soilY - 4, cx + 1, soilY - 2, SOIL_LT);
            }
            return;
        }
        // At least one stem pixel once growth has started; at full growth the stem is STEM_MAX =
        // 66 px.
        int h = Math.max(1, Math.round(grown * STEM_MAX));

        // Gentle sway, stronger toward the top.
        for (int i = 0; i < h; i++) {
            float f = i / (float) STEM_MAX;
            // Sway grows with height fraction, up to about 1.6 px at the top.
            int sway = Math.round(Mth.m_14031_(t * 0.04f + f * 2.4f) * 1.6f * f);
            int sy = soilY - 1 - i;
            g.m_280509_(cx - 1 + sway, sy, cx + 1 + sway, sy + 1, STEM);
            if (i % 4 == 0) {
                // A touch of highlight down one side.
                g.m_280509_(cx - 1 + sway, sy, cx + sway, sy + 1, STEM_LT);
            }
        }

        // Leaves pop in along the stem as it rises (at 20/40/58/76 %).
        float[] at = {0.20f, 0.40f, 0.58f, 0.76f};
        for (int i = 0; i < at.length; i++) {
            if (grown < at[i]) continue;
            // Each leaf reaches full size over the next 6% of growth after its threshold.
            float pop = Mth.m_14036_((grown - at[i]) / 0.06f, 0f, 1f);
            int ly = soilY - 1 - Math.round(at[i] * STEM_MAX);
            // Uses the same sway formula as the stem so the leaf stays attached at its height.
            int sway = Math.round(Mth.m_14031_(t * 0.04f + at[i] * 2.4f) * 1.6f * at[i]);
            leaf(g, cx + sway, ly, (i % 2 == 0) ? 1 : -1, pop, t + i * 9f);
        }

        float tf = grown;
        int topY = soilY - 1 - h;
        // The crown gets the full top-of-stem sway, matching f = 1 in the stem loop.
        int sway = Math.round(Mth.m_14031_(t * 0.04f + 2.4f) * 1.6f);

        // 0.99 leaves room for float rounding when grown reaches 1.
        if (grown >= 0.99f) {
            // Fruit shows only on a ripe plant, not on a finished graft.
            boolean fruiting = mode == 1 && f_97732_.stage() >= 5;
            crown(g, cx + sway, topY, t, fruiting, mode);
        } else if (tf > 0.85f) {
            // A closed bud just before the crown opens.
            g.m_280509_(cx - 1 + sway, topY - 2, cx + 2 + sway, topY + 1, LEAF);
        }
    }

    /** A leaf blade growing outward from the stem. */
    private void leaf(GuiGraphics g, int sx, int sy, int dir, float pop, float t) {
        int len = Math.round((5f + Mth.m_14031_(t * 0.05f) * 0.6f) * pop);
        for (int i = 1; i <= len; i++) {
            // Both ends are one pixel thick and the middle two, giving a tapered blade.
            int thick = i <= 2 ? 1 : (i >= len - 1 ? 1 : 2);
            int lx = sx + dir * i;
            // min and max keep the rectangle's corners in order whichever way dir points.
            g.m_280509_(Math.min(lx, lx + dir), sy - thick + 1, Math.max(lx, lx + dir) + 1, sy + 1,
                    i < len - 1 ? LEAF : LEAF_LT);
        }
    }

    /**
     * The crown. While grafting: four petals, one per key socket — long and
     * solid when rooted, medium when a key is placed, short and faint when
     * empty — around a rooted heart. Otherwise a five-petal flower that
     * glows when ripe.
     */
    private void crown(GuiGraphics g, int cx, int cy, float t, boolean fruiting, int mode) {
        float breathe = (Mth.m_14031_(t * 0.08f) + 1f) / 2f;
        if (mode == 2) {
            for (int i = 0; i < 4; i++) {
                boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
                boolean rooted = f_97732_.isLocked(i);
                // index -> [N, E, S, W], the socket's direction seen from centre
                double a = (Math.PI * 2) * i / 4.0 - Math.PI / 2.0 + Mth.m_14031_(t * 0.02f) * 0.08f;
                petalAt(g, cx, cy, a, rooted ? 2 : (has ? 1 : 0), breathe);
            }
            // Rooted core: the flower's heart.
            g.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, ROOTED);
            g.m_280509_(cx - 2, cy - 2, cx + 2, cy + 2, BERRY);
            return;
        }

        // Plain bloom (empty / growing / ripe).
        int petal = fruiting ? ACCENT : PINK;
        for (int i = 0; i < 5; i++) {
            double a = (Math.PI * 2) * i / 5.0 - Math.PI / 2.0 + Mth.m_14031_(t * 0.02f) * 0.10f;
            int px = cx + (int) Math.round(Math.cos(a) * 6);
            int py = cy + (int) Math.round(Math.sin(a) * 6);
            g.m_280509_(px - 2, py - 2, px + 3, py + 3, petal);
        }
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, fruiting ? BERRY : ROOTED);
        if (fruiting) {
            int a = 48 + (int) (breathe * 80);
            VintageUi.frame(g, cx - 9, cy - 9, cx + 10, cy + 10, VintageUi.withAlpha(ACCENT, a));
        }
    }

    /** One petal: a swept blade from the centre, solid or faint by state. */
    private void petalAt(GuiGraphics g, int cx, int cy, double ang, int state, float breathe) {
        // State 2 is rooted, 1 placed, 0 empty; longer blades mark further progress.
        int len = state == 2 ? 13 : (state == 1 ? 9 : 6);
        float ux = (float) Math.cos(ang), uy = (float) Math.sin(ang);
        for (int a = 2; a <= len; a++) {
            float f = (a - 2) / (float) Math.max(1, len - 2);
            // Half-width follows a sine over the blade so it is narrow at both ends and widest in
            // the middle.
            int hw = Math.round(3.8f * Mth.m_14031_(f * (float) Math.PI) + 0.5f);
            for (int b = -hw; b <= hw; b++) {
                int px = cx + Math.round(ux * a - uy * b);
                int py = cy + Math.round(uy * a + ux * b);
                int col;
                if (state == 2) {
                    col = (b == 0) ? BERRY : PINK;                 // rooted vein
                } else if (state == 1) {
                    col = (Math.abs(b) >= hw) ? PINK : VintageUi.dim(PINK, 0.55f); // placed
                } else {
                    col = VintageUi.withAlpha(PINK, 56 + (int) (breathe * 40)); // empty, breathing
                }
                g.m_280509_(px, py, px + 1, py + 1, col);
            }
        }
    }

    /** Vines from mid-stem to each key socket: solid once rooted, light when
     *  a key is placed, a faint dotted sketch when empty. */
    private void vines(GuiGraphics g, int x, int y, float t) {
        int sx = x + STAGE_CX;
        // Vines start 45% up the full stem height, whatever the current growth.
        int sy = y + STEM_BASE - Math.round(STEM_MAX * 0.45f); // mid-stem roots
        for (int i = 0; i < 4; i++) {
            int px = x + DruvisMenu.PETAL_XY[i][0] + 8;
            int py = y + DruvisMenu.PETAL_XY[i][1] + 8;
            boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            boolean rooted = f_97732_.isLocked(i);
            int col = rooted ? ROOTED
                    : (has ? VintageUi.withAlpha(LEAF_LT, 176) : VintageUi.withAlpha(STEM, 58));
            // Alternate vines bow opposite ways.
            float bow = (i % 2 == 0 ? -1f : 1f) * 7f;
            int steps = 26;
            for (int k = 0; k <= steps; k++) {
                float f = k / (float) steps;
                float mx2 = sx + (px - sx) * f;
                float my2 = sy + (py - sy) * f;
                float lift = Mth.m_14031_(f * (float) Math.PI) * bow; // bows like a root
                int vx = Math.round(mx2), vy = Math.round(my2 + lift);
                // Empty sockets draw every third step for a dotted look; a placed key draws the
                // full line.
                if (has || rooted || (k % 3 == 0)) {
                    g.m_280509_(vx, vy, vx + 1, vy + 1, col);
                }
            }
            // A small leaf at the midpoint of the vine.
            float f = 0.5f;
            int lx = Math.round(sx + (px - sx) * f), ly = Math.round(sy + (py - sy) * f + Mth.m_14031_(f * (float) Math.PI) * bow);
            int lc = rooted ? ROOTED : (has ? LEAF_LT : VintageUi.withAlpha(LEAF, 80));
            g.m_280509_(lx - 2, ly, lx + 2, ly + 1, lc);
            g.m_280509_(lx - 1, ly - 1, lx + 1, ly + 2, lc);
        }
    }

    // ── Sockets ───────────────────────────────────────────────────────────

    /**
     * A socket with no slot frame: a soft shadow under the icon and a ring
     * of dots whose look tells the state — faint when closed, rooted with a
     * lock badge, solid when filled, breathing and turning when open and empty.
     */
    private void socket(GuiGraphics g, int sx, int sy, boolean core, boolean open, boolean locked, float t) {
        int r = core ? 10 : 9;
        boolean filled = !itemAt(sx, sy).m_41619_();
        float breathe = (Mth.m_14031_(t * 0.09f) + 1f) / 2f;

        // Soft shadow under the item.
        socketShade(g, sx, sy, r + 1, open ? 140 : 80);

        if (!open) {
            // A dormant socket keeps its ring faint and steady.
            ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 74), 32, 8, 0);
            return;
        }

        if (locked) {
            ringDots(g, sx, sy, r, ROOTED, 44, 1, 0);
            ringDots(g, sx, sy, r - 2, VintageUi.withAlpha(ROOTED, 64), 32, 3, 0);
            // The lock badge on top of the rooted socket.
            int b = ORN.badgeSize();
            ORN.badgeLock(g, sx - b / 2, sy - b / 2);
            return;
        }

        if (filled) {
            // Seated: a closed full ring holding the item.
            if (core) {
                ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 230), 48, 1, 0);
                ringDots(g, sx, sy, r - 1, VintageUi.withAlpha(ACCENT, 68), 40, 1, 0);
            } else {
                ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 140), 44, 1, 0);
            }
        } else {
            // Empty open socket: dotted breathing ring.
            int a = (core ? 112 : 96) + (int) (breathe * (core ? 128 : 96));
            ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, a), 36, 3, t * 0.012f);
        }
    }

    /** Radial shadow under a socket (sx,sy = the icon block). */
    private static void socketShade(GuiGraphics g, int sx, int sy, int r, int maxAlpha) {
        for (int dy = -r; dy <= r; dy++) {
            double half = Math.sqrt(Math.max(0, r * r - dy * dy));
            for (int dx = -(int) half; dx <= (int) half; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy) / r;
                // Alpha falls off with distance squared; values of 4 or less are skipped to avoid
                // drawing near-invisible pixels.
                int a = (int) (maxAlpha * (1.0 - d * d));
                if (a > 4) {
                    // The same quantising as ringDots so the shadow centres exactly under the
                    // ring.
                    int px = sx + quant(8.0 + dx), py = sy + quant(8.0 + dy);
                    g.m_280509_(px, py, px + 1, py + 1, (a << 24) | 0x0D0A05);
                }
            }
        }
    }

    /** The item in the garden slot whose icon sits at (sx,sy). */
    private ItemStack itemAt(int sx, int sy) {
        for (int i = 0; i < 5; i++) {
            Slot s = f_97732_.f_38839_.get(i);
            // Matches by absolute screen position, so sx and sy must be passed exactly as f_97735_
            // or f_97736_ plus the slot's own coordinate.
            if (f_97735_ + s.f_40220_ == sx && f_97736_ + s.f_40221_ == sy) {
                return s.m_7993_();
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * A ring of dots of radius r around the centre of the 16px icon at
     * (sx,sy), keeping every {@code keepEvery}-th dot and rotated by
     * {@code phase}.
     */
    private static void ringDots(GuiGraphics g, int sx, int sy, int r, int color, int seg, int keepEvery, float phase) {
        for (int i = 0; i < seg; i++) {
            if (keepEvery > 1 && i % keepEvery != 0) {
                continue;
            }
            double ang = Math.PI * 2 * i / seg + phase;
            int px = sx + quant(8.0 + Math.cos(ang) * r);
            int py = sy + quant(8.0 + Math.sin(ang) * r);
            // seg must be positive; keepEvery of 1 or less keeps every dot.
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Snaps a coordinate around the icon centre (8) to a pixel so that both
     * sides of the ring are symmetric.
     */
    private static int quant(double v) {
        // Values below 8 round toward the centre and shift one left, so offsets of +d and -d land
        // at 8+d and 7-d, mirroring around the two middle pixels of the 16px icon.
        return v >= 8.0 ? (int) Math.floor(v) : (int) Math.ceil(v) - 1;
    }

    /**
     * The next empty petal socket while grafting, or -1 when not grafting,
     * the core is already rank 4, or every petal has a key.
     */
    private int nextPetal() {
        if (f_97732_.mode() != 2) return -1;
        // At rank 4 no key is asked for, so the hint and arrow both stay off.
        if (EuphoriaRank.get(f_97732_.core()) >= 4) return -1; // radiant: nothing to ask for
        for (int i = 0; i < 4; i++) {
            // Petal slots are menu indices 1..4; the first empty, unrooted one, in that order, is
            // the target.
            if (!f_97732_.isLocked(i) && f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_()) return i;
        }
        return -1;
    }

    /**
     * "Put it here" mark: a small pulsing glyph on the destination — a key
     * shape, or a small diamond.
     */
    private void hint(GuiGraphics g, int cx, int cy, boolean key, float t) {
        float breathe = (Mth.m_14031_(t * 0.10f) + 1f) / 2f;
        int col = VintageUi.withAlpha(ACCENT, 70 + (int) (breathe * 58));
        if (key) {
            // a key: bow + bit, the shape of the thing being asked for
            g.m_280509_(cx - 2, cy - 5, cx + 2, cy - 4, col);    // bow top
            g.m_280509_(cx - 3, cy - 4, cx - 2, cy - 1, col);
            g.m_280509_(cx + 2, cy - 4, cx + 3, cy - 1, col);
            g.m_280509_(cx - 2, cy - 1, cx + 2, cy, col);        // bow throat
            g.m_280509_(cx - 1, cy, cx + 1, cy + 5, col);        // stem
            g.m_280509_(cx + 1, cy + 1, cx + 3, cy + 2, col);    // bit
            g.m_280509_(cx + 1, cy + 3, cx + 2, cy + 4, col);
        } else {
            for (int i = 0; i < 5; i++) { // diamond
                int w = 1 + Math.min(i, 4 - i);
                g.m_280509_(cx - w, cy - 3 + i, cx + w, cy - 2 + i, col);
            }
        }
    }

    /**
     * Placement guidance with pulsing chevrons:
     *  - grafting: an arrow from the core toward the next empty petal socket
     *  - empty plot, empty core: chevrons pointing down at the core socket
     *  - ready to plant or harvest: a chevron pointing down at the action slot
     */
    private void guidance(GuiGraphics g, int x, int y, float t, int mode) {
        float drift = Mth.m_14031_(t * 0.1f) * 1.5f;
        int soft = VintageUi.withAlpha(ACCENT, 112 + (int) ((Mth.m_14031_(t * 0.1f) + 1f) / 2f * 112f));
        int ccx = x + STAGE_CX;
        int ccy = y + 101 + 8;
        if (mode == 2) {
            int i = nextPetal();
            if (i >= 0) {
                int px = x + DruvisMenu.PETAL_XY[i][0] + 8;
                int py = y + DruvisMenu.PETAL_XY[i][1] + 8;
                // The arrow sits about 62% of the way from core to socket, drifting a little with
                // the pulse.
                float f = 0.62f + drift * 0.02f;
                int ax = Math.round(ccx + (px - ccx) * f);
                int ay = Math.round(ccy + (py - ccy) * f);
                // Maps the petal index to a chevron direction (1 up, 3 right, 0 down, 2 left),
                // which assumes PETAL_XY lists sockets north, east, south, west.
                chevron(g, ax, ay, i == 0 ? 1 : i == 1 ? 3 : i == 2 ? 0 : 2, soft);
            }
            return;
        }
        if (mode == 0 && f_97732_.core().m_41619_()) {
            chevron(g, ccx, ccy - 15 + Math.round(drift), 0, soft);
            chevron(g, ccx, ccy - 20 + Math.round(drift), 0, VintageUi.withAlpha(ACCENT, 64));
            return;
        }
        if (canPlant() || canHarvest()) {
            int bcx = x + 186 + 31;
            chevron(g, bcx, y + SOIL_Y - 4 + Math.round(drift), 0, soft);
        }
    }

    /** Directions: 0 down, 1 up, 2 left, 3 right. */
    private static void chevron(GuiGraphics g, int bx, int by, int dir, int color) {
        // A three-row chevron; bx,by is the TIP.
        for (int i = 0; i <= 2; i++) {
            int[][] is = switch (dir) {
                case 0 -> new int[][]{{bx - 1 - i, by - i}, {bx + i, by - i}};          // down
                case 1 -> new int[][]{{bx - 1 - i, by + i}, {bx + i, by + i}};          // up
                case 2 -> new int[][]{{bx + i, by - 1 - i}, {bx + i, by + i}};          // left
                default -> new int[][]{{bx - 1 - i, by - 1 - i}, {bx - 1 - i, by + i}}; // right
            };
            for (int[] p : is) {
                g.m_280509_(p[0], p[1], p[0] + 1, p[1] + 1, color);
            }
        }
    }

    // ── Action + status ───────────────────────────────────────────────────

    /** A state-specific line that replaces the generic status text. */
    private String hintOverride = "";

    private void actionRow(GuiGraphics g, int x, int y, int mx, int my, int mode) {
        // Cleared each frame so a line from a previous state does not linger.
        hintOverride = "";
        // The action slot sits under the key rack.
        actionBtn[0] = x + 186;
        actionBtn[1] = y + 118;
        actionBtn[2] = 62;
        actionBtn[3] = 12;

        if (growing()) {
            int left = f_97732_.nextTicks();
            // Unlike grown(), a missing countdown fills the bar fully here rather than leaving it
            // empty.
            float f = left < 0 ? 1f : 1f - Mth.m_14036_((float) left / f_97732_.interval(), 0f, 1f);
            int bx0 = actionBtn[0], bx1 = bx0 + actionBtn[2];
            int by = actionBtn[1];
            // Recessed growth bar filling toward the next stage.
            g.m_280509_(bx0, by, bx1, by + actionBtn[3], VintageUi.INSET);
            g.m_280509_(bx0 + 1, by + 1, bx0 + 1 + Math.round((actionBtn[2] - 2) * f),
                    by + actionBtn[3] - 1, VintageUi.dim(ACCENT, 0.45f));
            VintageUi.frame(g, bx0, by, bx1, by + actionBtn[3], VintageUi.dim(ACCENT, 0.7f));
            String label = f_97732_.stage() + "/5";
            g.m_280137_(f_96547_, label, bx0 + actionBtn[2] / 2, by + 2, 0xFFEADFC8);
            // A negative countdown drops the time part and leaves only the stage name.
            hintOverride = DruvisMenu.stageName(f_97732_.stage()) + (left >= 0 ? " §8- " + clock(left) + " to the next stage" : "");
        } else if (mode == 2) {
            // Rooted keys are hidden from their slots while the background draws, so they count by
            // their lock.
            int placed = 0;
            int bx0 = actionBtn[0], bx1 = bx0 + actionBtn[2], by = actionBtn[1];
            g.m_280509_(bx0, by, bx1, by + actionBtn[3], VintageUi.INSET);
            VintageUi.frame(g, bx0, by, bx1, by + actionBtn[3], VintageUi.dim(ACCENT, 0.7f));
            // Four key pips: rooted, placed or empty.
            int pipSpan = 4 * 8;
            for (int i = 0; i < 4; i++) {
                // Pips are 5 px wide on a 9 px pitch, centred over a 32 px span.
                int px = bx0 + (actionBtn[2] - pipSpan) / 2 + i * 9;
                int py = by + 3;
                boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
                if (has || f_97732_.isLocked(i)) placed++;
                g.m_280509_(px, py, px + 5, py + 5,
                        f_97732_.isLocked(i) ? ROOTED : (has ? LEAF_LT : VintageUi.dim(ACCENT, 0.3f)));
            }
            int rank = EuphoriaRank.get(f_97732_.core());
            // Rank 4 is the cap, so no next rank is offered.
            hintOverride = rank >= 4 ? "§d✿ already radiant"
                    : placed + "/4 keys set §8- rank " + rank + " → " + (rank + 1);
        } else {
            boolean plant = canPlant();
            boolean harvest = canHarvest();
            String label = harvest ? "§l✿ Harvest" : "§l⚘ Plant";
            PANEL.button(g, f_96547_, actionBtn[0], actionBtn[1], actionBtn[2], actionBtn[3],
                    label, inRect(actionBtn, mx, my), plant || harvest);
        }
    }

    private void statusRow(GuiGraphics g, int x, int y, int mode) {
        String left;
        switch (mode) {
            case 2 -> left = f_97732_.anyLocked()
                    ? "rooted keys cannot be taken back"
                    : "keys root after 1:00 in a socket";
            case 1 -> left = f_97732_.stage() >= 5
                    ? "ripe — clear the socket and harvest"
                    : "a flower for Druvis pushes it a stage";
            default -> left = "a key to sow - an artifact to graft";
        }
        // The plant, harvest and seed prompts apply only when the action slot is live and no bloom
        // is playing; hintOverride still wins below.
        if (!growing() && !blooming() && mode != 2) {
            if (canHarvest()) left = "§7Enter §8to harvest";
            else if (canPlant()) left = "§7Enter §8to plant";
            else if (seedInPack() >= 0) left = "your seed is ringed below — drop it in the socket";
        }
        // actionRow runs earlier in the same frame and sets hintOverride, so the status text
        // depends on that draw order.
        if (!hintOverride.isEmpty()) left = hintOverride;
        int hy = y + 29;
        g.m_280056_(f_96547_, "§8" + left, x + 8, hy, 0xFF9C8E71, false);
        stateBar(g, x, y, mode);
        String note = rateNote();
        if (!note.isEmpty()) {
            g.m_280056_(f_96547_, note, x + W - 8 - f_96547_.m_92895_(note), hy, VintageUi.dim(ACCENT, 0.85f), false);
        }
    }

    /**
     * The state placard under the action slot: one word for the current
     * state — grafting / rooted, growing / ripe, or empty.
     */
    private void stateBar(GuiGraphics g, int x, int y, int mode) {
        int bx = x + 186, by = y + 130, bw = 62, bh = 12;
        g.m_280509_(bx, by, bx + bw, by + bh, VintageUi.INSET);
        VintageUi.frame(g, bx, by, bx + bw, by + bh, VintageUi.dim(ACCENT, 0.45f));
        String word;
        int col;
        if (mode == 2) {
            word = f_97732_.anyLocked() ? "rooted" : "grafting";
            col = f_97732_.anyLocked() ? ROOTED : ACCENT;
        } else if (mode == 1) {
            boolean ripe = f_97732_.stage() >= 5;
            word = ripe ? "ripe" : "growing";
            col = ripe ? LEAF_LT : ACCENT;
        } else {
            word = "empty";
            col = 0xFF9C8E71;
        }
        g.m_280137_(f_96547_, word, bx + bw / 2, by + 1, col);
    }

    /** While growing, how much tending has shortened the stage interval. */
    private String rateNote() {
        if (!growing()) return "";
        int iv = f_97732_.interval();
        // Intervals of 6000 or more are treated as untended and show nothing.
        if (iv >= 6000) return "";
        int pct = Math.round((1f - iv / 6000f) * 100);
        return "§7tended §8-§r -" + pct + "%";
    }

    /** Petal motes spiralling outward from the burst origin and fading. */
    private void petals(GuiGraphics g, float t) {
        // Each burst lasts 26 ticks; bt runs 0..1 and fades the motes out.
        float bt = (t - burstStart) / 26f;
        if (bt < 0f || bt > 1f) return;
        for (int i = 0; i < burstCount; i++) {
            float ang = (float) ((Math.PI * 2) * i / burstCount) + bt * 1.5f;
            float r = 4f + bt * 26f;
            int px = burstX + (int) (Mth.m_14089_(ang) * r);
            // The vertical radius is scaled by 0.8 for a slightly flattened spiral.
            int py = burstY + (int) (Mth.m_14031_(ang) * r * 0.8f);
            int col = (i % 3 == 0) ? BERRY : (i % 3 == 1 ? PINK : LEAF_LT);
            g.m_280509_(px, py, px + 2, py + 2, VintageUi.withAlpha(col, (int) ((1f - bt) * 255)));
        }
    }

    /** Titles are not drawn; the header and status rows carry the labels. */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /**
     * The bloom shown when the core gains a rank: an expanding ring and eight
     * petals opening around the crown, fading out before it ends.
     */
    private void bloomShow(GuiGraphics g, float t) {
        float p = (t - bloomStart) / (float) BLOOM_TICKS;
        if (p < 0f || p > 1f) return;
        // Cubic ease-out: quick at first, slowing to a stop.
        float ease = 1f - (1f - p) * (1f - p) * (1f - p);        // fast open, soft settle
        // Fade starts at 72% of the bloom so the show is gone before blooming() turns false.
        float fade = p > 0.72f ? 1f - (p - 0.72f) / 0.28f : 1f; // gone before the end
        int cx = f_97735_ + STAGE_CX, cy = f_97736_ + CROWN_Y;
        int r = Math.round(6f + ease * 26f);

        // The rank ring expanding with the flower.
        ringDots(g, cx - 8, cy - 8, r, VintageUi.withAlpha(ACCENT, (int) (176 * fade * (1f - ease))), 56, 1, 0);
        ringDots(g, cx - 8, cy - 8, Math.max(1, r - 5), VintageUi.withAlpha(BERRY, (int) (112 * fade * (1f - ease))), 44, 2, 0.3f);

        // Eight petals opening, turning a little as they grow.
        int petals = 8;
        for (int i = 0; i < petals; i++) {
            double ang = (Math.PI * 2) * i / petals + ease * 0.35f;
            for (int a = 3; a <= Math.round(4f + ease * 11f); a++) {
                // Divisor kept at least 1 to avoid dividing by zero while petals are shortest.
                float f = (a - 3) / (float) Math.max(1, Math.round(1f + ease * 11f));
                int hw = Math.round(3.2f * Mth.m_14031_(f * (float) Math.PI) + 0.6f);
                for (int b = -hw; b <= hw; b++) {
                    int px = cx + (int) Math.round(Math.cos(ang) * a - Math.sin(ang) * b);
                    int py = cy + (int) Math.round(Math.sin(ang) * a + Math.cos(ang) * b);
                    int col = Math.abs(b) >= hw ? VintageUi.dim(PINK, 0.6f) : (b == 0 ? BERRY : PINK);
                    g.m_280509_(px, py, px + 1, py + 1, VintageUi.withAlpha(col, (int) (255 * fade)));
                }
            }
        }
        // The heart: rooted rim, pale centre.
        int hr = Math.round(2f + ease * 2f);
        g.m_280509_(cx - hr, cy - hr, cx + hr, cy + hr, VintageUi.withAlpha(ROOTED, (int) (255 * fade)));
        g.m_280509_(cx - hr + 1, cy - hr + 1, cx + hr - 1, cy + hr - 1, VintageUi.withAlpha(0xFFFFF4E0, (int) (255 * fade)));
    }

    /** Stage marks beside the stem, one per stage, the current one flagged. */
    private void stageLadder(GuiGraphics g, int x, int y) {
        int lx = x + STAGE_CX - 44;
        int soilY = y + STEM_BASE;
        int stage = f_97732_.stage();
        g.m_280509_(lx, soilY - STEM_MAX - 2, lx + 1, soilY + 1, VintageUi.withAlpha(ACCENT, 48));
        for (int i = 1; i <= 5; i++) {
            int my = soilY - Math.round((i - 1) / 4f * STEM_MAX);
            boolean reached = stage >= i;
            int wdt = reached ? 5 : 3;
            g.m_280509_(lx, my, lx + wdt, my + 1, reached ? ACCENT : VintageUi.withAlpha(ACCENT, 56));
            if (stage == i) {
                g.m_280509_(lx + 6, my - 1, lx + 9, my + 2, ACCENT);
            }
        }
    }

    /** A pulsing outline around the inventory slot holding a plantable key. */
    private void ringSeed(GuiGraphics g, float t) {
        int at = seedInPack();
        if (at < 0) return;
        Slot slot = f_97732_.f_38839_.get(at);
        int sx = f_97735_ + slot.f_40220_ - 1;
        int sy = f_97736_ + slot.f_40221_ - 1;
        float breathe = (Mth.m_14031_(t * 0.13f) + 1f) / 2f;
        int a = 80 + (int) (breathe * 128);
        int c = VintageUi.withAlpha(LEAF_LT, a);
        g.m_280509_(sx, sy, sx + 18, sy + 1, c);
        g.m_280509_(sx, sy + 17, sx + 18, sy + 18, c);
        g.m_280509_(sx, sy, sx + 1, sy + 18, c);
        g.m_280509_(sx + 17, sy, sx + 18, sy + 18, c);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The action slot is dead while growing or grafting so the growth bar and key pips there
        // never trigger plant or harvest.
        if (button == 0 && !growing() && f_97732_.mode() != 2
                && inRect(actionBtn, mx, my)) {
            if (fireAction()) return true;
            Sfx.deny();
            // A click in the slot that does nothing is still consumed so it does not fall through
            // to the slots underneath.
            return true; // eat a dud click
        }
        return super.m_6375_(mx, my, button);
    }

    /** One action, one source of truth — mouse and Enter both land here. */
    private boolean fireAction() {
        if (canPlant()) {
            Sfx.plant();
            press(0);
            return true;
        }
        if (canHarvest()) {
            Sfx.harvest();
            press(1);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // GLFW key codes for Enter, keypad Enter and space.
        boolean go = key == 257 || key == 335 || key == 32; // enter, kp-enter, space
        // Unlike the mouse path, Enter is also held back while the bloom plays.
        if (go && !growing() && !blooming()
                && f_97732_.mode() != 2) {
            if (fireAction()) return true;
            Sfx.deny();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /** Menu index of an inventory stack that fits the empty core socket, or -1. */
    private int seedInPack() {
        // A filled core means there is nothing to point at, so the seed ring and its hint stay
        // off.
        if (!f_97732_.core().m_41619_()) return -1;
        Slot socket = f_97732_.f_38839_.get(0);
        // Slots from index 5 on are the player's inventory; the first stack the core slot accepts
        // wins.
        for (int i = 5; i < f_97732_.f_38839_.size(); i++) {
            ItemStack st = f_97732_.f_38839_.get(i).m_7993_();
            if (!st.m_41619_() && socket.m_5857_(st)) return i;
        }
        return -1;
    }

    private static boolean inRect(int[] b, double mx, double my) {
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    private void press(int id) {
        // Button ids go to the server menu: 0 plants, 1 harvests.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        // Hide the vanilla icons of garden slots our own overlay already
        // draws (rooted petals, and everything during the bloom), then put
        // the stacks back.
        ItemStack[] hidden = hideGardenIcons();
        super.m_88315_(g, mx, my, partial);
        restoreGardenIcons(hidden);
        // While the bloom plays, tooltips, the seed ring and hints are all skipped so nothing
        // draws over the animation.
        if (blooming()) {
            bloomShow(g, ticks + partial);
            return;
        }
        ringSeed(g, ticks + partial);
        m_280072_(g, mx, my);
        hints(g, mx, my);
    }

    /** Temporarily empties the garden slots that should not draw their icon:
     *  all of them during the bloom, rooted petals otherwise. */
    private ItemStack[] hideGardenIcons() {
        // Indices 0..4 are the core and the four petals; entries left null mean "not hidden" and
        // are skipped on restore, so an empty stack that was hidden still gets written back.
        ItemStack[] stash = new ItemStack[5];
        boolean bloom = blooming();
        for (int i = 0; i < 5; i++) {
            boolean hide = bloom;
            // Slot 0 is the core, so petal index is slot index minus one; the core itself is only
            // hidden during the bloom.
            int petal = i - 1;
            if (!hide && petal >= 0 && petal < 4 && f_97732_.isLocked(petal)) {
                hide = true; // rooted: drawn by the socket glyph
            }
            if (hide) {
                Slot slot = f_97732_.f_38839_.get(i);
                stash[i] = slot.m_7993_();
                slot.m_5852_(ItemStack.f_41583_);
            }
        }
        return stash;
    }

    private void restoreGardenIcons(ItemStack[] stash) {
        for (int i = 0; i < stash.length; i++) {
            // Null marks a slot that was never stashed; writing it back would clear a visible
            // item.
            if (stash[i] != null) {
                f_97732_.f_38839_.get(i).m_5852_(stash[i]);
            }
        }
    }

    private void hints(GuiGraphics g, int mx, int my) {
        List<Component> lines = new ArrayList<>();
        if (inRect(actionBtn, mx, my) && !growing()
                && f_97732_.mode() != 2) {
            if (!canPlant() && !canHarvest()) {
                lines.add(Component.m_237113_("§7Set an §aOvergrown Key§7 in the centre"));
                lines.add(Component.m_237113_("§8then press Plant — or set a Euphoria there to graft"));
            } else if (canHarvest()) {
                lines.add(Component.m_237113_("§7Take the fruit: a new §dRank 1§7 Euphoria"));
            } else {
                // ETA: the interval * 4 stages, in minutes.
                float mins = f_97732_.interval() * 4 / 20f / 60f;
                lines.add(Component.m_237113_("§7Sow the key. §8About "
                        + String.format("%.0f", mins) + " min to fruit."));
                lines.add(Component.m_237113_("§8A flower given to Druvis skips a stage."));
            }
        }
        Slot coreSlot = f_97732_.f_38839_.get(0);
        // Each section fills lines only if nothing earlier did, so the action tooltip outranks the
        // core one and the core outranks petals.
        if (lines.isEmpty() && m_6774_(coreSlot.f_40220_, coreSlot.f_40221_, 16, 16, mx, my)) {
            if (f_97732_.keysPlaced() > 0) {
                lines.add(Component.m_237113_("§7Held by the petals."));
                lines.add(Component.m_237113_("§8Clear the keys before taking it — rooted ones stay."));
            } else if (f_97732_.mode() == 2 && EuphoriaRank.get(f_97732_.core()) >= 4) {
                lines.add(Component.m_237113_("§d✿ Already radiant."));
                lines.add(Component.m_237113_("§8Rank 4 — the petals stay shut."));
            } else if (f_97732_.stage() > 0) {
                lines.add(Component.m_237113_("§8Something is already growing here."));
            }
        }
        for (int i = 0; i < 4 && lines.isEmpty(); i++) {
            Slot s = f_97732_.f_38839_.get(1 + i);
            if (m_6774_(s.f_40220_, s.f_40221_, 16, 16, mx, my)) {
                int lock = f_97732_.lockTicks(i);
                // lockTicks of 0 means rooted, positive is the time left before rooting, and
                // negative means no countdown.
                if (lock == 0) {
                    lines.add(Component.m_237113_("§aRooted."));
                    lines.add(Component.m_237113_("§8This key belongs to the plant now."));
                } else if (lock > 0) {
                    lines.add(Component.m_237113_("§7Roots in §f" + clock(lock)));
                    lines.add(Component.m_237113_("§8Take it back before then, or it stays."));
                } else if (f_97732_.mode() != 2) {
                    lines.add(Component.m_237113_("§8Set a Euphoria in the centre to open the petals."));
                }
            }
        }
        if (!lines.isEmpty()) {
            g.m_280666_(f_96547_, lines, mx, my);
        }
    }
}
