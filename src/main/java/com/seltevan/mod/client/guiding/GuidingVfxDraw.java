/*
 * Draws the guiding visual effects as full-bright textured quads whose positions are stored
 * relative to the camera. begin records the pose matrix, camera position and camera basis in
 * static fields. The shape helpers (billboard, flat, upright, beam, wall, disc) turn world-space
 * parameters into corner positions, and quad and vertex write those corners into one lazily built
 * BufferSource. end then flushes everything that was buffered. Each effect must therefore call
 * begin, then its shapes, then end, because every shape reads the state that begin left behind.
 */
package com.seltevan.mod.client.guiding;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.renderer.GuidingGlowRenderType;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Never instantiated. All state is static and shared by every caller, so quads from one effect use
 * whatever camera and pose the latest begin stored.
 */
final class GuidingVfxDraw {
    private GuidingVfxDraw() {
    }

    /**
     * Builds a location in the mod's guiding VFX texture folder, e.g. "ring" becomes
     * seltevan:textures/vfx/guiding/ring.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/vfx/guiding/" + name + ".png");
    }

    static final ResourceLocation STARBURST = tex("starburst");
    static final ResourceLocation RING = tex("ring");
    static final ResourceLocation FLARE = tex("flare");
    static final ResourceLocation GLINT = tex("glint");
    static final ResourceLocation SOFT = tex("soft");
    static final ResourceLocation SHOCKWAVE = tex("shockwave");
    static final ResourceLocation BEAM = tex("beam");
    static final ResourceLocation WAVE_WALL = tex("wave_wall");
    static final ResourceLocation SLASH = tex("slash");
    static final ResourceLocation SCORCH = tex("scorch");
    static final ResourceLocation TARGET = tex("target");
    static final ResourceLocation PRISM = tex("prism");
    static final ResourceLocation CRACKS = tex("cracks");
    static final ResourceLocation SHARDS = tex("shards");
    static final ResourceLocation INK_FALL = tex("ink_fall");
    static final ResourceLocation INK_SPLASH = tex("ink_splash");
    static final ResourceLocation INK_SHADOW = tex("ink_shadow");
    static final ResourceLocation GLITCH = tex("glitch");
    static final ResourceLocation GLITCH_LINE = tex("glitch_line");
    static final ResourceLocation INK_MIST = tex("ink_mist");
    static final ResourceLocation INK_SKY = tex("ink_sky");
    static final ResourceLocation INK_FLOOD = tex("ink_flood");
    static final ResourceLocation FLOOD_SHEEN = tex("flood_sheen");
    static final ResourceLocation VIGNETTE = tex("vignette");

    static final ResourceLocation HALO = new ResourceLocation("seltevan",
            "textures/entity/guiding_ones_creation_halo.png");
    static final float HALO_TEXTURE_RING = 0.8f;

    /**
     * Each helper pairs a texture with one GuidingGlowRenderType factory. The same texture under
     * two helpers, such as SOFT through groundLight and light, yields two separate render types in
     * the pool.
     */
    static RenderType inkGround(ResourceLocation t) {
        return GuidingGlowRenderType.GROUND.apply(t);
    }

    static RenderType flood(ResourceLocation t) {
        return GuidingGlowRenderType.FLOOD.apply(t);
    }

    static RenderType inkClear(ResourceLocation t) {
        return GuidingGlowRenderType.INK_CLEAR.apply(t);
    }

    static RenderType ink(ResourceLocation t) {
        return GuidingGlowRenderType.INK_SOFT.apply(t);
    }

    static RenderType groundLight(ResourceLocation t) {
        return GuidingGlowRenderType.GROUND_LIGHT.apply(t);
    }

    static RenderType light(ResourceLocation t) {
        return GuidingGlowRenderType.SOFT_LIGHT.apply(t);
    }

    /** One shared pool for every glow/clear type, flushed at each effect's end. */
    private static MultiBufferSource.BufferSource buffers;

