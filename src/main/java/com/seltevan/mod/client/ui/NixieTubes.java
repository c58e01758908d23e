/*
 * Draws a string as a row of glass tubes, where each character sets a tube's width and glyph. The
 * tube bodies are drawn first. Two vertex batches follow: a faint pass of all ten digit shapes
 * with normal blending, then the lit glyph with additive blending. Dots and highlights go on last,
 * over the lit digits. The digit shapes are polylines in cell units, built once in the static
 * block from arc, line, bezier and join. stroke turns every segment into a quad. brightness and
 * jitter, when given, are read at each character index, so they need at least text.length()
 * entries.
 */
package com.seltevan.mod.client.ui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Nixie tube readout: glass tubes with every digit's filament faintly visible behind
 * the glass and the lit digits glowing additively on top. {@link #draw} lights a
 * string of them in one call.
 */
public final class NixieTubes {
    private NixieTubes() {}

    public static final int TUBE_W = 18;
    public static final int TUBE_H = 34;
    public static final int COLON_W = 8;
    public static final int GAP = 2;

    /**
     * Only the RGB of each colour is used; alpha() replaces the alpha with a per-pass strength.
     */
    public record Palette(int core, int glow, int far) {}

    /** Filament amber. */
    public static final Palette AMBER = new Palette(0xFFFFD3A0, 0xFFFF8A2A, 0xFFFF5A10);
    /** Warm text with a red edge. */
    public static final Palette EMBER = new Palette(0xFFFFB09A, 0xFFFF4A26, 0xFFD41808);

    /** Digit strokes in cell units, scaled by CELL and offset into the tube by {@link #stroke}. */
    private static final float[][][] DIGITS = new float[10][][];

    /**
     * A path point (px, py) lands at tube x + 3 + 1.2·px and y + 6 + 1.2·py, so a digit spanning
     * py 0.9–17.2 covers about y+7 to y+27 of the 34-pixel tube.
     */
    private static final float CELL = 1.2f;
    private static final float OFF_X = 3.0f;
    private static final float OFF_Y = 6.0f;

    static {
        // Each entry holds separate polylines, and no segment bridges two of them. Pieces passed
        // through join become one polyline, where the end of one piece connects to the start of
        // the next. Angles past 360 keep going around the ellipse, and because y grows downward,
        // rising angles turn clockwise on screen.
        DIGITS[0] = new float[][] { arc(5,9, 4.2f,8.1f, 0,360) };
        DIGITS[1] = new float[][] { line(5.2f,0.9f, 5.2f,17.2f), line(2.6f,3.4f, 5.2f,0.9f) };
        DIGITS[2] = new float[][] { join(arc(5,5, 4.0f,4.0f, 195,380), line(8.8f,6.4f, 1.0f,17.1f), line(1.0f,17.1f, 9.2f,17.1f)) };
        DIGITS[3] = new float[][] { arc(5,4.8f, 3.7f,3.9f, 200,450), arc(5,12.9f, 4.2f,4.2f, 270,520) };
        DIGITS[4] = new float[][] { join(line(7.2f,17.2f, 7.2f,0.9f), line(7.2f,0.9f, 0.8f,12.2f), line(0.8f,12.2f, 9.6f,12.2f)) };
        DIGITS[5] = new float[][] { join(line(8.8f,1.0f, 2.1f,1.0f), line(2.1f,1.0f, 1.5f,8.2f), arc(5,12.3f, 4.5f,4.8f, 228,490)) };
        DIGITS[6] = new float[][] { arc(5,12.6f, 4.2f,4.4f, 0,360), bezier(8.4f,1.4f, 1.2f,2.4f, 0.8f,12.4f) };
        DIGITS[7] = new float[][] { join(line(0.9f,1.0f, 9.2f,1.0f), line(9.2f,1.0f, 3.6f,17.2f)) };
        DIGITS[8] = new float[][] { arc(5,4.7f, 3.5f,3.7f, 0,360), arc(5,12.8f, 4.2f,4.3f, 0,360) };
        DIGITS[9] = new float[][] { arc(5,5.4f, 4.2f,4.4f, 0,360), bezier(9.2f,5.6f, 8.8f,15.6f, 1.6f,16.9f) };
    }

    /**
     * Matches the advance used in draw, without the trailing gap: "12:34" gives 4·18 + 8 + 4·2 =
     * 88, and an empty string gives 0.
     */
    public static int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) w += GAP;
            w += text.charAt(i) == ':' ? COLON_W : TUBE_W;
        }
        return w;
    }

    /**
     * Light a string of tubes. {@code brightness} is per tube, so a flicker can dim a
     * single tube; {@code jitter} shifts each tube sideways. Null is legal for either:
     * every tube at full brightness, no shift.
     */
    public static void draw(GuiGraphics g, int x, int y, String text, Palette p, float[] brightness, int[] jitter) {
        int n = text.length();
        int[] xs = new int[n];
        int cx = x;
        for (int i = 0; i < n; i++) {
            // Jitter moves only this tube; cx advances by the unshifted width, so the tubes after
            // it do not move.
            xs[i] = cx + (jitter == null ? 0 : jitter[i]);
            cx += (text.charAt(i) == ':' ? COLON_W : TUBE_W) + GAP;
        }

        // The bodies go down before the batches, so the glow lands on top of the glass.
        for (int i = 0; i < n; i++) {
            if (text.charAt(i) == ':') bulb(g, xs[i], y);
            else glass(g, xs[i], y);
        }

        g.m_280262_();
        // This matrix is passed with every vertex in stroke, so the batched strokes get the
        // transform in effect on g.
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();

        // Unlit filaments, the ghost of every digit behind the glass.
        batch(false, b -> {
            for (int i = 0; i < n; i++) {
                if (text.charAt(i) == ':') continue;
                // Every digit tube gets all ten shapes at width 0.55 in one fixed faint colour,
                // even when it is unlit.
                for (int s = 0; s < 10; s++) stroke(b, pose, DIGITS[s], xs[i], y, 0.55f, 0x3A2A2622);
            }
        });

        // Lit digits, additive: wide far glow, then the glow, then the core.
        batch(true, b -> {
            for (int i = 0; i < n; i++) {
                char c = text.charAt(i);
                // Brightness is clamped to 0–1, and a tube at 0.01 or below skips its lit pass
                // completely. For example, 0.5 gives a core alpha of (int)(0.95·0.5·255) = 121.
                float k = brightness == null ? 1f : Mth.m_14036_(brightness[i], 0f, 1f);
                if (k <= 0.01f) continue;
                if (c == ':') {
                    for (int dot = 0; dot < 2; dot++) {
                        // 0.8333333·1.2 + 3 = 4, half of COLON_W, so each dot sits in the middle
                        // of the bulb, at y+13 and y+21. Dots get only two passes and no core.
                        float[][] paths = { arc(0.8333333f, (13 + dot * 8 - OFF_Y) / CELL, 0.7f,0.7f, 0,360) };
                        stroke(b, pose, paths, xs[i], y, 3.4f, alpha(p.far(), 0.20f * k));
                        stroke(b, pose, paths, xs[i], y, 1.6f, alpha(p.glow(), 0.70f * k));
                    }
                    continue;
                }
                // Any other character still gets glass and the faint shapes, but no lit glyph.
                if (c < '0' || c > '9') continue;
                float[][] paths = DIGITS[c - '0'];
                // Each pass is narrower and more opaque than the one before, and with additive
                // blending the overlapping passes add up to a bright centre.
                stroke(b, pose, paths, xs[i], y, 4.6f, alpha(p.far(), 0.13f * k));
                stroke(b, pose, paths, xs[i], y, 2.3f, alpha(p.glow(), 0.42f * k));
                stroke(b, pose, paths, xs[i], y, 0.95f, alpha(p.core(), 0.95f * k));
            }
        });

        // Over the lit segments: a dot mesh, a shadow strip and a highlight.
        for (int i = 0; i < n; i++) {
            if (text.charAt(i) == ':') continue;
            int tx = xs[i];
            for (int by = y + 6; by < y + TUBE_H - 7; by += 2) {
                // Rows run every 2 pixels from y+6 to y+26. The start column moves by (by/2 & 1),
                // so the dots stagger: for y = 0, by = 6 starts at tx+4 and by = 8 starts at tx+3.
                for (int bx = tx + 3 + (by / 2 & 1); bx < tx + TUBE_W - 3; bx += 2) {
                    g.m_280509_(bx, by, bx + 1, by + 1, 0x26000000);
                }
            }
            g.m_280509_(tx + 3, y + 5, tx + 4, y + TUBE_H - 9, 0x2CFFFFFF);
            g.m_280509_(tx + 5, y + 2, tx + 7, y + 3, 0x40FFFFFF);
        }
    }

    /** The plinth the tubes stand on. */
    public static void plinth(GuiGraphics g, int x, int y, int width) {
        // Width is normally width(text). The plinth overhangs the tubes by 4 pixels on each side
        // and covers y+30 to y+37, over the lower part of each tube base.
        g.m_280509_(x - 4, y + TUBE_H - 4, x + width + 4, y + TUBE_H + 3, 0xFF140E0A);
        g.m_280509_(x - 4, y + TUBE_H - 4, x + width + 4, y + TUBE_H - 3, 0xFF3A2A1C);
        g.m_280509_(x - 4, y + TUBE_H + 2, x + width + 4, y + TUBE_H + 3, 0xFF0A0706);
        g.m_280509_(x - 2, y + TUBE_H, x + width + 2, y + TUBE_H + 1, 0x60C9A227);
    }

    // --- glass -----------------------------------------------------------------

    private static void glass(GuiGraphics g, int x, int y) {
        int h = TUBE_H;
        // Rounded top, then the body.
        int body = 0xA8101418;
        // The top rows are inset by 5, 3 and 2 pixels before the full body, which is inset by 1,
        // and this steps the top into a rounded shape.
        g.m_280509_(x + 5, y, x + TUBE_W - 5, y + 1, body);
        g.m_280509_(x + 3, y + 1, x + TUBE_W - 3, y + 2, body);
        g.m_280509_(x + 2, y + 2, x + TUBE_W - 2, y + 3, body);
        g.m_280509_(x + 1, y + 3, x + TUBE_W - 1, y + h - 5, body);

        // Faint sheen fading down the glass.
        g.m_280024_(x + 2, y + 3, x + TUBE_W - 2, y + h - 6, 0x14C8D8E0, 0x06000000);
        // Edge highlights.
        g.m_280509_(x + 1, y + 3, x + 2, y + h - 5, 0x50B4C4CC);
        g.m_280509_(x + TUBE_W - 2, y + 3, x + TUBE_W - 1, y + h - 5, 0x30B4C4CC);
        g.m_280509_(x + 3, y + 1, x + TUBE_W - 3, y + 2, 0x30B4C4CC);

        // Base and the two pins going down.
        g.m_280509_(x + 1, y + h - 5, x + TUBE_W - 1, y + h - 1, 0xFF0B0B0D);
        g.m_280509_(x + 1, y + h - 5, x + TUBE_W - 1, y + h - 4, 0xFF2C2A2E);
        // The pins reach y+TUBE_H+1, below the tube's nominal height.
        g.m_280509_(x + 5, y + h - 1, x + 6, y + h + 1, 0xFF9A8A6A);
        g.m_280509_(x + TUBE_W - 6, y + h - 1, x + TUBE_W - 5, y + h + 1, 0xFF9A8A6A);
    }

    /** The colon's small glass bulb. */
    private static void bulb(GuiGraphics g, int x, int y) {
        // The bulb covers y+8 to y+25 with a narrower cap row at y+7, which holds both colon dots.
        g.m_280509_(x + 1, y + TUBE_H / 2 - 9, x + COLON_W - 1, y + TUBE_H - 9, 0x90101418);
        g.m_280509_(x + 2, y + TUBE_H / 2 - 10, x + COLON_W - 2, y + TUBE_H / 2 - 9, 0x90101418);
        g.m_280509_(x + 1, y + TUBE_H / 2 - 9, x + 2, y + TUBE_H - 9, 0x40B4C4CC);
    }

    // --- plumbing --------------------------------------------------------------

    private interface Body { void accept(BufferBuilder b); }

    /**
     * Turns on blending and chooses additive or default blending. It then starts a quad buffer,
     * lets body write vertices, and uploads them. Default blending is restored afterwards so later
     * drawing is not additive, but blending stays enabled.
     */
    private static void batch(boolean additive, Body body) {
        RenderSystem.enableBlend();
        if (additive) RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        else RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        body.accept(b);
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.defaultBlendFunc();
    }

    private static void stroke(BufferBuilder b, Matrix4f pose, float[][] paths, float cx, float cy, float w, int color) {
        int a = color >>> 24, r = color >> 16 & 0xff, gr = color >> 8 & 0xff, bl = color & 0xff;
        // A zero alpha, for example from alpha() at a very low strength, skips the whole stroke.
        if (a == 0) return;
        float hw = w / 2f;
        for (float[] p : paths) {
            // Walks consecutive point pairs, so a path of m points gives m − 1 segments, and a
            // single point gives none.
            for (int k = 0; k + 3 < p.length; k += 2) {
                float x0 = cx + OFF_X + p[k] * CELL, y0 = cy + OFF_Y + p[k + 1] * CELL;
                float x1 = cx + OFF_X + p[k + 2] * CELL, y1 = cy + OFF_Y + p[k + 3] * CELL;
                float dx = x1 - x0, dy = y1 - y0, len = Mth.m_14116_(dx * dx + dy * dy);
                // Skips zero-length segments, such as where joined pieces share an end point, so
                // the division by len below never uses 0.
                if (len < 1e-4f) continue;
                // (nx, ny) is the half-width normal. (ex, ey) stretches each end by 0.6 of the
                // half width so that neighbouring segments overlap at joints; for w = 2.3 that is
                // 1.15 across and 0.69 along.
                float nx = -dy / len * hw, ny = dx / len * hw;
                float ex = dx / len * hw * 0.6f, ey = dy / len * hw * 0.6f;
                // The four corners are written in order around the quad.
                b.m_252986_(pose, x0 - ex + nx, y0 - ey + ny, 0f).m_6122_(r, gr, bl, a).m_5752_();
                b.m_252986_(pose, x1 + ex + nx, y1 + ey + ny, 0f).m_6122_(r, gr, bl, a).m_5752_();
                b.m_252986_(pose, x1 + ex - nx, y1 + ey - ny, 0f).m_6122_(r, gr, bl, a).m_5752_();
                b.m_252986_(pose, x0 - ex - nx, y0 - ey - ny, 0f).m_6122_(r, gr, bl, a).m_5752_();
            }
        }
    }

    private static int alpha(int argb, float a) {
        // Strength 0.42 gives (int)107.1 = 107, which is clamped to 0–255 and replaces the
        // colour's own alpha.
        return Mth.m_14045_((int) (a * 255f), 0, 255) << 24 | (argb & 0x00FFFFFF);
    }

    private static float[] arc(float cx, float cy, float rx, float ry, float fromDeg, float toDeg) {
        // Takes one step per 12 degrees, with at least 6 steps: a full 360 gives 30 steps (31
        // points), and 195→380 gives 15. A closed ellipse ends on its first point.
        int steps = Math.max(6, (int) (Math.abs(toDeg - fromDeg) / 12f));
        float[] p = new float[(steps + 1) * 2];
        for (int i = 0; i <= steps; i++) {
            double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * i / steps);
            p[i * 2] = cx + (float) Math.cos(a) * rx;
            p[i * 2 + 1] = cy + (float) Math.sin(a) * ry;
        }
        return p;
    }

    private static float[] line(float x0, float y0, float x1, float y1) { return new float[] { x0, y0, x1, y1 }; }

    private static float[] bezier(float x0, float y0, float cx, float cy, float x1, float y1) {
        // A quadratic curve sampled at a fixed 15 points, through the control point (cx, cy) as
        // weight.
        int steps = 14;
        float[] p = new float[(steps + 1) * 2];
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps, u = 1f - t;
            p[i * 2] = u * u * x0 + 2 * u * t * cx + t * t * x1;
            p[i * 2 + 1] = u * u * y0 + 2 * u * t * cy + t * t * y1;
        }
        return p;
    }

    /**
     * Concatenates the pieces' coordinates in order, so the last point of each piece connects to
     * the first point of the next.
     */
    private static float[] join(float[]... parts) {
        List<Float> all = new ArrayList<>();
        for (float[] part : parts) for (float v : part) all.add(v);
        float[] out = new float[all.size()];
        for (int i = 0; i < out.length; i++) out[i] = all.get(i);
        return out;
    }
}
