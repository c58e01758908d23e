package com.seltevan.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The Storm Almanac dial, drawn while the Almanac is open and held, in a corner
 * chosen by the client config.
 *
 * The hand follows world time, sweeping once every 24,000 ticks with noon
 * straight up. A chip under the hub shows the storm chance, the remaining
 * cooldown in minutes, or "off" / "--".
 */
public final class StormAlmanacOverlay {
    private StormAlmanacOverlay() {}

    public static final IGuiOverlay OVERLAY = StormAlmanacOverlay::render;

    private static final ResourceLocation DIAL =
            new ResourceLocation("seltevan", "textures/gui/storm_almanac.png");

    /** Drawn size of the face. */
    static final int SIZE = 48;
    /** Size of the texture sheet. */
    private static final int SHEET = 64;
    /** Hub position, measured from the dial's top-left corner. */
    static final float PIVOT = 24.0F;
    static final int MARGIN = 6;
    /** Room kept free above the bottom edge for the hotbar in bottom corners. */
    private static final int HOTBAR_CLEARANCE = 40;
    private static final int CAPTION_H = 12;

    /** The hand, in pixels from the hub: reach to the rim and tail behind the hub. */
    private static final float HAND_LEN = 16.0F;
    private static final float HAND_TAIL = 4.0F;

    /** Gap below the hub for the readout text. */
    private static final int TEXT_DY = 6;

    private static final int C_HAND = 0xFFEEE8D6;
    private static final int C_HAND_STORM = 0xFFD05C40;
    private static final int C_CAP = 0xFFE2B93E;
    private static final int C_PCT = 0xFFE2B93E;
    private static final int C_PCT_OFF = 0xFF8A8A8A;
    private static final int C_WINDOW = 0xE0140628;
    private static final int C_WINDOW_EDGE = 0xFF8C662C;
    private static final int C_STORM = 0xFFE0604A;
    private static final int C_WAIT = 0xFF9A93B0;

    /** Hand angle in degrees for the time of day; noon (6000) points straight up. */
    static float angle(long dayTime) {
        float t = Math.floorMod(dayTime, 24000L);
        // A floorMod of negative times stays within 0..23999. Noon (6000) gives -90 degrees, which
        // is up in screen coordinates where y grows downward. Time 0 gives -180, which points
        // left.
        return (t - 6000.0F) / 24000.0F * 360.0F - 90.0F;
    }

