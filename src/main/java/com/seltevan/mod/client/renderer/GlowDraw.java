package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/* Quad-drawing helpers for the glow effects.

   Every vertex is written full bright with alpha 1, so a quad's brightness is
   carried by its colour alone. Quads whose colour is (near) black, or whose size is
   (near) zero, are skipped. */
final class GlowDraw {
    private GlowDraw() {}

    static final Vec3 UP = new Vec3(0, 1, 0);
    /** A ready-made plane basis for level planes: x and z as the axes, up as the
        normal. Shared, and never mutated — callers read them. */
    static final Vec3[] LEVEL = {new Vec3(1, 0, 0), new Vec3(0, 0, 1), UP};

    /** Two unit axes spanning the plane with normal n, followed by the unit normal. */
    static Vec3[] plane(Vec3 n) {
        // Unit normal; a zero vector has no direction, so callers pass a non-zero n.
        Vec3 nn = n.m_82541_();
        // Crossing with up fails when the normal is nearly vertical, so the x axis serves as the
        // helper there instead.
        Vec3 hint = Math.abs(nn.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : UP;
        // a is perpendicular to the normal; b then completes a right-handed basis (a, b, n), all
        // three unit length.
        Vec3 a = hint.m_82537_(nn).m_82541_();
        Vec3 b = nn.m_82537_(a).m_82541_();
        return new Vec3[] {a, b, nn};
    }

    /** Rotate v about the unit axis k (Rodrigues). */
    static Vec3 turn(Vec3 v, Vec3 k, float angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        // Rodrigues: v·cos + (k×v)·sin + k(k·v)(1−cos). k must be unit length, or the result is
        // scaled and skewed.
        return v.m_82490_(c).m_82549_(k.m_82537_(v).m_82490_(s)).m_82549_(k.m_82490_(k.m_82526_(v) * (1 - c)));
    }

    /** The point on the circle of radius r at angle `a` within plane[0]/plane[1]. */
    static Vec3 on(Vec3 at, Vec3[] plane, double r, double a) {
        return at
                .m_82549_(plane[0].m_82490_(r * Math.cos(a)))
                .m_82549_(plane[1].m_82490_(r * Math.sin(a)));
    }

    /** A square of half-size `half` centred on `at` in the given plane, turned by
        `spin` about the plane's normal. */
    static void disc(VertexConsumer sheet, Matrix4f pose, Vec3 at, Vec3[] plane,
            float spin, float half, float[] rgb) {
        if (half <= 0.001F || dark(rgb)) return;
        // Spin is folded into the half-extents, so u and v are the plane axes rotated by spin and
        // scaled by half.
        double cs = Math.cos(spin) * half;
        double sn = Math.sin(spin) * half;
        Vec3 u = plane[0].m_82490_(cs).m_82549_(plane[1].m_82490_(sn));
        Vec3 v = plane[0].m_82490_(-sn).m_82549_(plane[1].m_82490_(cs));
        // Corners go round in order (−u−v, +u−v, +u+v, −u+v), with texture v = 1 on the −v edge.
        vertex(sheet, pose, at.m_82546_(u).m_82546_(v), 0, 1, rgb);
        vertex(sheet, pose, at.m_82549_(u).m_82546_(v), 1, 1, rgb);
        vertex(sheet, pose, at.m_82549_(u).m_82549_(v), 1, 0, rgb);
        vertex(sheet, pose, at.m_82546_(u).m_82549_(v), 0, 0, rgb);
    }

    /** A camera-facing quad of half-size `half` at {@code center}, rolled by `roll`,
        using the whole texture. */
    static void sprite(VertexConsumer sheet, Matrix4f pose, Quaternionf cam, Vec3 center,
            float half, float roll, float[] rgb) {
        sprite(sheet, pose, cam, center, half, roll, 0, 0, 1, 1, rgb);
    }

    /** {@link #sprite} drawing only the given window (u0, v0)..(u1, v1) of the texture. */
    static void sprite(VertexConsumer sheet, Matrix4f pose, Quaternionf cam, Vec3 center,
            float half, float roll, float u0, float v0, float u1, float v1, float[] rgb) {
        if (half <= 0.001F || dark(rgb)) return;
        float cs = Mth.m_14089_(roll) * half;
        float sn = Mth.m_14031_(roll) * half;
        float[][] corner = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        // v1 on the bottom corners, v0 on the top ones.
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        for (int i = 0; i < 4; i++) {
            // The corner is rolled in the screen plane first and only then turned by the camera
            // quaternion, so roll stays about the view axis.
            Vector3f turned = new Vector3f(corner[i][0] * cs - corner[i][1] * sn,
                    corner[i][0] * sn + corner[i][1] * cs, 0);
            turned.rotate(cam);
            vertex(sheet, pose, center.m_82520_(turned.x(), turned.y(), turned.z()),
                    uv[i][0], uv[i][1], rgb);
        }
    }

    /** A ribbon from a to b, with half-width wa and brightness ka at a, and wb and kb at b. */
    static void ribbon(VertexConsumer sheet, Matrix4f pose, Vec3 a, Vec3 b,
            float wa, float wb, float ka, float kb, float[] rgb) {
        Vec3 along = b.m_82546_(a);
        if (along.m_82556_() < 1.0E-6 || (ka <= 0.003F && kb <= 0.003F)) return;
        // Width runs across both the segment and the direction to its midpoint.
        Vec3 s = along.m_82537_(a.m_82549_(b).m_82490_(0.5)).m_82541_();
        // Degenerate when the segment lines up with its own midpoint direction.
        if (!Double.isFinite(s.f_82479_)) return;
        // Texture v stays at 0.5 along the whole ribbon, so only the middle row of the texture is
        // sampled across u.
        vertex(sheet, pose, a.m_82546_(s.m_82490_(wa)), 0, 0.5F, scale(rgb, ka));
        vertex(sheet, pose, b.m_82546_(s.m_82490_(wb)), 0, 0.5F, scale(rgb, kb));
        vertex(sheet, pose, b.m_82549_(s.m_82490_(wb)), 1, 0.5F, scale(rgb, kb));
        vertex(sheet, pose, a.m_82549_(s.m_82490_(wa)), 1, 0.5F, scale(rgb, ka));
    }

    /** A textured strip of half-width w between two centre points.
        {@code u} runs across the width of the texture, {@code v} along the strip's
        own length. */
    static void strip(VertexConsumer sheet, Matrix4f m, Vec3 from, Vec3 to, float w, float[] rgb) {
        Vec3 along = to.m_82546_(from);
        // A strip is skipped for a near-zero length or a near-black colour; its brightness comes
        // only from rgb.
        if (along.m_82556_() < 1.0E-6 || dark(rgb)) return;
        Vec3 s = along.m_82537_(from.m_82549_(to).m_82490_(0.5)).m_82541_();
        if (!Double.isFinite(s.f_82479_)) return;
        vertex(sheet, m, from.m_82546_(s.m_82490_(w)), 0, 0, rgb);
        vertex(sheet, m, to.m_82546_(s.m_82490_(w)), 0, 1, rgb);
        vertex(sheet, m, to.m_82549_(s.m_82490_(w)), 1, 1, rgb);
        vertex(sheet, m, from.m_82549_(s.m_82490_(w)), 1, 0, rgb);
    }

    /** A 16-sided tube standing on `at`, with v running from 1 at the bottom to 0 at
        the top. The top is left open. */
    static void column(VertexConsumer sheet, Matrix4f pose, Vec3 at,
            float rad, float height, float[] rgb) {
        if (height <= 0.01F || dark(rgb)) return;
        int panels = 16;
        for (int i = 0; i < panels; i++) {
            // Angles go through float pi, so the last panel's a1 lands within float error of 2π
            // and the seam closes.
            double a0 = (float) Math.PI * 2 * i / panels;
            double a1 = (float) Math.PI * 2 * (i + 1) / panels;
            Vec3 p0 = at.m_82520_(Math.cos(a0) * rad, 0, Math.sin(a0) * rad);
            Vec3 p1 = at.m_82520_(Math.cos(a1) * rad, 0, Math.sin(a1) * rad);
            vertex(sheet, pose, p0, 0, 1, rgb);
            vertex(sheet, pose, p1, 1, 1, rgb);
            vertex(sheet, pose, p1.m_82520_(0, height, 0), 1, 0, rgb);
            vertex(sheet, pose, p0.m_82520_(0, height, 0), 0, 0, rgb);
        }
    }

    /** The colour with every channel multiplied by `value`. */
    static float[] scale(float[] c, float value) {
        return new float[] {c[0] * value, c[1] * value, c[2] * value};
    }

    /** The colour pulled toward white (every channel lifted onto a 0.55 floor), then
        scaled by {@code level}. */
    static float[] hot(float[] c, float level) {
        // Example: a black channel with level 1 gives 0.55, and a full channel gives 1.0.
        return new float[] {(0.55F + 0.45F * c[0]) * level, (0.55F + 0.45F * c[1]) * level,
                (0.55F + 0.45F * c[2]) * level};
    }

    static float[] mix(float[] x, float[] y, float t) {
        return new float[] {
                Mth.m_14179_(t, x[0], y[0]), Mth.m_14179_(t, x[1], y[1]), Mth.m_14179_(t, x[2], y[2])};
    }

    private static boolean dark(float[] rgb) {
        return rgb[0] <= 0.003F && rgb[1] <= 0.003F && rgb[2] <= 0.003F;
    }

    static float smooth(float x) {
        x = Mth.m_14036_(x, 0, 1);
        // Smoothstep on the clamped input: 0 at 0, 1 at 1, with flat slopes at both ends.
        return x * x * (3 - 2 * x);
    }

    static float grow(float t, float a, float b) {
        // Rises from 0 at t = a to 1 at t = b; a equal to b divides by zero.
        return smooth((t - a) / (b - a));
    }

    static float fade(float t, float a, float b) {
        // The mirror of grow: 1 at t = a falling to 0 at t = b.
        return 1 - grow(t, a, b);
    }

    /** Cubic ease-out: opens fast and eases to rest. */
    static float easeOut(float x) {
        float y = 1 - Mth.m_14036_(x, 0, 1);
        return 1 - y * y * y;
    }

    /** A deterministic integer hash of (seed, slot, salt). Integer-only, so the same
        inputs always give the same value. */
    static int hash(int seed, int slot, int salt) {
        // Int multiplication wraps, so overflow is part of the mixing and is the same on every
        // run.
        int h = seed * 0x9E3779B1 + slot * 0x85EBCA6B + salt * 0xC2B2AE35;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return h;
    }

    /** From a {@link #hash hashed} int, a value in [0, 1) taken from its top 24 bits. */
    static float unit(int h) {
        // 2^24 = 16,777,216; the top 24 bits fit a float exactly, so the result stays below 1.
        return (h >>> 8) / 16_777_216.0F;
    }

    static void vertex(VertexConsumer sheet, Matrix4f pose, Vec3 p, float u, float v,
            float[] rgb) {
        // Channels are clamped to 0..1; alpha is always 1.
        sheet.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(
                        Mth.m_14036_(rgb[0], 0, 1),
                        Mth.m_14036_(rgb[1], 0, 1),
                        Mth.m_14036_(rgb[2], 0, 1), 1)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                // Full bright on every vertex.
                .m_85969_(15728880)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }
}
