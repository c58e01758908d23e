/*
 * Draws and drives the client screen for Druvis's garden menu: a panel with a growing pixel plant,
 * the centre and four petal sockets, guidance marks, an action row and tooltips, all read each
 * frame from the DruvisMenu state (mode, stage, core stack, petal slots and their locks). A
 * per-tick update compares that state with the prev fields, so sounds, petal bursts and the
 * rank-up bloom fire only when something changes. Rendering paints the garden first. It then hides
 * the stacks of rooted petals, or every garden stack during a bloom, while the inherited drawing
 * runs, and restores them afterwards. Clicks on the action row send a plant or harvest id back
 * through press.
 */
package com.seltevan.mod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.seltevan.mod.DruvisMenu;
import com.seltevan.mod.item.EuphoriaRank;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Druvis's garden. A centre socket and four petal sockets. Two jobs:
 *
 * <ul>
 *   <li><b>Plant a key</b> in the centre to grow a Euphoria.</li>
 *   <li><b>Graft a Euphoria</b> in the centre, then set keys into the
 *       petals to raise its rank.</li>
 * </ul>
 *
 * <p>Keys in the petals <b>root</b> after a while and can no longer be taken
 * back; the screen shows the clock on each one.</p>
 */
public class DruvisScreen extends AbstractContainerScreen<DruvisMenu> {

    private static final NpcPanel PANEL = NpcPanel.of("druvis");
    private static final NpcOrnament ORN = NpcOrnament.of("druvis");

    /**
     * Panel size in pixels; every drawn position is an offset from the screen origin
     * f_97735_/f_97736_ inside this box.
     */
    private static final int W = 200;
    private static final int H = 224;

    private static final int ACCENT = 0xFF46C98E;
    private static final int ROOTED = VintageUi.lift(ACCENT);
    private static final int FIREFLY = 0xFFE8E070;
    private static final int PINK = 0xFFD69CBB;
    private static final int BERRY = 0xFFE8E4D8;

    private static final int SOIL = 0xFF3E2C18;
    private static final int SOIL_LT = 0xFF5E4526;
    private static final int STEM = 0xFF6E9E4A;
    private static final int STEM_LT = 0xFF8CBE60;
    private static final int LEAF = 0xFF8FBF5F;
    private static final int LEAF_LT = 0xFFB8D89A;

    private static final int SOIL_Y = 116;
    private static final int STEM_BASE = 100;
    /**
     * With STEM_BASE at 100 the crown sits at 48, so a full-grown stem is STEM_MAX = 52 pixels
     * tall.
     */
    private static final int CROWN_Y = STEM_BASE - 52;
    private static final int STEM_MAX = STEM_BASE - CROWN_Y;
    private static final int ACTION_Y = 120;

    /**
     * Counts calls of the per-tick override and is never reset; drawing adds the partial tick to
     * it for smooth motion, and it is the clock for burstStart and bloomStart.
     */
    private float ticks;
    /**
     * Grafting stem height as a fraction from 0 to 1; in mode 2 it rises 0.05 per tick, so the
     * stem reaches full height after 20 ticks.
     */
    private float stemAnim;

    /**
     * Last seen menu values, compared on each tick to detect transitions. The -1 starting values
     * mean "not yet seen", and the snapshot taken when the screen opens replaces them.
     */
    private int prevMode = -1;
    private int prevStage = -1;
    private int prevRank = -1;
    private final boolean[] prevKey = new boolean[4];
    private final boolean[] prevLocked = new boolean[4];

    /**
     * Start tick of the petal burst; -1000 keeps petals() from drawing anything until burst()
     * first runs.
     */
    private float burstStart = -1000f;
    private int burstX;
    private int burstY;
    /**
     * Action row rectangle as x, y, width, height, written by actionRow on every frame and read
     * for hover and clicks. Until the first frame it is all zeros, so inRect is false.
     */
    private final int[] actionBtn = new int[4];

    private static final ResourceLocation GARDEN_BG =
            new ResourceLocation("seltevan", "textures/gui/druvis_garden_bg.png");
    private static final float BG_ALPHA = 0.34f;

    /**
     * The rank-up bloom lasts this many ticks; while it runs, guidance is skipped and the normal
     * tooltips are replaced by bloomShow.
     */
    private static final int BLOOM_TICKS = 46;
    private float bloomStart = -1000f;
    private boolean blooming() { return ticks - bloomStart < BLOOM_TICKS; }

    public DruvisScreen(DruvisMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Stores the W×H panel size in the inherited fields before the base class lays out the
        // screen.
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        // Takes a snapshot of mode, stage, rank, petal contents and locks at open. Without it, the
        // first tick would read state that already existed as fresh changes and play sounds for
        // it.
        super.m_7856_();
        Sfx.openNpc("druvis");
        prevMode = f_97732_.mode();
        prevStage = f_97732_.stage();
        prevRank = EuphoriaRank.get(f_97732_.core());
        for (int i = 0; i < 4; i++) {
            prevKey[i] = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            prevLocked[i] = f_97732_.isLocked(i);
        }
        // A screen opened while grafting shows the stem fully grown at once, with no regrowing
        // animation.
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
        // Everything below reacts only to differences from the previous call, then stores the new
        // values at the end.
        ticks++;
        int mode = f_97732_.mode();
        int stage = f_97732_.stage();
        // Entering grafting restarts the stem animation from the soil and plays the graft sound
        // once.
        if (mode == 2 && prevMode != 2) {
            stemAnim = 0f;
            Sfx.graft();
        }
        if (mode == 2) {
            stemAnim = Math.min(1f, stemAnim + 0.05f);
        } else if (mode == 0) {
            stemAnim = 0f;
        }

        // prevStage >= 0 stops a sound before the first snapshot. Reaching stage 5 or higher gives
        // a larger burst: 14 petals instead of 7.
        if (prevStage >= 0 && stage > prevStage) {
            Sfx.grow(stage);
            burst(stage >= 5 ? 14 : 7);
        }
        for (int i = 0; i < 4; i++) {
            boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            boolean locked = f_97732_.isLocked(i);
            if (has && !prevKey[i]) Sfx.petal(i);
            // The root sound needs the slot to still hold a key, so a lock that appears on an
            // empty petal stays silent.
            if (locked && !prevLocked[i] && has) Sfx.root();
            prevKey[i] = has;
            prevLocked[i] = locked;
        }
        int rank = EuphoriaRank.get(f_97732_.core());
        // prevRank > 0 means that putting a Euphoria into an empty core (rank 0 to rank n) does
        // not count as a rank-up. Only a real rise, such as 2 to 3, blooms.
        if (rank > prevRank && prevRank > 0) {
            Sfx.bloom();
            burst(18);
            bloomStart = ticks;
        }
        prevRank = rank;

        prevMode = mode;
        prevStage = stage;
    }

