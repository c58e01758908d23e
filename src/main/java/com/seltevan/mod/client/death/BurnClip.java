/*
 * Clips model geometry against a height line in world space, so that only what lies below it is
 * drawn, and tints a band just under the line. m_6299_ wraps QUADS consumers in Clip, which
 * gathers four vertices at a time and gives each its height over a sine-wavered line through
 * above. It then cuts the quad with side into a dropped part, an ember band, a char band and an
 * untouched rest, all written through put. Every cut along the line is stored in front. worldFront
 * and drawFront read that list, so they only see edges from geometry already sent through this
 * source.
 */
package com.seltevan.mod.client.death;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Wraps a buffer source and clips the quads drawn through it against a wavering burn line.
 * Quads wholly above the line are dropped, quads wholly below the band pass through untouched,
 * and the rest are cut and tinted; the cut edges are recorded as the burning front.
 *
 * Only buffers in QUADS mode are wrapped.
 */
final class BurnClip implements MultiBufferSource {

    // What a vertex has actually been given since its `addVertex`
    private static final int COLOR = 1;
    /**
     * Each flag is its own bit, so Vertex.mask can hold any mix and put forwards just the
     * attributes a vertex was given.
     */
    private static final int UV = 2;
    private static final int OVERLAY = 4;
    private static final int LIGHT = 8;
    private static final int NORMAL = 16;

    // Tints for the burning band: ember at the line, char further down, then back to the texture.
    // CHAR_AT is the fraction of the band where the ember turns to char.
    private static final float[] EMBER = {1.0F, 0.58F, 0.26F};
    private static final float[] CHAR = {0.16F, 0.12F, 0.11F};
    private static final float CHAR_AT = 0.4F;

    private final MultiBufferSource inner;
    /**
     * Inverse of the view matrix; with cam added, it takes the positions the consumers receive to
     * world positions.
     */
    private final Matrix4f toWorld;
    private final Vec3 cam;
    /**
     * Burn height in world units, before the waver is added.
     */
    private final double line;
    /**
     * Depth below the line over which quads are tinted; the char tint starts at CHAR_AT of this
     * depth.
     */
    private final float band;
    private final float time;
    private final float wobble;
    /**
     * Each entry is one cut edge as six floats: two points in the space the vertices arrived in.
     */
    private final List<float[]> front = new ArrayList<>();

    BurnClip(MultiBufferSource inner, Matrix4f view, Vec3 cam, double line, float band, float wobble, float time) {
        this.inner = inner;
        // Copies the matrix before inverting, so the caller's view matrix is left unchanged.
        this.toWorld = new Matrix4f(view).invert();
        this.cam = cam;
        this.line = line;
        this.band = band;
        this.wobble = wobble;
        this.time = time;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        VertexConsumer out = this.inner.m_6299_(type);
        // Other modes pass straight through, because Clip treats every four vertices as one quad.
        return type.m_173186_() == VertexFormat.Mode.QUADS ? new Clip(out) : out;
    }

    /**
     * Each burning edge as two world points.
     */
    List<Vec3[]> worldFront() {
        List<Vec3[]> out = new ArrayList<>(this.front.size());
        Vector3f p = new Vector3f();
        for (float[] s : this.front) {
            // Uses the same conversion as above: the inverse view matrix, then the camera position
            // added.
            this.toWorld.transformPosition(s[0], s[1], s[2], p);
            Vec3 a = new Vec3(p.x + this.cam.f_82479_, p.y + this.cam.f_82480_, p.z + this.cam.f_82481_);
            this.toWorld.transformPosition(s[3], s[4], s[5], p);
            out.add(new Vec3[]{a, new Vec3(p.x + this.cam.f_82479_, p.y + this.cam.f_82480_, p.z + this.cam.f_82481_)});
        }
        return out;
    }

    /**
     * Draws the recorded burning edges into {@code buffers} as glowing strips, faded by {@code fade}.
     */
    void drawFront(MultiBufferSource buffers, float fade) {
        // Nothing is drawn when no edges were recorded or when fade is at or under 0.01.
        if (this.front.isEmpty() || fade <= 0.01F) {
            return;
        }
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        // Flicker from two slow sine waves
        float flicker = 0.8F + 0.2F * Mth.m_14031_(this.time * 1.9F) * Mth.m_14031_(this.time * 0.7F + 1.3F);
        // flicker stays between 0.6 and 1.0. Each edge gets a wide faint strip (half-width 0.05,
        // alpha up to 70) under a narrow bright one (0.016, alpha up to 230).
        for (float[] s : this.front) {
            strip(vc, s, 0.05F, 255, 70, 20, (int) (70.0F * fade * flicker));
            strip(vc, s, 0.016F, 255, 176, 96, (int) (230.0F * fade * flicker));
        }
    }

