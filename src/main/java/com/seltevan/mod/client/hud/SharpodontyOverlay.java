package com.seltevan.mod.client.hud;

import com.seltevan.mod.client.data.SharpodontyClientData;
import com.seltevan.mod.client.storm.StormSyndromeClient;
import com.seltevan.mod.client.ui.GuiLines;
import com.seltevan.mod.client.ui.HudBadge;
import com.seltevan.mod.config.SelteVanClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The Sharpodonty balance HUD — a coin and the current balance on a small bar.
 *
 * <p>The balance renders {@link StormSyndromeClient#garble garbled} during the
 * syndrome, and hides with the vanilla HUD (F1) and the debug screen.
 * Position is the [SelteVanClientConfig] corner/offset family.
 */
public final class SharpodontyOverlay {
    private SharpodontyOverlay() {}

    /** How long a change is announced. */
    private static final long FLASH_MS = 1200L;
    /** The coin's turn after a change. */
    private static final long SPIN_MS = 650L;
    /** Clearance above the hotbar when docked to the bottom edge. */
    private static final int HOTBAR_CLEARANCE = 36;

    // Coin and bar geometry.
    private static final int COIN = 15;
    private static final int BAR_TOP = 2;
    private static final int BAR_H = 11;
    private static final int TEXT_X = 18;
    private static final int TAIL = 5;

    private static final int INK_GAIN = 0xFF9BD98A;
    private static final int INK_SPEND = 0xFFD98A8A;
    private static final int INK = 0xFFF2E6CC;
    private static final int BAR = 0xEE15100C;
    private static final int BAR_SHEEN = 0xFF2A2018;
    private static final int RIM = 0xFF8C6A2C;
    private static final int COIN_EDGE = 0xFF6A4812;
    private static final int COIN_GOLD = 0xFFD6A53C;
    private static final int COIN_GROOVE = 0xFFB0822A;
    private static final int COIN_FACE = 0xFFEAC266;
    private static final int COIN_GLINT = 0xC8FFF2C4;
    /** The mark stamped on the coin's face. */
    private static final int COIN_MARK = 0xFF85601A;

    public static final IGuiOverlay OVERLAY = (gui, g, partialTick, screenW, screenH) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a local player.
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return; // F1: chrome hides together
        if (mc.f_91066_.f_92063_) return; // the debug screen owns the corner
        if (!SelteVanClientConfig.SHARP_HUD_SHOW.get()) return;

        // The balance is garbled before measuring, so bar width follows the text actually shown.
        String text = StormSyndromeClient.garble(Integer.toString(SharpodontyClientData.balance()));
        int w = TEXT_X + mc.f_91062_.m_92895_(text) + TAIL;

        int ox = SelteVanClientConfig.SHARP_HUD_OFFSET_X.get();
        int oy = SelteVanClientConfig.SHARP_HUD_OFFSET_Y.get();
        var corner = SelteVanClientConfig.SHARP_HUD_CORNER.get();
        boolean right = corner == SelteVanClientConfig.Corner.TOP_RIGHT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        boolean bottom = corner == SelteVanClientConfig.Corner.BOTTOM_LEFT
                || corner == SelteVanClientConfig.Corner.BOTTOM_RIGHT;
        // Right docking measures the offset from the right edge, using the full width including
        // the tail.
        int x = right ? screenW - w - ox : ox;
        // Bottom docking also lifts clear of the hotbar by HOTBAR_CLEARANCE.
        int y = bottom ? screenH - COIN - oy - HOTBAR_CLEARANCE : oy;
        x += StormSyndromeClient.jitter(3);

        long since = System.currentTimeMillis() - SharpodontyClientData.lastChangeMs();
        int delta = SharpodontyClientData.delta();
        // A zero delta never flashes, even right after a change.
        boolean moved = since < FLASH_MS && delta != 0;

        bar(g, x + COIN / 2, y + BAR_TOP, x + w, y + BAR_TOP + BAR_H);
        // t runs 0..1 over SPIN_MS after a nonzero change, otherwise 1, a full turn that shows the
        // face flat.
        coin(g, x + COIN / 2f, y + COIN / 2f,
                since < SPIN_MS && delta != 0 ? since / (float) SPIN_MS : 1f);
        // Green after a gain, red after a spend, plain ink otherwise.
        g.m_280056_(mc.f_91062_, text, x + TEXT_X, y + BAR_TOP + 2, moved
                ? (delta > 0 ? INK_GAIN : INK_SPEND) : INK, false);

        if (moved) rising(g, mc.f_91062_, x, y, w, right, delta, since);
    };

    // ── Chamfered bar, faceted coin ────────────────────────────────────────

    /** A bar with a one-pixel rim on top, bottom and right, and a top sheen. */
    private static void bar(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280509_(x0, y0, x1 - 1, y0 + 1, RIM);
        g.m_280509_(x0, y1 - 1, x1 - 1, y1, RIM);
        g.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, RIM);
        g.m_280509_(x0, y0 + 1, x1 - 1, y1 - 1, BAR);
        g.m_280509_(x0, y0 + 1, x1 - 2, y0 + 2, BAR_SHEEN);
    }

    /**
     * The coin, face toward the viewer: a gold disc with a carved ring, a
     * glint and the mark. {@code t} ∈ 0..1 carries one turn after a
     * change — the width squash is the whole rotation.
     */
    private static void coin(GuiGraphics g, float cx, float cy, float t) {
        float squash = Mth.m_14089_(t * (float) Math.PI * 2f);
        // Kept at 0.12 or wider so the coin never collapses to an invisible line mid-turn.
        float sx = Math.max(0.12f, Math.abs(squash));
        float r = COIN / 2f;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(sx, 1f, 1f);

        GuiLines.draw(g, false, b -> {
            b.disc(0, 0, r, COIN_EDGE);                  // rim
            b.disc(0, 0, r - 0.8f, COIN_GOLD);           // gold body
            b.wedge(0, 0, r - 2.4f, r - 1.5f, 0, 360, COIN_GROOVE); // carved ring
            b.disc(0, 0, r - 2.4f, COIN_FACE);           // the face
            b.arc(0, 0, r - 1.2f, 200, 290, 0.9f, COIN_GLINT); // one glint
        });

        // The mark is hidden while the coin is squashed past about half width.
        if (sx > 0.55f) { // the mark only while the face is toward us
            g.m_280168_().m_252880_(-3.5f, -4.5f, 0);
            HudBadge.mark(g, 0, 0, COIN_MARK);
        }
        // Pops the push above, so the translate and squash do not leak to the text drawn next.
        g.m_280168_().m_85849_();
    }

    /**
     * The gain/spend amount rises beside the bar and fades.
     */
    private static void rising(GuiGraphics g, Font font, int x, int y, int w,
                               boolean right, int delta, long since) {
        String s = (delta > 0 ? "+" : "-") + Math.abs(delta);
        float k = since / (float) FLASH_MS; // 0..1 over the flash window
        // Hold fully visible, then fade over the final stretch so it decays rather than vanishes.
        int alpha = Mth.m_14045_((int) (255 * (k < 0.7f ? 1f : (1f - k) / 0.3f)), 4, 255);
        // Ease-out: k 0.5 gives 6 × 0.75 ≈ 5 px of climb, the full 6 at the end.
        int rise = Math.round(6f * (1f - (1f - k) * (1f - k))); // ease-out climb
        // & binds before |, so only the RGB of the ink is kept under the new alpha.
        int colour = (alpha << 24) | (delta > 0 ? INK_GAIN : INK_SPEND) & 0xFFFFFF;
        // On the right side the amount sits left of the bar, so it stays on screen.
        int sx = right ? x - font.m_92895_(s) - 3 : x + w + 3;
        g.m_280056_(font, s, sx, y + BAR_TOP + 2 - rise, colour, true);
    }
}