    /**
     * Centres the burst on the crown in screen coordinates, captured now, and sets how many petals
     * petals() will spread.
     */
    private void burst(int n) {
        burstStart = ticks;
        burstX = f_97735_ + W / 2;
        burstY = f_97736_ + CROWN_Y;
        burstCount = n;
    }

    private int burstCount = 10;

    /**
     * Plant height as a 0..1 fraction. Mode 2 uses the graft animation. Otherwise stages 1..4 each
     * cover a quarter, and the progress toward the next stage fills in between. Example: stage 3
     * with nextTicks 300 of interval 600 gives within 0.5, so (2 + 0.5) / 4 = 0.625. A negative
     * nextTicks counts as no progress.
     */
    private float grown() {
        int mode = f_97732_.mode();
        if (mode == 2) return stemAnim;
        int stage = f_97732_.stage();
        if (stage <= 0) return 0f;
        if (stage >= 5) return 1f;
        int left = f_97732_.nextTicks();
        float within = left < 0 ? 0f
                : 1f - Mth.m_14036_((float) left / f_97732_.interval(), 0f, 1f);
        return Mth.m_14036_((stage - 1 + within) / 4f, 0f, 1f);
    }

    /**
     * Planting needs an empty garden (mode 0) and a key in the core.
     */
    private boolean canPlant() {
        return f_97732_.mode() == 0 && DruvisMenu.isKey(f_97732_.core());
    }
    /**
     * Harvest needs a finished stage (5 or more) and an empty core slot.
     */
    private boolean canHarvest() {
        return f_97732_.stage() >= 5 && f_97732_.core().m_41619_();
    }
    private boolean growing() {
        int s = f_97732_.stage();
        return s > 0 && s < 5;
    }

    /**
     * Formats ticks as m:ss at 20 ticks per second, with negatives treated as zero. Example: 1250
     * ticks gives 62 s, which prints as "1:02".
     */
    private static String clock(int ticksLeft) {
        int s = Math.max(0, ticksLeft) / 20;
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mx, int my) {
        // Layers are painted back to front: panel, backdrop, header, soil, vines, plant,
        // fireflies, sockets, guidance, inventory frames, action and status rows, then the burst
        // on top.
        int x = f_97735_, y = f_97736_;
        float t = ticks + partialTick;
        int mode = f_97732_.mode();

        PANEL.window(g, x, y, W, H);
        gardenBackdrop(g, x, y);
        header(g, x, y);

        leafCluster(g, x + 7, y + 31, false);
        leafCluster(g, x + W - 14, y + 31, true);

        int cx = x + W / 2;
        int soilY = y + SOIL_Y;
        soil(g, cx, soilY, mode);

        float grown = grown();
        if (mode == 2) vines(g, x, y, t);
        plant(g, cx, y + STEM_BASE, grown, t, mode);

        // Six fireflies, each a 1-pixel dot that wanders on its own sine phases around x 26 +
        // 22·i. Alpha pulses between 48 and 208.
        for (int i = 0; i < 6; i++) {
            float fx = 26 + i * 22 + Mth.m_14031_(t * 0.035f + i * 1.7f) * 8f;
            float fy = 56f + Mth.m_14089_(t * 0.05f + i * 2.3f) * 16f + Mth.m_14031_(t * 0.021f + i) * 5f;
            int fa = 48 + (int) ((Mth.m_14031_(t * 0.2f + i * 2.1f) + 1f) / 2f * 160f);
            g.m_280509_(x + (int) fx, y + (int) fy,
                    x + (int) fx + 1, y + (int) fy + 1,
                    VintageUi.withAlpha(FIREFLY, fa));
        }

        // The core socket counts as closed only in mode 1, while a planted key grows.
        boolean coreOpen = mode != 1;
        socket(g, x + 92, y + 100, true, coreOpen, false, t);
        if (coreOpen && f_97732_.core().m_41619_()) {
            // In an empty open core, the hint switches between the key shape and the diamond every
            // 50 ticks.
            hint(g, x + 92 + 8, y + 100 + 8,
                    ((int) (t / 50f)) % 2 == 0, t);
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

        if (!blooming()) guidance(g, x, y, t, mode);

        // Player inventory slots (index 5 and up)
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.f_40219_ < 5) continue;
            // Shifted by one pixel so the 18-pixel frame surrounds the 16-pixel item area of the
            // slot.
            int sx = x + slot.f_40220_ - 1, sy = y + slot.f_40221_ - 1;
            g.m_280509_(sx, sy, sx + 18, sy + 18, VintageUi.INSET);
            VintageUi.frame(g, sx, sy, sx + 18, sy + 18, 0xFF3A2E12);
        }