    /**
     * Built on first use. Each listed type gets its own builder, so quads of many types can be
     * buffered together until end. A type that is not listed goes through the single fallback
     * builder. The linked map keeps insertion order, so flood, shadow, sky, ink, ground light and
     * then light types are iterated in that order.
     */
    private static MultiBufferSource.BufferSource buffers() {
        if (buffers == null) {
            Map<RenderType, BufferBuilder> fixed = new Object2ObjectLinkedOpenHashMap<>();
            fixed.put(flood(INK_FLOOD), new BufferBuilder(1024));
            fixed.put(inkGround(INK_SHADOW), new BufferBuilder(1024));
            fixed.put(inkClear(INK_SKY), new BufferBuilder(1024));
            for (ResourceLocation t : new ResourceLocation[] { INK_FALL, INK_MIST, INK_SPLASH, SHARDS }) {
                fixed.put(ink(t), new BufferBuilder(1024));
            }
            for (ResourceLocation t : new ResourceLocation[] { FLOOD_SHEEN, SCORCH, TARGET, SHOCKWAVE, RING, SOFT,
                    GLITCH_LINE }) {
                fixed.put(groundLight(t), new BufferBuilder(1024));
            }
            for (ResourceLocation t : new ResourceLocation[] { HALO, SOFT, RING, WAVE_WALL, BEAM, PRISM, GLITCH, FLARE,
                    STARBURST, GLINT }) {
                fixed.put(light(t), new BufferBuilder(1024));
            }
            buffers = MultiBufferSource.m_109900_(fixed, new BufferBuilder(1024));
        }
        return buffers;
    }

    /**
     * Zero until the first begin. Every vertex is written as its world position minus this value.
     */
    static Vec3 cam = Vec3.f_82478_;
    /**
     * RIGHT and UP are overwritten in place by begin. billboard copies them before scaling, so the
     * stored basis stays unchanged between quads.
     */
    static final Vector3f RIGHT = new Vector3f();
    static final Vector3f UP = new Vector3f();
    /**
     * Null until begin runs for the first time, and vertex passes it to every vertex call.
     */
    private static Matrix4f pose;

    /** Set the basis for one effect's worth of quads. */
    static void begin(PoseStack stack, Camera camera) {
        pose = stack.m_85850_().m_252922_();
        cam = camera.m_90583_();
        // The camera's left vector, negated into a right vector.
        RIGHT.set(camera.m_252775_()).negate();
        UP.set(camera.m_253028_());
    }

    /** Flush every buffered quad of this effect as batched per-type draws. */
    static void end() {
        buffers().m_109911_();
    }

    /**
     * A camera-facing square of half-size {@code half}, rotated in-plane by
     * {@code roll} radians.
     */
    static void billboard(RenderType type, double x, double y, double z, float half, float roll, int argb) {
        // Zero or negative size, or a zero alpha byte such as in 0x00FFFFFF, draws nothing.
        if (half <= 0 || (argb >>> 24) == 0) {
            return;
        }
        // Rotates the camera basis by roll: r = RIGHT·c + UP·s and u = UP·c − RIGHT·s. A roll of 0
        // gives r = RIGHT·half and u = UP·half. A roll of π/2 gives r = UP·half and u =
        // −RIGHT·half.
        float c = Mth.m_14089_(roll) * half;
        float s = Mth.m_14031_(roll) * half;
        Vector3f r = new Vector3f(RIGHT).mul(c).add(UP.x * s, UP.y * s, UP.z * s);
        Vector3f u = new Vector3f(UP).mul(c).sub(RIGHT.x * s, RIGHT.y * s, RIGHT.z * s);
        quad(type, x, y, z, r, u, argb, 0, 0, 1, 1);
    }

    /** A horizontal quad in the Y=y plane of side {@code 2*half}, rotated about Y. */
    static void flat(RenderType type, double x, double y, double z, float half, float rot, int argb) {
        if (half <= 0 || (argb >>> 24) == 0) {
            return;
        }
        float c = Mth.m_14089_(rot) * half;
        float s = Mth.m_14031_(rot) * half;
        // The two axes are perpendicular in the XZ plane. A rot of 0 lays them along +X and +Z,
        // each half long.
        quad(type, x, y, z, new Vector3f(c, 0, s), new Vector3f(-s, 0, c), argb, 0, 0, 1, 1);
    }

