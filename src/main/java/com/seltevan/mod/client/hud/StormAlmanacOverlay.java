package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.StormAlmanacClient;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The Storm Almanac dial.
 *
 * <p>The whole instrument is one 48×48 sprite (a 48×48 region of the 64×64
 * sheet). The hand runs on world time and is drawn pixel by pixel around the
 * dial's pivot. Below the hub sits the read: the storm chance, the cooldown
 * in minutes, or a placeholder when there is no data or the storm is off.
 *
 * <p>While the Storm is active the hand turns red and "The Storm" is written
 * below the dial. The dial folds open and shut on its hinge edge.
 */
public final class StormAlmanacOverlay {
    private StormAlmanacOverlay() {}

    public static final IGuiOverlay OVERLAY = StormAlmanacOverlay::render;

    private static final ResourceLocation DIAL =
            new ResourceLocation("seltevan", "textures/gui/storm_almanac.png");

    /** The whole instrument, and its sheet size. */
    static final int SIZE = 48;
    private static final int SHEET = 64;

    /** Hand pivot in dial coordinates. */
    static final float PIVOT = 24f;
    /** Screen margin from the docked corner (pre-scale pixels). */
    static final int MARGIN = 6;
    /** Clearance above the hotbar when docked to the bottom edge. */
    private static final int HOTBAR_CLEARANCE = 40;

    /** The Storm caption clears the dial (bottom-docked only). */
    private static final int CAPTION_H = 12;

    /** Hand geometry: a bar toward the rim, a short tail past the hub. */
    private static final float HAND_LEN = 16f;
    private static final float HAND_TAIL = 4f;

    private static final int C_HAND      = 0xFFEEE8D6; // the hand
    private static final int C_HAND_STORM = 0xFFD05C40; // the hand during the Storm
    private static final int C_CAP       = 0xFFE2B93E;
    // The read's colours: live chance, and no data / disabled.
    private static final int C_PCT       = 0xFFE2B93E;
    private static final int C_PCT_OFF   = 0xFF8A8A8A;
    // The plate behind the read.
    private static final int C_WINDOW      = 0xE0140628;
    private static final int C_WINDOW_EDGE = 0xFF8C662C;
    private static final int C_STORM     = 0xFFE0604A;
    private static final int C_WAIT      = 0xFF9A93B0;

    /** Hand angle in screen degrees for a day time; noon (6000) points straight up. */
    static float angle(long dayTime) {
        // floorMod keeps negative times in 0..23999 as well.
        float t = Math.floorMod(dayTime, 24000L);
        // Noon: (6000 − 6000) − 90 = −90°, which on screen, with y down, is straight up.
        return (t - 6000f) / 24000f * 360f - 90f;
    }