        actionRow(g, x, y, mx, my, mode);
        statusRow(g, x, y, mode);
        petals(g, t);
    }

    // ---- Stationary pixel-art garden backdrop (drawn at low alpha) ----
    private void gardenBackdrop(GuiGraphics g, int x, int y) {
        // Blending is on, and the colour is set to BG_ALPHA so the texture comes out faint.
        // Setting the colour back to all ones afterwards keeps later drawing at full strength.
        RenderSystem.enableBlend();
        g.m_280246_(1f, 1f, 1f, BG_ALPHA);
        g.m_280411_(GARDEN_BG, x + 4, y + 28, 192, 92, 0, 0, 256, 120, 256, 128);
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    // ---- Header ----
    private void header(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 3, y + 3, x + W - 3, y + 24, VintageUi.HDR);
        VintageUi.frame(g, x + 4, y + 3, x + 22, y + 21, VintageUi.dim(ACCENT, 0.55f));
        // Two regions of the same 64×64 texture are drawn into the same 16×16 box, the second over
        // the first.
        g.m_280411_(ArcanistInfoScreen.DRUVIS_TEX, x + 5, y + 4, 16, 16, 8, 8, 8, 8, 64, 64);
        g.m_280411_(ArcanistInfoScreen.DRUVIS_TEX, x + 5, y + 4, 16, 16, 40, 8, 8, 8, 64, 64);

        g.m_280137_(f_96547_, "§l❀ DRUVIS ❀", x + W / 2, y + 5, ACCENT);
        g.m_280137_(f_96547_, "The Forest Listener", x + W / 2, y + 15, 0xFF9C8E71);

        // The affinity number comes from AffinityClientData and is right-aligned by measuring its
        // text width.
        String heart = "♥" + AffinityClientData.druvis;
        g.m_280056_(f_96547_, heart, x + W - 8 - f_96547_.m_92895_(heart), y + 5, ACCENT, false);
        VintageUi.divider(g, x + 10, y + 26, x + W - 10, ACCENT);
    }

    // ---- Soil mound ----
    private void soil(GuiGraphics g, int cx, int soilY, int mode) {
        boolean used = mode != 0;
        // The mound is 68 columns wide. Its height falls with distance from the centre: 3 pixels
        // near the middle, 2 from 14 out and 1 from 28 out. Every seventh column gets a light top
        // pixel.
        for (int i = -34; i <= 33; i++) {
            int depth = 3 - Math.abs(i) / 14;
            g.m_280509_(cx + i, soilY - depth, cx + i + 1, soilY + 3, SOIL);
            if ((i + 70) % 7 == 0) g.m_280509_(cx + i, soilY - depth, cx + i + 1, soilY - depth + 1, SOIL_LT);
        }
        // Once the garden is in use, a darker patch marks the dug spot at the centre.
        if (used) g.m_280509_(cx - 4, soilY - 3, cx + 4, soilY, VintageUi.dim(SOIL, 0.7f));
    }

    // ---- Pixel plant ----
    private void plant(GuiGraphics g, int cx, int soilY, float grown, float t, int mode) {
        // With no growth, only a key in the core draws anything: a 2×2 seed just under the soil
        // line.
        if (grown <= 0.001f) {
            // A key alone in the centre: a planted seed, nothing risen yet.
            if (DruvisMenu.isKey(f_97732_.core())) {
                g.m_280509_(cx - 1, soilY - 4, cx + 1, soilY - 2, SOIL_LT);
            }
            return;
        }
        // At least one pixel of stem shows as soon as growth is above zero. Example: grown 0.5
        // gives round(26) = 26 pixels.
        int h = Math.max(1, Math.round(grown * STEM_MAX));

        for (int i = 0; i < h; i++) {
            float f = i / (float) STEM_MAX;
            // Sway grows with height fraction f, so the base stays put and the top moves at most
            // about 1.6 pixels.
            int sway = Math.round(Mth.m_14031_(t * 0.04f + f * 2.4f) * 1.6f * f);
            int sy = soilY - 1 - i;
            g.m_280509_(cx - 1 + sway, sy, cx + 1 + sway, sy + 1, STEM);
            if (i % 4 == 0) g.m_280509_(cx - 1 + sway, sy, cx + sway, sy + 1, STEM_LT);
        }

        // Leaves appear when growth passes each threshold, on alternating sides. Each grows in
        // over the next 0.06 of growth (pop 0 to 1), at the height of its threshold, with the same
        // sway as the stem there.
        float[] at = {0.20f, 0.40f, 0.58f, 0.76f};
        for (int i = 0; i < at.length; i++) {
            if (grown < at[i]) continue;
            float pop = Mth.m_14036_((grown - at[i]) / 0.06f, 0f, 1f);
            int ly = soilY - 1 - Math.round(at[i] * STEM_MAX);
            int sway = Math.round(Mth.m_14031_(t * 0.04f + at[i] * 2.4f) * 1.6f * at[i]);
            leaf(g, cx + sway, ly, (i % 2 == 0) ? 1 : -1, pop, t + i * 9f);
        }

        int topY = soilY - 1 - h;
        int sway = Math.round(Mth.m_14031_(t * 0.04f + 2.4f) * 1.6f);
        // A full plant (0.99 or more) gets the crown, which fruits only when not grafting and at
        // stage 5. Just below that, from 0.85, a small bud shows.
        if (grown >= 0.99f) {
            crown(g, cx + sway, topY, t, mode == 1
                    && f_97732_.stage() >= 5, mode);
        } else if (grown > 0.85f) {
            g.m_280509_(cx - 1 + sway, topY - 2, cx + 2 + sway, topY + 1, LEAF);
        }
    }

    private void leaf(GuiGraphics g, int sx, int sy, int dir, float pop, float t) {
        // Length scales with pop, so a leaf that has just appeared is short. The tip and base are
        // 1 pixel thick, the middle 2, and the last two pixels use the light colour.
        int len = Math.round((5f + Mth.m_14031_(t * 0.05f) * 0.6f) * pop);
        for (int i = 1; i <= len; i++) {
            int thick = i <= 2 ? 1 : (i >= len - 1 ? 1 : 2);
            int lx = sx + dir * i;
            g.m_280509_(Math.min(lx, lx + dir), sy - thick + 1,
                    Math.max(lx, lx + dir) + 1, sy + 1,
                    (i < len - 1) ? LEAF : LEAF_LT);
        }
    }

    private void crown(GuiGraphics g, int cx, int cy, float t, boolean fruiting, int mode) {
        float breathe = (Mth.m_14031_(t * 0.08f) + 1f) / 2f;

        // Petal angles start at -π/2, so petal 0 points straight up and the rest follow at quarter
        // turns.
        if (mode == 2) {
            // While grafting, the crown opens one petal per key socket.
            for (int i = 0; i < 4; i++) {
                boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
                boolean rooted = f_97732_.isLocked(i);
                double a = (Math.PI * 2) * i / 4.0 - Math.PI / 2
                        + Mth.m_14031_(t * 0.02f) * 0.08f;
                // Petal state follows the slot: 2 for rooted, 1 for a key still removable, 0 for
                // empty.
                petalAt(g, cx, cy, a, rooted ? 2 : (has ? 1 : 0), breathe);
            }
            g.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, ROOTED);
            g.m_280509_(cx - 2, cy - 2, cx + 2, cy + 2, BERRY);
            return;
        }

        // Outside grafting, five petals sit on a radius-6 ring. They take the accent colour when
        // fruiting, and a fruiting crown also gets a pulsing frame with alpha from 48 to 128.
        int petalCol = fruiting ? ACCENT : PINK;
        for (int i = 0; i < 5; i++) {
            double a = (Math.PI * 2) * i / 5.0 - Math.PI / 2
                    + Mth.m_14031_(t * 0.02f) * 0.10f;
            int px = cx + (int) Math.round(Math.cos(a) * 6);
            int py = cy + (int) Math.round(Math.sin(a) * 6);
            g.m_280509_(px - 2, py - 2, px + 3, py + 3, petalCol);
        }
        g.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, fruiting ? BERRY : ROOTED);

        if (fruiting) {
            int a = 48 + (int) (breathe * 80f);
            VintageUi.frame(g, cx - 9, cy - 9, cx + 10, cy + 10, VintageUi.withAlpha(ACCENT, a));
        }
    }

    /** state: 0 = bare, 1 = held but not rooted, 2 = rooted. */
    private void petalAt(GuiGraphics g, int cx, int cy, double ang, int state, float breathe) {
        // Longer petals mean more commitment: 6, 9 or 13 pixels. Each pixel column along the petal
        // has a half-width that follows a sine over its length, peaking at round(4.3) = 4 in the
        // middle.
        int len = state == 2 ? 13 : (state == 1 ? 9 : 6);
        float ux = (float) Math.cos(ang), uy = (float) Math.sin(ang);
        for (int a = 2; a <= len; a++) {
            float f = (a - 2) / (float) Math.max(1, len - 2);
            int hw = Math.round(3.8f * Mth.m_14031_(f * (float) Math.PI) + 0.5f);
            for (int b = -hw; b <= hw; b++) {
                // Rotates the local coordinates (along a, across b) by the petal angle, using ux
                // and uy as the unit direction.
                int px = cx + Math.round(ux * a - uy * b);
                int py = cy + Math.round(uy * a + ux * b);
                int col;
                if (state == 2) col = (b == 0 ? BERRY : PINK);
                else if (state == 1) col = (Math.abs(b) >= hw ? PINK : VintageUi.dim(PINK, 0.55f));
                else col = VintageUi.withAlpha(PINK, 56 + (int) (breathe * 40f));
                g.m_280509_(px, py, px + 1, py + 1, col);
            }
        }
    }

    // ---- Vines: a curve to each petal ----
    private void vines(GuiGraphics g, int x, int y, float t) {
        int sx = x + W / 2;
        // The vines start from a point on the stem 23 pixels above its base and run to each petal
        // socket centre (slot position + 8).
        int sy = y + STEM_BASE - Math.round(23.4f);

        for (int i = 0; i < 4; i++) {
            int px = x + DruvisMenu.PETAL_XY[i][0] + 8;
            int py = y + DruvisMenu.PETAL_XY[i][1] + 8;
            boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
            boolean rooted = f_97732_.isLocked(i);

            int col = rooted ? ROOTED
                    : (has ? VintageUi.withAlpha(LEAF_LT, 176) : VintageUi.withAlpha(STEM, 58));

            // Even and odd petals bow in opposite directions, by up to 7 pixels at the middle of
            // the curve.
            float bow = ((i % 2 == 0) ? -1f : 1f) * 7f;
            int steps = 26;
            for (int k = 0; k <= steps; k++) {
                float f = k / (float) steps;
                float mx = sx + (px - sx) * f;
                float my = sy + (py - sy) * f;
                float lift = Mth.m_14031_(f * (float) Math.PI) * bow;
                int vx = Math.round(mx);
                int vy = Math.round(my + lift);
                // Empty, unrooted vines are drawn as dotted lines, one step in three. Held or
                // rooted ones are solid.
                if (has || rooted || (k % 3 == 0)) {
                    g.m_280509_(vx, vy, vx + 1, vy + 1, col);
                }
            }

            // One leaf on each vine, at the midpoint
            float f = 0.5f;
            int lx = Math.round(sx + (px - sx) * f);
            int ly = Math.round(sy + (py - sy) * f + Mth.m_14031_(f * (float) Math.PI) * bow);
            int lc = rooted ? ROOTED : (has ? LEAF_LT : VintageUi.withAlpha(LEAF, 80));
            g.m_280509_(lx - 2, ly, lx + 2, ly + 1, lc);
            g.m_280509_(lx - 1, ly - 1, lx + 1, ly + 2, lc);
        }
    }

    // ---- One socket ----
    private void socket(GuiGraphics g, int sx, int sy, boolean core, boolean open,
                        boolean locked, float t) {
        // The order of checks decides the look: a closed socket shows faint dots, a rooted one
        // shows its lock badge, a filled one shows a steady ring, and only an empty open socket
        // breathes and turns.
        int r = core ? 10 : 9;
        // Works only when the coordinates passed in equal a garden slot's screen position, because
        // itemAt matches them exactly.
        boolean filled = !itemAt(sx, sy).m_41619_();

        socketShade(g, sx, sy, r + 1, open ? 140 : 80);

        if (!open) {
            ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 74), 32, 8, 0f);
            return;
        }

        if (locked) {
            ringDots(g, sx, sy, r, ROOTED, 44, 1, 0f);
            ringDots(g, sx, sy, r - 2, VintageUi.withAlpha(ROOTED, 64), 32, 3, 0f);
            int b = ORN.badgeSize();
            ORN.badgeLock(g, sx - b / 2, sy - b / 2);
            return;
        }

        if (filled) {
            if (core) {
                ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 230), 48, 1, 0f);
                ringDots(g, sx, sy, r - 1, VintageUi.withAlpha(ACCENT, 68), 40, 1, 0f);
            } else {
                ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, 140), 44, 1, 0f);
            }
            return;
        }

        float breathe = (Mth.m_14031_(t * 0.09f) + 1f) / 2f;
        // Breathing alpha runs from 112 to 240 for the core and from 96 to 192 for petals. The
        // phase argument slowly turns the dotted ring.
        int a = (core ? 112 : 96) + (int) (breathe * (core ? 128 : 96));
        ringDots(g, sx, sy, r, VintageUi.withAlpha(ACCENT, a), 36, 3, t * 0.012f);
    }

    private static void socketShade(GuiGraphics g, int sx, int sy, int r, int maxAlpha) {
        // Fills a disc whose darkness fades with the square of distance from the centre. Pixels
        // with alpha 4 or below are skipped, and the alpha is shifted into the top byte over a
        // fixed dark colour.
        for (int dy = -r; dy <= r; dy++) {
            double half = Math.sqrt(Math.max(0, r * r - dy * dy));
            for (int dx = -(int) half; dx <= (int) half; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy) / r;
                int a = (int) (maxAlpha * (1.0 - d * d));
                if (a <= 4) continue;
                int px = sx + quant(8 + dx), py = sy + quant(8 + dy);
                g.m_280509_(px, py, px + 1, py + 1, (a << 24) | 0x0D0A05);
            }
        }
    }

    /**
     * Only the first five slots, the garden, are searched. With no match it returns the empty
     * stack, and socket() treats that as unfilled.
     */
    private ItemStack itemAt(int sx, int sy) {
        for (int i = 0; i < 5; i++) {
            Slot s = f_97732_.f_38839_.get(i);
            if (f_97735_ + s.f_40220_ == sx && f_97736_ + s.f_40221_ == sy) return s.m_7993_();
        }
        return ItemStack.f_41583_;
    }

    private static void ringDots(GuiGraphics g, int sx, int sy, int r, int color,
                                 int seg, int keepEvery, float phase) {
        for (int i = 0; i < seg; i++) {
            if (keepEvery > 1 && i % keepEvery != 0) continue;
            double ang = (Math.PI * 2) * i / seg + phase;
            int px = sx + quant(8 + Math.cos(ang) * r);
            int py = sy + quant(8 + Math.sin(ang) * r);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Maps an offset around 8 to a pixel mirrored about 7.5, the middle of a 16-pixel slot.
     * Example: 9.0 gives 9, 7.0 gives 6, 8.5 gives 8 and 7.5 gives 7. This keeps rings symmetric
     * on both sides.
     */
    private static int quant(double v) {
        return v >= 8 ? (int) Math.floor(v) : (int) Math.ceil(v) - 1;
    }

    /**
     * The first petal in index order that is neither rooted nor holding a key. Gives -1 when not
     * grafting or when the core is already rank 4 or higher.
     */
    private int nextPetal() {
        if (f_97732_.mode() != 2) return -1;
        if (EuphoriaRank.get(f_97732_.core()) >= 4) return -1;
        for (int i = 0; i < 4; i++) {
            if (!f_97732_.isLocked(i) && f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_()) return i;
        }
        return -1;
    }

    // ---- Little pixel motifs ----
    private void hint(GuiGraphics g, int cx, int cy, boolean key, float t) {
        float breathe = (Mth.m_14031_(t * 0.10f) + 1f) / 2f;
        int col = VintageUi.withAlpha(ACCENT, 70 + (int) (breathe * 58f));
        // The key draws as a small ring, a shaft and two teeth. The other shape is a 5-row diamond
        // with half-widths 1, 2, 3, 2, 1.
        if (key) {
            g.m_280509_(cx - 2, cy - 5, cx + 2, cy - 4, col);
            g.m_280509_(cx - 3, cy - 4, cx - 2, cy - 1, col);
            g.m_280509_(cx + 2, cy - 4, cx + 3, cy - 1, col);
            g.m_280509_(cx - 2, cy - 1, cx + 2, cy, col);
            g.m_280509_(cx - 1, cy, cx + 1, cy + 5, col);
            g.m_280509_(cx + 1, cy + 1, cx + 3, cy + 2, col);
            g.m_280509_(cx + 1, cy + 3, cx + 2, cy + 4, col);
        } else {
            for (int i = 0; i < 5; i++) {
                int w = 1 + Math.min(i, 4 - i);
                g.m_280509_(cx - w, cy - 3 + i, cx + w, cy - 2 + i, col);
            }
        }
    }

    // ---- Where to put what next: one thing at a time ----
    private void guidance(GuiGraphics g, int x, int y, float t, int mode) {
        float drift = Mth.m_14031_(t * 0.10f) * 1.5f;
        // Alpha pulses between 112 and 224 on the same phase as the drift.
        int soft = VintageUi.withAlpha(ACCENT, 112 + (int) ((Mth.m_14031_(t * 0.10f) + 1f) / 2f * 112f));
        int ccx = x + W / 2;
        int ccy = y + 100 + 8;

        if (mode == 2) {
            int i = nextPetal();
            if (i >= 0) {
                int px = x + DruvisMenu.PETAL_XY[i][0] + 8;
                int py = y + DruvisMenu.PETAL_XY[i][1] + 8;
                // The arrow sits about 62% of the way from the core centre to the target petal and
                // bobs a little with the drift.
                float f = 0.62f + drift * 0.02f;
                int ax = Math.round(ccx + (px - ccx) * f);
                int ay = Math.round(ccy + (py - ccy) * f);
                // Chevron direction codes: 0 points down, 1 up, 2 left, other values right. Each
                // petal index has a fixed direction here.
                chevron(g, ax, ay, i == 0 ? 1 : i == 1 ? 3 : i == 2 ? 0 : 2, soft);
            }
            return;
        }

        // With an empty garden, two stacked down-chevrons point at the empty core, the upper one
        // fainter.
        if (mode == 0 && f_97732_.core().m_41619_()) {
            chevron(g, ccx, ccy - 15 + Math.round(drift), 0, soft);
            chevron(g, ccx, ccy - 20 + Math.round(drift), 0, VintageUi.withAlpha(ACCENT, 64));
            return;
        }

        if (mode == 1) stageLadder(g, x, y);

        // One action at a time.
        if (canPlant() || canHarvest()) {
            chevron(g, ccx, y + ACTION_Y - 4 + Math.round(drift), 0, soft);
        }
    }

    /** Five marks up the left of the stem: longer = reached, side mark = now. */
    private void stageLadder(GuiGraphics g, int x, int y) {
        // The five marks are spaced 13 pixels apart over the 52-pixel stem height, beside the
        // stem.
        int lx = x + W / 2 - 26;
        int soilY = y + STEM_BASE;
        int stage = f_97732_.stage();
        g.m_280509_(lx, soilY - 52 - 2, lx + 1, soilY + 1, VintageUi.withAlpha(ACCENT, 48));
        for (int i = 1; i <= 5; i++) {
            int my = soilY - Math.round((i - 1) / 4f * 52f);
            boolean reached = stage >= i;
            int wdt = reached ? 5 : 3;
            g.m_280509_(lx, my, lx + wdt, my + 1,
                    reached ? ACCENT : VintageUi.withAlpha(ACCENT, 56));
            if (stage == i) g.m_280509_(lx + 6, my - 1, lx + 9, my + 2, ACCENT);
        }
    }

    private static void leafCluster(GuiGraphics g, int lx, int ly, boolean mirror) {
        // When mirrored, the shapes grow leftward from a 7-pixel offset, so both corner clusters
        // fill the same width.
        int d = mirror ? -1 : 1;
        int ox = mirror ? 7 : 0;
        g.m_280509_(lx + ox, ly + 2, lx + ox + d * 3, ly + 4, VintageUi.dim(LEAF, 0.75f));
        g.m_280509_(lx + ox + d * 2, ly, lx + ox + d * 5, ly + 2, LEAF_LT);
        g.m_280509_(lx + ox + d * 5, ly + 3, lx + ox + d * 7, ly + 5, PINK);
    }

    private static void chevron(GuiGraphics g, int bx, int by, int dir, int color) {
        // Each of three rows adds a pair of pixels one step further out, building a V from its
        // apex at bx, by.
        for (int i = 0; i <= 2; i++) {
            int[][] is = switch (dir) {
                case 0 -> new int[][]{{bx - 1 - i, by - i}, {bx + i, by - i}};
                case 1 -> new int[][]{{bx - 1 - i, by + i}, {bx + i, by + i}};
                case 2 -> new int[][]{{bx + i, by - 1 - i}, {bx + i, by + i}};
                default -> new int[][]{{bx - 1 - i, by - 1 - i}, {bx - 1 - i, by + i}};
            };
            for (int[] p : is) g.m_280509_(p[0], p[1], p[0] + 1, p[1] + 1, color);
        }
    }

    // ---- Action row ----
    private void actionRow(GuiGraphics g, int x, int y, int mx, int my, int mode) {
        final int BW = 184, BH = 12;
        int bx = x + (W - BW) / 2, by = y + ACTION_Y;
        actionBtn[0] = bx; actionBtn[1] = by; actionBtn[2] = BW; actionBtn[3] = BH;

        // While growing, the row is a progress bar for the current stage. A negative nextTicks
        // shows as full, which differs from grown(), where it counts as no progress.
        if (growing()) {
            int left = f_97732_.nextTicks();
            float f = left < 0 ? 1f
                    : 1f - Mth.m_14036_((float) left / f_97732_.interval(), 0f, 1f);
            g.m_280509_(bx, by, bx + BW, by + BH, VintageUi.INSET);
            g.m_280509_(bx + 1, by + 1, bx + 1 + Math.round((BW - 2) * f), by + BH - 1,
                    VintageUi.dim(ACCENT, 0.45f));
            VintageUi.frame(g, bx, by, bx + BW, by + BH, VintageUi.dim(ACCENT, 0.7f));
            // Example: stage 2 with 1250 ticks left reads as the stage name, "2/5" and "1:02". The
            // clock is dropped when nextTicks is negative.
            String label = DruvisMenu.stageName(f_97732_.stage()) + "  §7" + f_97732_.stage()
                    + "/5"
                    + (left >= 0 ? "  §8· " + clock(left) : "");
            g.m_280137_(f_96547_, label, x + W / 2, by + 2, 0xFFEADFC8);
            return;
        }

        if (mode == 2) {
            // Rooted keys are hidden from their slots while the background draws, so they count by
            // their lock.
            int placed = 0;
            g.m_280509_(bx, by, bx + BW, by + BH, VintageUi.INSET);
            VintageUi.frame(g, bx, by, bx + BW, by + BH, VintageUi.dim(ACCENT, 0.7f));
            for (int i = 0; i < 4; i++) {
                int px = bx + 6 + i * 9, py = by + 4;
                boolean has = !f_97732_.f_38839_.get(1 + i).m_7993_().m_41619_();
                if (has || f_97732_.isLocked(i)) placed++;
                g.m_280509_(px, py, px + 5, py + 5,
                        f_97732_.isLocked(i) ? ROOTED : (has ? LEAF_LT : VintageUi.dim(ACCENT, 0.3f)));
            }
            int rank = EuphoriaRank.get(f_97732_.core());
            // At rank 4 or higher nothing more is shown as possible. Otherwise the row shows the
            // count set and the next rank, for example "2/4 keys set · rank 1 → 2".
            String s = rank >= 4
                    ? "§d✿ already radiant"
                    : placed + "/4 keys set §8· rank " + rank + " → " + (rank + 1);
            g.m_280056_(f_96547_, s, bx + 46, by + 2, 0xFFEADFC8, false);
            return;
        }

        boolean plant = canPlant();
        boolean harvest = canHarvest();
        String label = harvest ? "§l✿ Harvest" : "§l⚘ Plant";
        // The label reads Harvest whenever harvesting is possible and Plant otherwise; the button
        // is enabled only if one of the two actions is possible.
        PANEL.button(g, f_96547_, bx, by, BW, BH, label, inRect(actionBtn, mx, my), plant || harvest);
    }

    // ---- Status row ----
    private void statusRow(GuiGraphics g, int x, int y, int mode) {
        String left;
        switch (mode) {
            case 1 ->
                    left = f_97732_.stage() >= 5
                            ? "ripe — clear the socket and harvest"
                            : "a flower for Druvis pushes it a stage";
            case 2 ->
                    left = f_97732_.anyLocked()
                            ? "rooted keys cannot be taken back"
                            : "keys root after 1:00 in a socket";
            default -> left = "a key to sow · an artifact to graft";
        }
        // The hint text on the left depends on the mode. The rate note is right-aligned on the
        // same line.
        g.m_280056_(f_96547_, "§8" + left, x + 8, y + ACTION_Y + 15, 0xFF9C8E71, false);

        String note = rateNote();
        if (!note.isEmpty()) {
            g.m_280056_(f_96547_, note, x + W - 8 - f_96547_.m_92895_(note),
                    y + ACTION_Y + 15, VintageUi.dim(ACCENT, 0.85f), false);
        }
    }

    /**
     * Shows how much shorter the current interval is than 6000 ticks (20 × 60 × 5), only while
     * growing. Example: an interval of 4500 gives round(25) and the note "-25%". An interval of
     * 6000 or more gives no note.
     */
    private String rateNote() {
        if (!growing()) return "";
        int iv = f_97732_.interval();
        int base = 20 * 60 * 5;
        if (iv >= base) return "";
        int pct = Math.round((1f - iv / (float) base) * 100f);
        return "§7tended §8·§r -" + pct + "%";
    }

    // ---- Petal burst ----
    private void petals(GuiGraphics g, float t) {
        // Runs for 26 ticks after burst(). Petals fly out from radius 4 to 30, flattened to 0.8
        // vertically, turning slightly and fading out. Example: halfway through, the radius is 17
        // and alpha is 127.
        float bt = (t - burstStart) / 26f;
        if (bt < 0f || bt > 1f) return;
        for (int i = 0; i < burstCount; i++) {
            float ang = (float) (Math.PI * 2 * i / burstCount) + bt * 1.5f;
            float r = 4 + bt * 26f;
            int px = burstX + (int) (Mth.m_14089_(ang) * r);
            int py = burstY + (int) (Mth.m_14031_(ang) * r * 0.8f);
            int col = i % 3 == 0 ? BERRY : (i % 3 == 1 ? PINK : LEAF_LT);
            g.m_280509_(px, py, px + 2, py + 2, VintageUi.withAlpha(col, (int) ((1f - bt) * 255)));
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Title and inventory labels are not drawn.
    }

    /** Rank-up bloom, drawn over the finished frame. */
    private void bloomShow(GuiGraphics g, float t) {
        // Eases out with a cubic: at p = 0.5, ease is 0.875. Everything fades linearly over the
        // last 28% of the time.
        float p = (t - bloomStart) / BLOOM_TICKS;
        if (p < 0f || p > 1f) return;
        float ease = 1f - (1f - p) * (1f - p) * (1f - p);
        float fade = p > 0.72f ? 1f - (p - 0.72f) / 0.28f : 1f;

        int cx = f_97735_ + W / 2, cy = f_97736_ + CROWN_Y;

        int r = Math.round(6f + ease * 26f);
        // The centre is passed in minus 8 because ringDots adds 8 to centre on a slot. The rings
        // widen from radius 6 to 32 and dim as they grow.
        ringDots(g, cx - 8, cy - 8, r, VintageUi.withAlpha(ACCENT, (int) (176 * fade * (1f - ease))), 56, 1, 0f);
        ringDots(g, cx - 8, cy - 8, Math.max(1, r - 5), VintageUi.withAlpha(BERRY, (int) (112 * fade * (1f - ease))), 44, 2, 0.3f);

        int petals = 8;
        for (int i = 0; i < petals; i++) {
            double ang = (Math.PI * 2) * i / petals + ease * 0.35f;
            // Eight petals lengthen from 4 to 15 pixels as ease rises, with sine-shaped widths
            // like petalAt.
            for (int a = 3; a <= Math.round(4 + ease * 11f); a++) {
                float f = (a - 3) / (float) Math.max(1, Math.round(1 + ease * 11f));
                int hw = Math.round(3.2f * Mth.m_14031_(f * (float) Math.PI) + 0.6f);
                for (int b = -hw; b <= hw; b++) {
                    int px = cx + (int) Math.round(Math.cos(ang) * a - Math.sin(ang) * b);
                    int py = cy + (int) Math.round(Math.sin(ang) * a + Math.cos(ang) * b);
                    int col = Math.abs(b) >= hw ? VintageUi.dim(PINK, 0.6f)
                            : (b == 0 ? BERRY : PINK);
                    g.m_280509_(px, py, px + 1, py + 1, VintageUi.withAlpha(col, (int) (255 * fade)));
                }
            }
        }

        int hr = Math.round(2f + ease * 2f);
        g.m_280509_(cx - hr, cy - hr, cx + hr, cy + hr, VintageUi.withAlpha(ROOTED, (int) (255 * fade)));
        g.m_280509_(cx - hr + 1, cy - hr + 1, cx + hr - 1, cy + hr - 1, VintageUi.withAlpha(0xFFFFF4E0, (int) (255 * fade)));
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only a left press on the action row while idle is handled here. Growing or grafting lets
        // the click pass to the base class.
        if (button == 0 && !growing() && f_97732_.mode() != 2
                && inRect(actionBtn, mx, my)) {
            if (canPlant()) { Sfx.plant(); press(0); return true; }
            if (canHarvest()) { Sfx.harvest(); press(1); return true; }
            // A click that can neither plant nor harvest is still consumed, so the base class
            // never sees it.
            Sfx.deny();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    private static boolean inRect(int[] b, double mx, double my) {
        // Half-open test against an x, y, width, height array: a point on the right or bottom edge
        // is outside.
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    private void press(int id) {
        // Sends the id with f_38840_ through m_105208_, only when both objects are present: 0 for
        // plant, 1 for harvest.
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        // Hide garden items during the bloom and on rooted petals.
        ItemStack[] hidden = hideGardenIcons();
        super.m_88315_(g, mx, my, partial);
        restoreGardenIcons(hidden);
        // During a bloom, the bloom is drawn over everything and tooltips are skipped for that
        // frame.
        if (blooming()) {
            bloomShow(g, ticks + partial);
            return;
        }
        m_280072_(g, mx, my);
        hints(g, mx, my);
    }

    private ItemStack[] hideGardenIcons() {
        // Entries stay null for slots that were not hidden, and restoreGardenIcons skips nulls, so
        // only emptied slots get their stack back.
        ItemStack[] stash = new ItemStack[5];
        boolean bloom = blooming();
        for (int i = 0; i < 5; i++) {
            boolean hide = bloom;
            int petal = i - 1;
            if (!hide && petal >= 0 && petal < 4 && f_97732_.isLocked(petal)) hide = true;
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
            if (stash[i] != null) f_97732_.f_38839_.get(i).m_5852_(stash[i]);
        }
    }

    /** Tooltips for the action button and the garden sockets. */
    private void hints(GuiGraphics g, int mx, int my) {
        // Checks run in priority order: the action button, then the core socket, then the petals.
        // Each later check runs only if no lines were added yet, so at most one tooltip shows.
        List<Component> lines = new ArrayList<>();

        if (inRect(actionBtn, mx, my) && !growing() && f_97732_.mode() != 2) {
            if (!canPlant() && !canHarvest()) {
                lines.add(Component.m_237113_("§7Set an §aOvergrown Key§7 in the centre"));
                lines.add(Component.m_237113_("§8then press Plant — or set a Euphoria there to graft"));
            } else if (canHarvest()) {
                lines.add(Component.m_237113_("§7Take the fruit: a new §dRank 1§7 Euphoria"));
            } else {
                // Four intervals run from sowing to fruit, one per stage from 1 to 5. Example: an
                // interval of 6000 ticks gives 24000 / 20 / 60 = 20 minutes.
                float mins = (f_97732_.interval() * 4) / 20f / 60f;
                lines.add(Component.m_237113_("§7Sow the key. §8About "
                        + String.format("%.0f", mins) + " min to fruit."));
                lines.add(Component.m_237113_("§8A flower given to Druvis skips a stage."));
            }
        }

        Slot coreSlot = f_97732_.f_38839_.get(0);
        if (lines.isEmpty()
                && m_6774_(coreSlot.f_40220_, coreSlot.f_40221_, 16, 16, mx, my)) {
            if (f_97732_.keysPlaced() > 0) {
                lines.add(Component.m_237113_("§7Held by the petals."));
                lines.add(Component.m_237113_("§8Clear the keys before taking it — rooted ones stay."));
            } else if (f_97732_.mode() == 2
                    && EuphoriaRank.get(f_97732_.core()) >= 4) {
                lines.add(Component.m_237113_("§d✿ Already radiant."));
                lines.add(Component.m_237113_("§8Rank 4 — the petals stay shut."));
            } else if (f_97732_.stage() > 0) {
                lines.add(Component.m_237113_("§8Something is already growing here."));
            }
        }

        for (int i = 0; i < 4 && lines.isEmpty(); i++) {
            Slot s = f_97732_.f_38839_.get(1 + i);
            if (m_6774_(s.f_40220_, s.f_40221_, 16, 16, mx, my)) {
                // lockTicks of 0 means rooted, a positive value is the countdown to rooting, and a
                // negative value has no timer. A prompt is shown in that last case only outside
                // grafting.
                int lock = f_97732_.lockTicks(i);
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
