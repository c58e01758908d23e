package com.seltevan.mod.client.ui;

import com.mojang.math.Axis;
import com.seltevan.mod.arcanist.AuraColor;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Scales a reveal's spectacle by the aura's rarity: a flash for every tier,
 * light rays from Epic up, shockwaves, bigger motes and a shake from Legendary
 * up, plus a pulsing border and a stamped title. Every effect is driven by the
 * time {@code t}.
 */
public final class RevealFx {
    private RevealFx() {}

    /** Rarity rank: 0 anything else, 1 Epic, 2 Legendary, 3 Mythic. */
    public static int rank(AuraColor.Tier tier) {
        if (tier == AuraColor.Tier.MYTHIC) return 3;
        if (tier == AuraColor.Tier.LEGENDARY) return 2;
        if (tier == AuraColor.Tier.EPIC) return 1;
        return 0;
    }

    // Per-rank tuning, indexed by rank.
    private static final int[] FLASH_LEN = {5, 9, 14, 20};
    private static final int[] FLASH_A = {0x38, 0x66, 0xA6, 0xD8};
    private static final int[] RAYS = {0, 8, 12, 18};
    private static final int[] MOTES = {8, 16, 26, 38};
    private static final int[] WAVES = {0, 0, 2, 3};
    private static final int WAVE_LEN = 22;