    private static void render(Gui gui, GuiGraphics g, float partialTick, int w, int h) {
        if (!StormAlmanacClient.isOpen()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return; // F1 hides every gui layer, ours included
        float fold = StormAlmanacClient.fold(partialTick);
        // Near-shut folds are skipped entirely.
        if (fold <= 0.02f) return;

        var corner = SelteVanClientConfig.ALMANAC_CORNER.get();
        float scale = SelteVanClientConfig.ALMANAC_SCALE.get().floatValue();
        int offX = SelteVanClientConfig.ALMANAC_OFFSET_X.get();
        int offY = SelteVanClientConfig.ALMANAC_OFFSET_Y.get();
        boolean bottom = corner == SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean right = corner == SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;

        // The dock lives in scaled space, so a larger dial still sits margin-true.
        int sw = Math.round(w / scale), sh = Math.round(h / scale);
        int x = right ? sw - offX - SIZE : offX;
        // Bottom docking also leaves room for the caption below the dial.
        int y = bottom
                ? sh - offY - HOTBAR_CLEARANCE - SIZE - CAPTION_H
                : offY;
        float cx = x + PIVOT, cy = y + PIVOT;

        boolean storm = StormAlmanacClient.stormActive();
        boolean known = StormAlmanacClient.hasData();
        boolean enabled = StormAlmanacClient.isEnabled();

        // ── The sprite ─────────────────────────────────────────────────────
        g.m_280168_().m_85836_();
        if (scale != 1f) g.m_280168_().m_85841_(scale, scale, 1f);
        // Fold vertically about the hinge: the bottom edge (below the caption)
        // when docked at the bottom, the top edge otherwise.
        float hinge = bottom ? y + SIZE + CAPTION_H : y;
        g.m_280168_().m_252880_(cx, hinge, 0f);
        g.m_280168_().m_85841_(1f, fold, 1f);
        g.m_280168_().m_252880_(-cx, -hinge, 0f);
        // The fold also fades the sprite, reset right after so later fills are not tinted.
        g.m_280246_(1f, 1f, 1f, fold);
        g.m_280411_(DIAL, x, y, SIZE, SIZE, 0, 0, SIZE, SIZE, SHEET, SHEET);
        g.m_280246_(1f, 1f, 1f, 1f);

        // ── The hand, on world time ────────────────────────────────────────
        drawHand(g, cx, cy, angle(mc.f_91073_.m_46468_()), storm ? C_HAND_STORM : C_HAND);

        // The pivot hub.
        g.m_280509_((int) cx - 1, (int) cy - 1, (int) cx + 1, (int) cy + 1, C_PCT);

        Font font = mc.f_91062_;
        String read; int readColour;
        // Checks run in order: no data, then disabled, then cooldown, then chance.
        if (!known) { read = "--"; readColour = C_PCT_OFF; }
        else if (!enabled) { read = "off"; readColour = C_PCT_OFF; }
        else if (StormAlmanacClient.cooldown() > 0) {
            read = minutes(StormAlmanacClient.cooldown()) + "m"; readColour = C_WAIT;
        } else {
            read = Math.round(StormAlmanacClient.chance() * 100f) + "%"; readColour = C_PCT;
        }
        // The read sits just below the hub on a plate with edges top and bottom.
        int tw = font.m_92895_(read);
        // The plate runs 2 px past the text on each side and one row above it.
        int wx0 = (int) cx - tw / 2 - 2, wy0 = (int) cy + 6 - 1;
        int wx1 = wx0 + tw + 4, wy1 = wy0 + 10;
        g.m_280509_(wx0, wy0, wx1, wy1, C_WINDOW);            // the plate
        g.m_280509_(wx0, wy0, wx1, wy0 + 1, C_WINDOW_EDGE);
        g.m_280509_(wx0, wy1 - 1, wx1, wy1, C_WINDOW_EDGE);   // the edge
        g.m_280137_(font, read, (int) cx, (int) cy + 6, readColour);

        // The Storm's name, just below the bottom edge while it is active.
        if (storm) {
            g.m_280137_(font, "The Storm", (int) cx, y + SIZE + 1, C_STORM);
        }
        g.m_280168_().m_85849_();
    }

    /**
     * The hand as one pixel line, sampled point-by-point from a short tail
     * past the hub out toward the rim, skipping the part over the hub so
     * the hub reads clean.
     */
    private static void drawHand(GuiGraphics g, float cx, float cy, float degrees, int colour) {
        float rad = degrees * 0.017453292f;
        float dx = Mth.m_14089_(rad), dy = Mth.m_14031_(rad);
        float start = -HAND_TAIL, end = HAND_LEN;
        for (float f = start; f <= end; f += 0.5f) {
            // Points within 1.5 px of the pivot are skipped so the hub stays clear.
            if (f > -1.5f && f < 1.5f) continue; // keep the hub clear
            int px = Math.round(cx + dx * f);
            int py = Math.round(cy + dy * f);
            g.m_280509_(px, py, px + 1, py + 1, colour);
        }
    }

    /** Whole Minecraft minutes, always ceiled so the read never reads zero while waiting. */
    private static int minutes(int ticks) {
        // Rounds up: 1 tick reads 1m, 1200 reads 1m, 1201 reads 2m; zero or negative ticks still
        // read 1.
        return Math.max(1, (ticks + 1199) / 1200);
    }
}