    private static void strip(VertexConsumer vc, float[] s, float w, int r, int g, int b, int a) {
        // An alpha of 0 or 1 is skipped, which drops strips faded almost to nothing.
        if (a <= 1) {
            return;
        }
        // Widen across the edge, perpendicular to the view direction, so the strip faces the camera
        float dx = s[3] - s[0];
        float dy = s[4] - s[1];
        float dz = s[5] - s[2];
        float mx = (s[0] + s[3]) * 0.5F;
        float my = (s[1] + s[4]) * 0.5F;
        float mz = (s[2] + s[5]) * 0.5F;
        // The side vector is the cross product of the edge with its midpoint, so it is
        // perpendicular to both.
        float sx = dy * mz - dz * my;
        float sy = dz * mx - dx * mz;
        float sz = dx * my - dy * mx;
        float l = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        // A near-zero cross product comes from a zero-length edge or one in line with its
        // midpoint. It leaves no width direction, so the strip is skipped.
        if (l < 1.0E-6F) {
            return;
        }
        // Scaled to length w, so the strip is 2w wide.
        sx *= w / l;
        sy *= w / l;
        sz *= w / l;
        // Extend the ends by half the width so neighbouring strips overlap
        float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        float ex = 0.0F;
        float ey = 0.0F;
        float ez = 0.0F;
        if (len > 1.0E-5F) {
            ex = dx / len * w * 0.5F;
            ey = dy / len * w * 0.5F;
            ez = dz / len * w * 0.5F;
        }
        // The corners go start minus side, start plus side, end plus side, end minus side: one
        // loop around the strip as a single quad.
        vc.m_5483_(s[0] - ex - sx, s[1] - ey - sy, s[2] - ez - sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_5483_(s[0] - ex + sx, s[1] - ey + sy, s[2] - ez + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_5483_(s[3] + ex + sx, s[4] + ey + sy, s[5] + ez + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_5483_(s[3] + ex - sx, s[4] + ey - sy, s[5] + ez - sz).m_6122_(r, g, b, a).m_5752_();
    }

    private float above(float vx, float vy, float vz, Vector3f scratch) {
        // World position of the vertex, and its height over the wavering burn line
        this.toWorld.transformPosition(vx, vy, vz, scratch);
        double wx = scratch.x + this.cam.f_82479_;
        double wz = scratch.z + this.cam.f_82481_;
        double waver = Math.sin(wx * 5.3 + this.time * 0.9) * 0.55
                + Math.sin(wz * 4.7 - this.time * 1.3) * 0.45
                + Math.sin((wx + wz) * 9.1 + this.time * 2.3) * 0.25;
        return (float) (scratch.y + this.cam.f_82480_ - (this.line + waver * this.wobble));
    }

    private static final class Vertex {
        float x, y, z;
        float u, v;
        float nx, ny, nz;
        /** Height over the burn line, positive above it. */
        float h;
        int r = 255, g = 255, b = 255, a = 255;
        int ou, ov;
        int lu, lv;
        /** What has actually been given since the last {@code addVertex}. */
        int mask;

        /**
         * Position, texture, normal, height, colour and light are interpolated. The overlay pair
         * takes whichever end t is nearer, and the mask is the union, so no given attribute is
         * lost.
         */
        Vertex lerp(Vertex o, float t) {
            Vertex n = new Vertex();
            n.x = this.x + (o.x - this.x) * t;
            n.y = this.y + (o.y - this.y) * t;
            n.z = this.z + (o.z - this.z) * t;
            n.u = this.u + (o.u - this.u) * t;
            n.v = this.v + (o.v - this.v) * t;
            n.nx = this.nx + (o.nx - this.nx) * t;
            n.ny = this.ny + (o.ny - this.ny) * t;
            n.nz = this.nz + (o.nz - this.nz) * t;
            n.h = this.h + (o.h - this.h) * t;
            n.r = Math.round(this.r + (o.r - this.r) * t);
            n.g = Math.round(this.g + (o.g - this.g) * t);
            n.b = Math.round(this.b + (o.b - this.b) * t);
            n.a = Math.round(this.a + (o.a - this.a) * t);
            n.ou = t < 0.5F ? this.ou : o.ou;
            n.ov = t < 0.5F ? this.ov : o.ov;
            n.lu = Math.round(this.lu + (o.lu - this.lu) * t);
            n.lv = Math.round(this.lv + (o.lv - this.lv) * t);
            n.mask = this.mask | o.mask;
            return n;
        }
    }

    /**
     * Clips a closed polygon to one side of height at. With below true it keeps points with h at
     * or under at; otherwise it keeps those at or over it. Each crossing edge adds a cut point
     * with h set exactly to at, also collected in made when made is given.
     */
    private static List<Vertex> side(List<Vertex> in, float at, boolean below, List<Vertex> made) {
        List<Vertex> out = new ArrayList<>(in.size() + 2);
        int n = in.size();
        for (int i = 0; i < n; i++) {
            Vertex p = in.get(i);
            Vertex q = in.get((i + 1) % n);
            boolean pin = below ? p.h <= at : p.h >= at;
            boolean qin = below ? q.h <= at : q.h >= at;
            if (pin) {
                out.add(p);
            }
            if (pin != qin) {
                float d = q.h - p.h;
                // Example: p.h 0.3, q.h -0.2 and at 0 give t = (0 - 0.3) / -0.5 = 0.6. The 1e-7
                // guard avoids dividing by a near-zero difference and takes p's values.
                Vertex cut = p.lerp(q, Math.abs(d) < 1.0E-7F ? 0.0F : (at - p.h) / d);
                cut.h = at;
                out.add(cut);
                if (made != null) {
                    made.add(cut);
                }
            }
        }
        return out;
    }

    private final class Clip implements VertexConsumer {

        private final VertexConsumer out;
        /**
         * Holds the vertices of the quad being collected; count says how many are in.
         */
        private final Vertex[] quad = new Vertex[4];
        private final Vector3f scratch = new Vector3f();
        private int count;
        /**
         * The vertex being built between m_5483_ and m_5752_; attribute calls made while none is
         * started are ignored.
         */
        private Vertex cur;

        /**
         * While fixed is set, fr, fg, fb and fa replace every vertex's colour, and colours passed
         * to m_6122_ are ignored.
         */
        private boolean fixed;
        private int fr, fg, fb, fa;

        Clip(VertexConsumer out) {
            this.out = out;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // A fresh Vertex for each position, so attributes from one vertex never carry into the
            // next.
            this.cur = new Vertex();
            this.cur.x = (float) x;
            this.cur.y = (float) y;
            this.cur.z = (float) z;
            if (this.fixed) {
                this.cur.r = this.fr;
                this.cur.g = this.fg;
                this.cur.b = this.fb;
                this.cur.a = this.fa;
                this.cur.mask |= COLOR;
            }
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            if (this.cur != null && !this.fixed) {
                this.cur.r = r;
                this.cur.g = g;
                this.cur.b = b;
                this.cur.a = a;
                this.cur.mask |= COLOR;
            }
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            if (this.cur != null) {
                this.cur.u = u;
                this.cur.v = v;
                this.cur.mask |= UV;
            }
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            if (this.cur != null) {
                this.cur.ou = u;
                this.cur.ov = v;
                this.cur.mask |= OVERLAY;
            }
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            if (this.cur != null) {
                this.cur.lu = u;
                this.cur.lv = v;
                this.cur.mask |= LIGHT;
            }
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            if (this.cur != null) {
                this.cur.nx = x;
                this.cur.ny = y;
                this.cur.nz = z;
                this.cur.mask |= NORMAL;
            }
            return this;
        }

        @Override
        public void m_5752_() {
            if (this.cur == null) {
                return;
            }
            // Height is measured once, on the incoming position, and then carried through every
            // clip and lerp.
            this.cur.h = above(this.cur.x, this.cur.y, this.cur.z, this.scratch);
            this.quad[this.count++] = this.cur;
            this.cur = null;
            if (this.count != 4) {
                return;
            }
            // Reset before any early return, so the next vertex starts a new quad.
            this.count = 0;

            float hi = Math.max(Math.max(this.quad[0].h, this.quad[1].h), Math.max(this.quad[2].h, this.quad[3].h));
            float lo = Math.min(Math.min(this.quad[0].h, this.quad[1].h), Math.min(this.quad[2].h, this.quad[3].h));
            // Wholly above the line: already burnt away, nothing is drawn
            if (lo > 0.0F) {
                return;
            }
            // Wholly at or below the band's depth: the quad is drawn as given, with no tint.
            if (hi <= -BurnClip.this.band) {
                for (Vertex v : this.quad) {
                    put(v, false);
                }
                return;
            }

            // Keep what lies below the line; the edge cut along the line joins the burning front
            List<Vertex> made = new ArrayList<>(2);
            List<Vertex> kept = side(List.of(this.quad), 0.0F, true, made);
            // Only exactly two cut points record a front edge; any other count records none.
            if (made.size() == 2) {
                Vertex a = made.get(0);
                Vertex b = made.get(1);
                BurnClip.this.front.add(new float[]{a.x, a.y, a.z, b.x, b.y, b.z});
            }

            // Split the rest into the ember band, the char band and the untouched part below the band
            float charAt = -BurnClip.this.band * CHAR_AT;
            List<Vertex> edge = side(kept, charAt, false, null);
            List<Vertex> rest = side(kept, charAt, true, null);
            List<Vertex> charred = side(rest, -BurnClip.this.band, false, null);
            List<Vertex> whole = side(rest, -BurnClip.this.band, true, null);

            emit(edge, true);
            emit(charred, true);
            emit(whole, false);
        }

        /**
         * Sets a colour that applies to every later vertex until m_141991_ is called; m_5483_
         * copies it in and marks COLOR.
         */
        public void m_7404_(int r, int g, int b, int a) {
            this.fixed = true;
            this.fr = r;
            this.fg = g;
            this.fb = b;
            this.fa = a;
        }

        public void m_141991_() {
            this.fixed = false;
        }

        private void emit(List<Vertex> poly, boolean burning) {
            int n = poly.size();
            if (n < 3) {
                return;
            }
            // Fan the polygon into quads; a leftover triangle repeats its last vertex
            for (int i = 1; i + 1 < n; i += 2) {
                put(poly.get(0), burning);
                put(poly.get(i), burning);
                put(poly.get(i + 1), burning);
                put(poly.get(Math.min(i + 2, n - 1)), burning);
            }
        }

        private void put(Vertex v, boolean burning) {
            int r = v.r;
            int g = v.g;
            int b = v.b;
            int lu = v.lu;
            if (burning) {
                // k is the depth into the band as a fraction: 0 at the line and 1 at the band's
                // depth. Example: h -0.1 with band 0.5 gives k 0.2, which is under CHAR_AT, so t =
                // 0.5 between EMBER and CHAR.
                float k = Mth.m_14036_(-v.h / BurnClip.this.band, 0.0F, 1.0F);
                float[] tint = new float[3];
                if (k < CHAR_AT) {
                    float t = k / CHAR_AT;
                    for (int c = 0; c < 3; c++) {
                        tint[c] = Mth.m_14179_(t, EMBER[c], CHAR[c]);
                    }
                    // Embers glow at full block light, fading back to the vertex's own light as they char
                    lu = Math.round(Mth.m_14179_(t, 240.0F, v.lu));
                } else {
                    // Past CHAR_AT, t runs from 0 to 1 between CHAR and 1.0; for example, k 0.7
                    // gives t 0.5.
                    float t = (k - CHAR_AT) / (1.0F - CHAR_AT);
                    for (int c = 0; c < 3; c++) {
                        tint[c] = Mth.m_14179_(t, CHAR[c], 1.0F);
                    }
                }
                // The tint scales the vertex's own or fixed colour; alpha is never changed.
                r = Math.round(r * tint[0]);
                g = Math.round(g * tint[1]);
                b = Math.round(b * tint[2]);
            }
            this.out.m_5483_(v.x, v.y, v.z);
            // Only the attributes flagged in the mask are forwarded, so the wrapped consumer
            // receives the same kinds of calls that were made on this one.
            if ((v.mask & COLOR) != 0) {
                this.out.m_6122_(r, g, b, v.a);
            }
            if ((v.mask & UV) != 0) {
                this.out.m_7421_(v.u, v.v);
            }
            if ((v.mask & OVERLAY) != 0) {
                this.out.m_7122_(v.ou, v.ov);
            }
            if ((v.mask & LIGHT) != 0) {
                // The ember glow changes only the first value of the light pair; lv passes through
                // as given.
                this.out.m_7120_(lu, v.lv);
            }
            if ((v.mask & NORMAL) != 0) {
                this.out.m_5601_(v.nx, v.ny, v.nz);
            }
            this.out.m_5752_();
        }
    }
}