    private static void render(Gui gui, GuiGraphics g, float partialTick,
                                int w, int h) {
        if (!StormAlmanacClient.isOpen()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // The dial is hidden when the HUD is hidden.
        if (mc.f_91066_.f_92062_) return;

        // Nothing to draw while the dial is folded shut.
        float fold = StormAlmanacClient.fold(partialTick);
        // Below 0.02 the dial is nearly invisible, so drawing is skipped.
        if (fold <= 0.02F) return;

        // Corner, scale and offsets come from the client config. The corner picks
        // which screen edges the offsets are measured from.
        com.seltevan.mod.config.SelteVanClientConfig.Corner corner =
                com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_CORNER.get();
        float scale = com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_SCALE.get().floatValue();
        int offX = com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_OFFSET_X.get();
        int offY = com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_OFFSET_Y.get();
        boolean bottom = corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean right = corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == com.seltevan.mod.config.SelteVanClientConfig.Corner.BOTTOM_RIGHT;

        // Screen size in scaled units, since all drawing happens under the scale.
        int sw = Math.round(w / scale), sh = Math.round(h / scale);
        int x = right ? sw - offX - SIZE : offX;
        // Bottom corners sit clear of the hotbar and leave room below the dial
        // for the storm caption.
        int y = bottom
                ? sh - offY - HOTBAR_CLEARANCE - SIZE - CAPTION_H
                : offY;
        float cx = x + PIVOT;
        float cy = y + PIVOT;

        boolean storm = StormAlmanacClient.stormActive();
        boolean known = StormAlmanacClient.hasData();
        boolean enabled = StormAlmanacClient.isEnabled();

        g.m_280168_().m_85836_();
        if (scale != 1.0F) g.m_280168_().m_85841_(scale, scale, 1.0F);
        // Unfold from the edge nearest the screen border: top for top corners,
        // below the caption for bottom corners.
        float hinge = bottom ? y + SIZE + CAPTION_H : (float) y;
        // The translate, scale, translate sequence squashes y about the hinge line. Only the
        // vertical axis folds, so x stays put.
        g.m_280168_().m_252880_(cx, hinge, 0.0F);
        g.m_280168_().m_85841_(1.0F, fold, 1.0F);
        g.m_280168_().m_252880_(-cx, -hinge, 0.0F);
        // The face alpha follows the fold. The colour is reset to white right after, so later
        // draws are not faded.
        g.m_280246_(1.0F, 1.0F, 1.0F, fold);
        g.m_280411_(DIAL, x, y, SIZE, SIZE, 0.0F, 0.0F, SIZE, SIZE, SHEET, SHEET);
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

        drawHand(g, cx, cy, angle(mc.f_91073_.m_46468_()), storm ? C_HAND_STORM : C_HAND);
        // Pivot pin over the hub.
        g.m_280509_((int) cx - 1, (int) cy - 1, (int) cx + 1, (int) cy + 1, C_CAP);

        Font font = mc.f_91062_;
        String read;
        int readColour;
        if (!known) {
            read = "--";
            readColour = C_PCT_OFF;
        } else if (!enabled) {
            read = "off";
            readColour = C_PCT_OFF;
        } else if (StormAlmanacClient.cooldown() > 0) {
            read = minutes(StormAlmanacClient.cooldown()) + "m";
            readColour = C_WAIT;
        } else {
            read = Math.round(StormAlmanacClient.chance() * 100.0F) + "%";
            readColour = C_PCT;
        }
        // A chip under the hub: the face is busy back there, the digits are not.
        int tw = font.m_92895_(read);
        // The chip pads the text by 2px on each side and spans 10px, starting one pixel above the
        // text.
        int wx0 = (int) cx - tw / 2 - 2, wy0 = (int) cy + TEXT_DY - 1;
        int wx1 = wx0 + tw + 4, wy1 = wy0 + 10;
        g.m_280509_(wx0, wy0, wx1, wy1, C_WINDOW);
        g.m_280509_(wx0, wy0, wx1, wy0 + 1, C_WINDOW_EDGE);
        g.m_280509_(wx0, wy1 - 1, wx1, wy1, C_WINDOW_EDGE);
        g.m_280137_(font, read, (int) cx, (int) cy + TEXT_DY, readColour);
        // Caption under the dial while a storm is active.
        if (storm) {
            g.m_280137_(font, "The Storm", (int) cx, y + SIZE + 1, C_STORM);
        }
        // This pop pairs with the push above. Every return above happens before the push.
        g.m_280168_().m_85849_();
    }

    /**
     * Rasterised rather than rotated: a rotated 1px-tall fill wants a pose transform
     * per pixel. A few dozen 1px fills per frame are cheap and pixel-align the same everywhere.
     */
    private static void drawHand(GuiGraphics g, float cx, float cy, float degrees, int colour) {
        float rad = degrees * 0.017453292F;
        float dx = Mth.m_14089_(rad), dy = Mth.m_14031_(rad);
        // Steps of half a pixel run from -4 to 16, so the points overlap and leave no gaps along a
        // diagonal.
        for (float r = -HAND_TAIL; r <= HAND_LEN; r += 0.5F) {
            // Skip the hub, where the pin is drawn.
            if (r > -1.5F && r < 1.5F) continue;
            int px = Math.round(cx + dx * r);
            int py = Math.round(cy + dy * r);
            g.m_280509_(px, py, px + 1, py + 1, colour);
        }
    }

    /** Ticks to whole minutes, rounding up: a player waiting on 21s wants "1m", not "0m". */
    private static int minutes(int ticks) {
        // 1201 ticks becomes 2m, and 1 tick becomes 1m. Positive input is always at least 1.
        return Math.max(1, (ticks + 1199) / 1200);
    }
}