    /**
     * A vertical quad rising {@code height} from (x,y,z), turned about the Y axis so it
     * faces the camera horizontally.
     */
    static void upright(RenderType type, double x, double y, double z, float half, float height, int argb) {
        if (half <= 0 || height <= 0 || (argb >>> 24) == 0) {
            return;
        }
        // Horizontal offset from camera to base point. Its perpendicular (−dz, dx)/len becomes the
        // quad's width. For example dx=3 and dz=4 give len 5 and r = (−0.8, 0, 0.6)·half. The
        // 0.0001 floor avoids dividing by zero when the camera is directly above.
        double dx = x - cam.f_82479_;
        double dz = z - cam.f_82481_;
        double len = Math.max(0.0001, Math.sqrt(dx * dx + dz * dz));
        Vector3f r = new Vector3f((float) (-dz / len) * half, 0, (float) (dx / len) * half);
        Vector3f u = new Vector3f(0, height / 2f, 0);
        // The centre is raised by half the height, so the quad spans y to y+height.
        quad(type, x, y + height / 2f, z, r, u, argb, 0, 0, 1, 1);
    }

    /**
     * Corners go bottom-left, bottom-right, top-right, top-left (centre ∓ right ∓ up). The bottom
     * corners take v1 and the top corners take v0. Alpha uses an unsigned shift so a value such as
     * 0xFF stays 255. For example 0x80FF4000 unpacks to a=128, r=255, g=64, b=0.
     */
    static void quad(RenderType type, double x, double y, double z,
            Vector3f right, Vector3f up, int argb, float u0, float v0, float u1, float v1) {
        VertexConsumer vc = buffers().m_6299_(type);
        float cx = (float) (x - cam.f_82479_);
        float cy = (float) (y - cam.f_82480_);
        float cz = (float) (z - cam.f_82481_);
        int a = argb >>> 24;
        int r = (argb >> 16) & 255;
        int g = (argb >> 8) & 255;
        int b = argb & 255;
        vertex(vc, cx - right.x - up.x, cy - right.y - up.y, cz - right.z - up.z, r, g, b, a, u0, v1);
        vertex(vc, cx + right.x - up.x, cy + right.y - up.y, cz + right.z - up.z, r, g, b, a, u1, v1);
        vertex(vc, cx + right.x + up.x, cy + right.y + up.y, cz + right.z + up.z, r, g, b, a, u1, v0);
        vertex(vc, cx - right.x + up.x, cy - right.y + up.y, cz - right.z + up.z, r, g, b, a, u0, v0);
    }

    /**
     * A camera-facing ribbon between two world points: {@code width} across the
     * segment, texture v running from {@code v0} at one end to {@code v1} at the other.
     */
    static void beam(RenderType type, Vec3 from, Vec3 to, float width,
            float v0, float v1, int argbFrom, int argbTo, float shift) {
        // The OR means the ribbon is skipped only when both end colors are fully transparent.
        if (width <= 0 || ((argbFrom | argbTo) >>> 24) == 0) {
            return;
        }
        double ax = to.f_82479_ - from.f_82479_;
        double ay = to.f_82480_ - from.f_82480_;
        double az = to.f_82481_ - from.f_82481_;
        double mx = (from.f_82479_ + to.f_82479_) / 2 - cam.f_82479_;
        double my = (from.f_82480_ + to.f_82480_) / 2 - cam.f_82480_;
        double mz = (from.f_82481_ + to.f_82481_) / 2 - cam.f_82481_;
        // side = axis x (mid - camera)
        double sx = ay * mz - az * my;
        double sy = az * mx - ax * mz;
        double sz = ax * my - ay * mx;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (sl < 1.0E-6) {
            return; // looking straight down the beam
        }
        float h = width / 2;
        // Unit side direction. h then places each edge width/2 from the centre line.
        float px = (float) (sx / sl);
        float py = (float) (sy / sl);
        float pz = (float) (sz / sl);
        // `shift` offsets both ends sideways along the ribbon's width direction.
        float ox = px * shift;
        float oy = py * shift;
        float oz = pz * shift;
        VertexConsumer vc = buffers().m_6299_(type);
        float fx = (float) (from.f_82479_ - cam.f_82479_) + ox;
        float fy = (float) (from.f_82480_ - cam.f_82480_) + oy;
        float fz = (float) (from.f_82481_ - cam.f_82481_) + oz;
        float tx = (float) (to.f_82479_ - cam.f_82479_) + ox;
        float ty = (float) (to.f_82480_ - cam.f_82480_) + oy;
        float tz = (float) (to.f_82481_ - cam.f_82481_) + oz;
        int a0 = argbFrom >>> 24;
        int r0 = (argbFrom >> 16) & 255;
        int g0 = (argbFrom >> 8) & 255;
        int b0 = argbFrom & 255;
        int a1 = argbTo >>> 24;
        int r1 = (argbTo >> 16) & 255;
        int g1 = (argbTo >> 8) & 255;
        int b1 = argbTo & 255;
        // The first two vertices take the from-color and v0, the last two take the to-color and
        // v1. u runs 0 to 1 across the width, so the color and v interpolate along the length.
        vertex(vc, fx - px * h, fy - py * h, fz - pz * h, r0, g0, b0, a0, 0, v0);
        vertex(vc, fx + px * h, fy + py * h, fz + pz * h, r0, g0, b0, a0, 1, v0);
        vertex(vc, tx + px * h, ty + py * h, tz + pz * h, r1, g1, b1, a1, 1, v1);
        vertex(vc, tx - px * h, ty - py * h, tz - pz * h, r1, g1, b1, a1, 0, v1);
    }

