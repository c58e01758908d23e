/*
 * Draws flat-coloured 2D shapes (thick segments, arcs, ring sectors and discs) on a GUI by writing
 * quads into one shared vertex buffer. draw sets up blending, culling and the position-colour
 * shader, then hands a Batch to the caller's body. Once body returns, draw uploads every queued
 * quad in a single call. Every shape helper ends in quad, which applies the pose captured from the
 * GUI's transform stack.
 */
package com.seltevan.mod.client.ui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class GuiLines {

    private GuiLines() {
    }

    /**
     * Usable only inside draw's body, because the buffer is ended as soon as body returns. The
     * pose is taken once at the start of draw, so transform changes made inside body do not reach
     * it.
     */
    public static final class Batch {
        final BufferBuilder buffer;
        final Matrix4f pose;

        Batch(BufferBuilder buffer, Matrix4f pose) {
            this.buffer = buffer;
            this.pose = pose;
        }

        /**
         * Draws the segment as one quad w wide. Its sides are offset by a half-width normal, and
         * each end is lengthened by a quarter of w so that chained segments overlap at their
         * joints. Example: (0,0) to (10,0) with w 2 gives hw 1, normal (0,1) and end extension
         * 0.5, so the corners are (-0.5,1), (10.5,1), (10.5,-1) and (-0.5,-1).
         */
        public Batch line(float x0, float y0, float x1, float y1, float w, int argb) {
            float dx = x1 - x0;
            float dy = y1 - y0;
            float len = Mth.m_14116_(dx * dx + dy * dy);
            // Returns early in two cases: a near-zero length, because normalising would divide by
            // almost nothing, and alpha 0, because nothing would show.
            if (len < 1.0E-4F || argb >>> 24 == 0) {
                return this;
            }
            float hw = w / 2;
            float nx = -dy / len * hw;
            float ny = dx / len * hw;
            float ex = dx / len * hw * 0.5F;
            float ey = dy / len * hw * 0.5F;
            quad(x0 - ex + nx, y0 - ey + ny, x1 + ex + nx, y1 + ey + ny,
                    x1 + ex - nx, y1 + ey - ny, x0 - ex - nx, y0 - ey - ny, argb);
            return this;
        }

        /**
         * Approximates the arc with chained line segments about 6 degrees apart, never fewer than
         * 4. A 90-degree arc gets 15 segments and a 10-degree arc gets 4. Angles run from fromDeg
         * to toDeg, with cos giving x and sin giving y.
         */
        public Batch arc(float cx, float cy, float r, float fromDeg, float toDeg, float w, int argb) {
            int steps = Math.max(4, (int) (Math.abs(toDeg - fromDeg) / 6.0F));
            float px = 0, py = 0;
            for (int i = 0; i <= steps; i++) {
                double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * i / steps);
                float x = cx + (float) Math.cos(a) * r;
                float y = cy + (float) Math.sin(a) * r;
                // The first point only seeds px and py; a segment is drawn from the second point
                // on.
                if (i > 0) {
                    line(px, py, x, y, w, argb);
                }
                px = x;
                py = y;
            }
            return this;
        }

        /**
         * Fills a ring sector between radii r0 and r1 with one quad per step of about 5 degrees,
         * at least 2. Each quad runs from inner to outer at angle a0, then from outer to inner at
         * angle a1.
         */
        public Batch wedge(float cx, float cy, float r0, float r1,
                           float fromDeg, float toDeg, int argb) {
            int steps = Math.max(2, (int) (Math.abs(toDeg - fromDeg) / 5.0F));
            for (int i = 0; i < steps; i++) {
                double a0 = Math.toRadians(fromDeg + (toDeg - fromDeg) * i / steps);
                double a1 = Math.toRadians(fromDeg + (toDeg - fromDeg) * (i + 1) / steps);
                float c0x = (float) Math.cos(a0), s0x = (float) Math.sin(a0);
                float c1x = (float) Math.cos(a1), s1x = (float) Math.sin(a1);
                quad(cx + c0x * r0, cy + s0x * r0, cx + c0x * r1, cy + s0x * r1,
                        cx + c1x * r1, cy + s1x * r1, cx + c1x * r0, cy + s1x * r0, argb);
            }
            return this;
        }

        /**
         * With r0 at 0, both inner corners sit at the centre, so each quad collapses to a
         * triangle. A full 360 degrees gives 72 slices.
         */
        public Batch disc(float cx, float cy, float r, int argb) {
            return wedge(cx, cy, 0, r, 0, 360, argb);
        }

        private void quad(float x0, float y0, float x1, float y1,
                          float x2, float y2, float x3, float y3, int argb) {
            // The unsigned shift keeps alpha in 0-255 even when the top bit of argb is set.
            int a = argb >>> 24, r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
            buffer.m_252986_(pose, x0, y0, 0).m_6122_(r, g, b, a).m_5752_();
            buffer.m_252986_(pose, x1, y1, 0).m_6122_(r, g, b, a).m_5752_();
            buffer.m_252986_(pose, x2, y2, 0).m_6122_(r, g, b, a).m_5752_();
            buffer.m_252986_(pose, x3, y3, 0).m_6122_(r, g, b, a).m_5752_();
        }
    }

    /**
     * The steps run in a fixed order: blending, cull, shader, begin buffer, body, upload, then
     * restore. Additive mode adds the source, scaled by its alpha, onto what is already drawn, so
     * overlapping shapes brighten. Otherwise the default alpha blending is used.
     */
    public static void draw(GuiGraphics g, boolean additive, Consumer<Batch> body) {
        g.m_280262_();
        RenderSystem.enableBlend();
        if (additive) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // Culling is turned off because a quad's winding flips with the direction of a line or
        // arc, and culling would hide one winding. It is turned back on after the upload.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Quads mode needs vertices in groups of four, and every helper writes exactly four
        // through quad.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        body.accept(new Batch(buffer, g.m_280168_().m_85850_().m_252922_()));
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
    }
}