    /** Behind the panel: the whitening flash and the long light rays (they bleed past its edges). */
    public static void backdrop(GuiGraphics g, int screenW, int screenH, int cx, int cy,
                                AuraColor c, float t) {
        int r = rank(c.tier);
        int tint = c.color;
        // Flash — a quick quadratic blowout that drags in the aura hue.
        float f = 1.0F - Math.min(1.0F, t / FLASH_LEN[r]);
        if (f > 0) {
            int a = (int) (FLASH_A[r] * f * f);
            g.m_280509_(0, 0, screenW, screenH, (a << 24) | mix(tint, 0xFFFFFF, 0.55F));
        }
        int rays = RAYS[r];
        if (rays == 0) return;
        // The rays start at full strength and fade over twice the flash length, never dropping
        // below 35%.
        float intensity = 0.35F + 0.65F * Math.max(0, 1.0F - t / (FLASH_LEN[r] * 2.0F));
        // The screen's longer side is used as the length so the rays reach past the edges wherever
        // the centre is.
        int len = Math.max(screenW, screenH);
        int half = 3 + r;
        // The outer push translates to the centre once, and each ray pushes its own rotation, so
        // the rotations do not accumulate.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        float spin = t * (0.6F + r * 0.35F);
        for (int i = 0; i < rays; i++) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(spin + i * (360.0F / rays)));
            // Odd-numbered rays are 62% as long and 60% as bright, which alternates long and short
            // spokes.
            int l = i % 2 == 0 ? len : (int) (len * 0.62F);
            int a = (int) (74.0F * intensity * (i % 2 == 0 ? 1.0F : 0.6F));
            // The gradient runs from transparent at the far tip to its peak alpha at the centre.
            g.m_280024_(-half, -l, half, 0, 0x00000000 | (tint & 0xFFFFFF), (a << 24) | (tint & 0xFFFFFF));
            g.m_280168_().m_85849_();
        }
        g.m_280168_().m_85849_();
    }

    /** A shake offset for big hits, decaying as the reveal settles. */
    public static float shake(AuraColor.Tier tier, float t) {
        int r = rank(tier);
        // Only Legendary (amplitude 2.2) and Mythic (amplitude 4.4) shake, and the shake decays to
        // nothing by t = 12.
        if (r < 2) return 0;
        float decay = Math.max(0, 1.0F - t / 12.0F);
        if (decay <= 0) return 0;
        return (float) Math.sin(t * 2.6F) * (r - 1) * 2.2F * decay;
    }

    /** The rarity stamp above the plate — a tier-colored label with a soft halo pulse. */
    public static void stamp(GuiGraphics g, Font font, int x, int y, int w, AuraColor c, float t) {
        int r = rank(c.tier);
        String label = "◆ " + c.tier.display.toUpperCase(Locale.ROOT) + " ◆";
        int cx = x + w / 2;
        float pulse = 0.55F + 0.45F * (float) Math.sin(t * (0.12F + r * 0.06F));
        if (r >= 2) {
            // The halo copy is drawn 1px down and right, behind the main label, and only for
            // Legendary and above.
            int halo = ((int) (80.0F * pulse)) << 24 | (c.color & 0xFFFFFF);
            g.m_280056_(font, label, cx - font.m_92895_(label) / 2 + 1, y + 1, halo, false);
        }
        // The alpha ranges from 160 to 255 as the pulse moves from 0.1 to 1.0, so it never exceeds
        // 0xFF.
        int a = 160 + (int) (95.0F * pulse);
        g.m_280056_(font, label, cx - font.m_92895_(label) / 2, y,
                (a << 24) | mix(c.color, 0xFFFFFF, 0.30F), false);
    }

    /** Shockwaves / border / motes — drawn OVER the panel so the pulsing border traces its edge. */
    public static void foreground(GuiGraphics g, int x, int y, int w, int h, AuraColor c, float t) {
        int r = rank(c.tier);
        int tint = c.color;
        int cx = x + w / 2;
        int cy = y + h / 2;
        // Expanding shockwaves — fading rings in the aura tint off the panel centre.
        for (int i = 0; i < WAVES[r]; i++) {
            // Waves start 7 ticks apart and each lives WAVE_LEN = 22 ticks, with no wave drawn
            // outside that window.
            float wt = t - i * 7.0F;
            if (wt < 0 || wt > WAVE_LEN) continue;
            float p = wt / WAVE_LEN;
            // The radius grows from a quarter of the width to 1.1 times the width over the wave's
            // life.
            int radius = (int) (w * 0.25F + p * w * 0.85F);
            int a = (int) (176.0F * (1.0F - p) * (1.0F - p));
            ring(g, cx, cy, radius, 2 + r / 2, (a << 24) | (tint & 0xFFFFFF));
        }
        // The border swells — a pulsing glowing band around the panel.
        float pulse = 0.5F + 0.5F * (float) Math.sin(t * (0.1F + r * 0.05F));
        // The alpha peak rises with rank, from 34 at rank 0 to 118 at Mythic, and the pulse swings
        // it between 45% and 100% of that peak.
        int ba = (int) ((34 + r * 28) * (0.45F + 0.55F * pulse));
        int band = 1 + r / 2;
        int col = (ba << 24) | (tint & 0xFFFFFF);
        // The top and bottom bands extend by band at each end so they cover the corners; the left
        // and right bands span only h.
        g.m_280509_(x - band, y - band, x + w + band, y, col);          // top
        g.m_280509_(x - band, y + h, x + w + band, y + h + band, col);  // bottom
        g.m_280509_(x - band, y, x, y + h, col);                        // left
        g.m_280509_(x + w, y, x + w + band, y + h, col);                // right
        // Motes rising through the panel, fading in and out over their life.
        int motes = MOTES[r];
        for (int i = 0; i < motes; i++) {
            // Each mote takes separate hash seeds for its lifetime (34 to 64 ticks), phase, x and
            // size, so motes stay desynchronised yet repeat identically from frame to frame.
            float life = 34.0F + rnd(i * 3 + 1) * 30.0F;
            float p = ((t + rnd(i * 3 + 2) * life) % life) / life;
            int mx = x + 6 + (int) (rnd(i * 3) * (w - 12));
            // Motes rise from 6px above the bottom edge toward 6px below the top edge as p goes
            // from 0 to 1.
            int my = y + h - 6 - (int) (p * (h - 12));
            float env = (float) Math.sin(p * Math.PI);
            int a = (int) (255.0F * env * (0.35F + 0.16F * r));
            // Motes faded almost to nothing are skipped to save the draw calls.
            if (a <= 4) continue;
            int size = (r >= 2 && rnd(i * 3 + 4) > 0.72F) ? 2 : 1;
            g.m_280509_(mx, my, mx + size, my + size, (a << 24) | mix(tint, 0xFFFFFF, 0.45F));
            if (r >= 2 && rnd(i * 3 + 5) > 0.8F) {
                int arm = (a / 2) << 24 | (tint & 0xFFFFFF);
                g.m_280509_(mx - 2, my, mx + 3, my + 1, arm);
                g.m_280509_(mx, my - 2, mx + 1, my + 3, arm);
            }
        }
    }

    /** A ring of short rotated segments around (cx, cy). */
    private static void ring(GuiGraphics g, int cx, int cy, int radius, int thickness, int argb) {
        // The segment count grows with the radius but is clamped to 24..120, so small rings stay
        // closed and large rings stay cheap.
        int segments = Math.max(24, Math.min(120, radius / 2));
        int halfSeg = 2 + radius / 60;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        for (int i = 0; i < segments; i++) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(i * (360.0F / segments)));
            g.m_280509_(-halfSeg, -radius, halfSeg, -radius + thickness, argb);
            g.m_280168_().m_85849_();
        }
        g.m_280168_().m_85849_();
    }

    /**
     * This is a linear blend with the alpha bits dropped; callers OR in their own alpha.
     */
    private static int mix(int from, int to, float f) {
        int r = (int) ((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * f);
        int g = (int) ((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * f);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
        return r << 16 | g << 8 | b;
    }

    /** Deterministic 0..1 value for a seed, from an integer hash. */
    private static float rnd(int seed) {
        // The int multiply wraps around, which is intended as part of the hash. The top 24 bits of
        // the result, divided by 2^24, give a value in [0, 1).
        int h = seed * (int) 0x9E3779B9L;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return (h >>> 8) / 16777216.0F;
    }
}