    /** The monochrome beam: one color for the whole ribbon, no strand offset. */
    static void beam(RenderType type, Vec3 from, Vec3 to, float width,
            float v0, float v1, int argb) {
        beam(type, from, to, width, v0, v1, argb, argb, 0f);
    }

    /**
     * A closed cylindrical wall at radius {@code radius} about the column axis
     * (x, z). u wraps the ring ×repeats; v goes 0 at the bottom ring to 1 at the top.
     */
    static void wall(RenderType type, double x, double y, double z, float radius,
            float height, int segments, float repeats, float scroll, int argb) {
        if (radius <= 0 || height <= 0 || (argb >>> 24) == 0) {
            return;
        }
        VertexConsumer vc = buffers().m_6299_(type);
        float cx = (float) (x - cam.f_82479_);
        float cy = (float) (y - cam.f_82480_);
        float cz = (float) (z - cam.f_82481_);
        int a = argb >>> 24;
        int r = (argb >> 16) & 255;
        int g = (argb >> 8) & 255;
        int b = argb & 255;
        // Each segment is a flat chord between two angles, so a count of 4 gives a square prism,
        // and zero or fewer segments draws nothing. With repeats 2 and scroll 0, u climbs from 0
        // to 2 around the ring, and changing scroll slides the texture around it.
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / segments;
            float t1 = (float) (i + 1) / segments;
            float a0 = t0 * ((float) Math.PI * 2);
            float a1 = t1 * ((float) Math.PI * 2);
            float x0 = cx + Mth.m_14089_(a0) * radius;
            float z0 = cz + Mth.m_14031_(a0) * radius;
            float x1 = cx + Mth.m_14089_(a1) * radius;
            float z1 = cz + Mth.m_14031_(a1) * radius;
            float u0 = t0 * repeats + scroll;
            float u1 = t1 * repeats + scroll;
            vertex(vc, x0, cy, z0, r, g, b, a, u0, 0);
            vertex(vc, x1, cy, z1, r, g, b, a, u1, 0);
            vertex(vc, x1, cy + height, z1, r, g, b, a, u1, 1);
            vertex(vc, x0, cy + height, z0, r, g, b, a, u0, 1);
        }
    }

    /**
     * A horizontal disc whose edge wobbles by {@code ragged} along two sine harmonics
     * driven by {@code phase}, fading out over {@code feather} blocks inside each
     * spoke's edge. The texture is tiled in world space every {@code tile} blocks,
     * offset by {@code du}/{@code dv}.
     */
    static void disc(RenderType type, double x, double y, double z, float radius,
            float ragged, float phase, float feather, float tile, float du, float dv, int argb) {
        // Discs of radius 0.5 or less are skipped entirely.
        if (radius <= 0.5f || (argb >>> 24) == 0) {
            return;
        }
        VertexConsumer vc = buffers().m_6299_(type);
        // 96 spokes by 10 rings makes 960 quads, or 3840 vertices per disc.
        int rings = 10;
        int spokes = 96;
        int a0 = argb >>> 24;
        int r = (argb >> 16) & 255;
        int g = (argb >> 8) & 255;
        int b = argb & 255;
        float cy = (float) (y - cam.f_82480_);
        for (int i = 0; i < spokes; i++) {
            float t0 = (float) i / spokes * ((float) Math.PI * 2);
            float t1 = (float) (i + 1) / spokes * ((float) Math.PI * 2);
            // Edge radius of each spoke, modulated by two harmonics.
            float e0 = radius * (1f + ragged
                    * (0.6f * Mth.m_14031_(t0 * 5f + phase) + 0.4f * Mth.m_14031_(t0 * 11f - phase * 1.3f)));
            float e1 = radius * (1f + ragged
                    * (0.6f * Mth.m_14031_(t1 * 5f + phase) + 0.4f * Mth.m_14031_(t1 * 11f - phase * 1.3f)));
            for (int k = 0; k < rings; k++) {
                float f0 = (float) k / rings;
                float f1 = (float) (k + 1) / rings;
                // (angle, radius) per corner of this ring segment.
                float[][] q = { { t0, e0 * f0 }, { t1, e1 * f0 }, { t1, e1 * f1 }, { t0, e0 * f1 } };
                for (float[] p : q) {
                    double wx = x + Mth.m_14089_(p[0]) * p[1];
                    double wz = z + Mth.m_14031_(p[0]) * p[1];
                    // Corners 0 and 3 lie on spoke t0 and are measured against e0. Corners 1 and 2
                    // lie on t1 and use e1.
                    float edge = p != q[0] && p != q[3] ? e1 : e0;
                    // Alpha scales with the distance inside the edge over feather. For example,
                    // with edge 10, feather 2 and a corner at radius 9, the factor is 0.5, while
                    // corners 2 or more blocks in keep the full alpha.
                    int a = (int) (a0 * Mth.m_14036_((edge - p[1]) / feather, 0f, 1f));
                    // UVs come from absolute world x and z divided by tile, so the pattern stays
                    // fixed to the ground as the camera moves. A tile of 4 repeats the texture
                    // every 4 blocks.
                    vertex(vc, (float) (wx - cam.f_82479_), cy, (float) (wz - cam.f_82481_), r, g, b, a,
                            (float) (wx / tile + du), (float) (wz / tile + dv));
                }
            }
        }
    }

    /**
     * Positions arrive already camera-relative and are transformed by the pose stored in begin.
     */
    private static void vertex(VertexConsumer vc, float x, float y, float z,
            int r, int g, int b, int a, float u, float v) {
        vc.m_252986_(pose, x, y, z)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                // Full-bright lightmap coordinates.
                .m_85969_(15728880)
                .m_5752_();
    }

    /** Packs a 0-1 alpha and 0-255 color channels into one ARGB int. */
    static int argb(float alpha, int r, int g, int b) {
        // Alpha is scaled and clamped, so 0.5 becomes 127 and 1.2 becomes 255. r, g and b are
        // shifted without masking, so they must already lie in 0–255.
        return Mth.m_14045_((int) (alpha * 255), 0, 255) << 24 | r << 16 | g << 8 | b;
    }

    static float clamp01(float v) {
        return Mth.m_14036_(v, 0, 1);
    }

    /**
     * Smoothstep 3t² − 2t³ on the clamped input. An input of 0.25 gives 0.15625, 0.5 gives 0.5,
     * and inputs beyond 0 or 1 flatten to those ends.
     */
    static float smooth(float t) {
        t = clamp01(t);
        return t * t * (3 - 2 * t);
    }

    /** Deterministic hash of {@code (seed, n)} to a float in [0, 1). */
    static float hash(long seed, int n) {
        // Mixes seed and n by multiplying and xor-shifting. The top 24 bits are then divided by
        // 2²⁴, so the result is at most (2²⁴−1)/2²⁴ and stays below 1. The same pair always
        // returns the same value.
        long h = seed * -7046029254386353131L + n * -4417276706812531889L;
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        h ^= (h >>> 29);
        return (h >>> 40) / (float) (1 << 24);
    }
}
