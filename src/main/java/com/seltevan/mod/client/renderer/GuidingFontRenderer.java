/*
 * Draws a tall swaying column with its ground pool, glow sprites and rising strands, plus a beam
 * to a linked creation entity while that entity is in fight state 1. Each frame, the draw method
 * builds one grid of surface points from age, rise and hurt values. The dark body, the additive
 * shell and the crown sprite all read that grid instead of recomputing it. healing() is shared by
 * the visibility test and the draw, so both agree on when the beam exists. Beam and strand points
 * are given relative to the interpolated entity position, and glowSprite pushes and pops the pose
 * so later geometry keeps the original matrix.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.guiding.GuidingFontEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** The Font of Creation: a tall blue column that rises out of the ground, sways and
 *  brightens when hurt. While its owner is healing from it, a beam reaches her heart. */
public class GuidingFontRenderer extends EntityRenderer<GuidingFontEntity> {
    /**
     * Used as the body, halo and ground texture and as the value the texture lookup returns; the
     * body vertices always use UV (0.5, 0.5), so only the texel at its centre shows.
     */
    private static final ResourceLocation WHITE = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation.png");
    private static final ResourceLocation FLUID = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_fluid.png");
    private static final ResourceLocation SOFT = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_glow.png");
    private static final ResourceLocation SOFT_BEAM = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_fluid.png");

    /**
     * Full column height in blocks once rise reaches 1; the visibility box and the beam start are
     * also measured from it.
     */
    private static final float HEIGHT = 4F;
    /**
     * Horizontal slices of the surface grid; the grid has RINGS + 1 rows so the top row sits at
     * height fraction 1.
     */
    private static final int RINGS = 16;
    /**
     * Points around each ring; quads wrap from the last point back to index 0, so no seam column
     * is duplicated.
     */
    private static final int SEGMENTS = 18;

    // {height fraction, radius} - the column's silhouette, fat at the base, tapering to a flame.
    private static final float[][] PROFILE = {
            {0.00F, 1.25F}, {0.08F, 0.92F}, {0.25F, 0.72F}, {0.50F, 0.80F}, {0.68F, 0.84F},
            {0.82F, 0.70F}, {0.92F, 0.48F}, {0.98F, 0.22F}, {1.00F, 0.00F}
    };

    public GuidingFontRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.9F;
    }

    @Override
    public ResourceLocation m_5478_(GuidingFontEntity entity) {
        return WHITE;
    }

    @javax.annotation.Nullable
    private static GuidingCreationEntity healing(GuidingFontEntity font) {
        if (font.ownerId() < 0) {
            return null;
        }
        net.minecraft.world.entity.Entity e = font.m_9236_().m_6815_(font.ownerId());
        return e instanceof GuidingCreationEntity her && her.fightState() == 1 ? her : null;
    }

    @Override
    public boolean m_5523_(GuidingFontEntity font, net.minecraft.client.renderer.culling.Frustum frustum, double x, double y, double z) {
        if (super.m_5523_(font, frustum, x, y, z)) {
            return true;
        }
        // While she heals the beam reaches her heart, possibly out of sight of the font.
        GuidingCreationEntity her = healing(font);
        if (her == null) {
            return false;
        }
        net.minecraft.world.phys.Vec3 heart = her.heart();
        // Box from the top of the column to the heart, grown by one block on every side so the
        // beam's width and the crown sprite are not clipped at the edges.
        return frustum.m_113029_(new net.minecraft.world.phys.AABB(
                font.m_20185_(), font.m_20186_() + HEIGHT, font.m_20189_(),
                heart.f_82479_, heart.f_82480_, heart.f_82481_).m_82400_(1.0D));
    }

    /**
     * Maps a height fraction to a radius by finding the PROFILE pair that brackets h, smoothing
     * the local fraction and interpolating the two radii; e.g. h = 0.375 falls between 0.25 and
     * 0.50, t = 0.5 stays 0.5 after smoothing, giving (0.72 + 0.80) / 2 = 0.76.
     */
    private static float profile(float h) {
        for (int i = 0; i + 1 < PROFILE.length; i++) {
            if (h <= PROFILE[i + 1][0]) {
                float t = (h - PROFILE[i][0]) / (PROFILE[i + 1][0] - PROFILE[i][0]);
                // Smoothstep (3t² − 2t³), so the slope of the silhouette is flat at each profile
                // point and no creases appear between segments.
                t = t * t * (3F - 2F * t);
                return Mth.m_14179_(t, PROFILE[i][1], PROFILE[i + 1][1]);
            }
        }
        // Reached only for h above 1.0; the grid never asks for that, and a zero radius would
        // close the top anyway.
        return 0F;
    }

    @Override
    public void m_7392_(GuidingFontEntity entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Age in ticks including the partial tick, so motion is smooth between ticks.
        float age = entity.f_19797_ + partialTick;
        // Time in seconds, offset by a value taken from the entity so neighbouring columns do not
        // sway in step.
        float t = age / 20F + entity.m_19879_() * 0.37F;

        // Rises out of the ground over the first second and a half, easing out.
        float rise = Mth.m_14036_(age / 30F, 0F, 1F);
        // Ease-out curve: at age 15 the linear value is 0.5 and becomes 1 − 0.25 = 0.75, so the
        // column is three blocks tall.
        rise = 1F - (1F - rise) * (1F - rise);
        // Hurt glow from the entity's counter minus the partial tick, over 10; a counter of 10 at
        // partialTick 0 gives full strength 1, and 0 leaves hurt at 0.
        float hurt = entity.f_20916_ > 0 ? (entity.f_20916_ - partialTick) / 10F : 0F;
        float height = HEIGHT * rise;

        // The deforming surface, computed once; the body, the halo and the sprites all read it.
        float[][][] pts = new float[RINGS + 1][SEGMENTS][];
        for (int r = 0; r <= RINGS; r++) {
            float h = r / (float) RINGS;
            float y = h * height;
            // It sways, increasingly far up.
            float sway = 0.12F * h * h * Mth.m_14031_(t * 1.3F + h * 2.2F);
            float swayZ = 0.08F * h * h * Mth.m_14089_(t * 1.1F + h * 1.7F);
            for (int k = 0; k < SEGMENTS; k++) {
                float a = k / (float) SEGMENTS * 6.2831855F;
                float wob = 1F + 0.07F * Mth.m_14031_(3F * a + 2F * t + 5F * h)
                        + 0.04F * Mth.m_14031_(5F * a - 3F * t + 9F * h);
                // The radius starts at 35% of the profile and reaches it fully when rise is 1, so
                // the column widens as it grows as well as lengthening.
                float rad = profile(h) * wob * (0.35F + 0.65F * rise);
                float cx = Mth.m_14089_(a);
                float cz = Mth.m_14031_(a);
                // At the top ring the profile radius is 0, so every k gives the same point, the
                // swayed tip; later code reads pts[RINGS][0] as the crown for that reason.
                pts[r][k] = new float[]{cx * rad + sway, y, cz * rad + swayZ, cx, cz, h, a};
            }
        }

        // Matrices captured once from the current pose; body, halo, ground, beam and strands all
        // use them, while glowSprite builds its own.
        Matrix4f p = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        VertexConsumer body = buffers.m_6299_(RenderType.m_110446_(WHITE));
        for (int r = 0; r < RINGS; r++) {
            for (int k = 0; k < SEGMENTS; k++) {
                // Corners in ring order; the modulo joins segment 17 back to 0, closing the tube.
                float[][] q = {pts[r][k], pts[r + 1][k], pts[r + 1][(k + 1) % SEGMENTS], pts[r][(k + 1) % SEGMENTS]};
                for (float[] v : q) {
                    // Dark body, slightly lighter around the middle of its height.
                    int c = (int) (12 + 14 * v[5] * (1F - v[5]) * 4F
                            * (0.6F + 0.4F * Mth.m_14031_(v[6] * 2F + t)));
                    body.m_252986_(p, v[0], v[1], v[2]).m_6122_(c, c, c + 7, 255)
                            .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(packedLight).m_252939_(n, v[3], 0.25F, v[4]).m_5752_();
                }
            }
        }

        // Additive veins that slide over the column, brighter when hurt.
        VertexConsumer glow = buffers.m_6299_(GuidingGlowRenderType.HALO.apply(WHITE));
        for (int r = 0; r < RINGS; r++) {
            for (int k = 0; k < SEGMENTS; k++) {
                float[][] q = {pts[r][k], pts[r + 1][k], pts[r + 1][(k + 1) % SEGMENTS], pts[r][(k + 1) % SEGMENTS]};
                for (float[] v : q) {
                    float vein = Mth.m_14031_(v[6] * 3F + v[5] * 7F - t * 2.4F);
                    // Raising a clamped sine to the 9th or 14th power leaves only narrow bright
                    // crests, which read as thin veins moving with t.
                    vein = (float) Math.pow(Math.max(0F, vein), 9D)
                            + 0.25F * (float) Math.pow(Math.max(0F, Mth.m_14031_(v[6] * 5F - v[5] * 4F + t * 1.3F)), 14D);
                    // A floor of 0.08 keeps the shell faintly lit; at hurt 1 the base is already
                    // 0.88, so the whole column flares.
                    float strength = Mth.m_14036_(vein * (0.75F + 0.5F * v[5]) + 0.08F + hurt * 0.8F, 0F, 1F);
                    int alpha = (int) (strength * 230);
                    // x and z are scaled slightly outward so the additive shell sits just outside
                    // the dark body instead of on the same surface.
                    float out = 1.015F;
                    glow.m_252986_(p, v[0] * out, v[1], v[2] * out).m_6122_(40 + (int) (hurt * 160), 90, 255, alpha)
                            .m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
                }
            }
        }

        // A sprite of light at the crown.
        VertexConsumer light = buffers.m_6299_(GuidingGlowRenderType.SOFT_LIGHT.apply(SOFT));
        // Pulse swings between 0.5 and 1.0; crown alpha thus runs 35–70, plus up to 80 when hurt.
        float pulse = 0.75F + 0.25F * Mth.m_14031_(t * 2.2F);
        // Placed at the swayed tip but at 95% of the height, so the sprite overlaps the top of the
        // body.
        glowSprite(pose, light, pts[RINGS][0][0], height * 0.95F, pts[RINGS][0][2],
                2.4F * rise, (int) (70F * pulse + 80F * hurt));
        // And a wider, fainter glow around the middle of the column.
        glowSprite(pose, light, 0F, height * 0.5F, 0F, 3.4F * rise, (int) (26F * pulse + 50F * hurt));

        // The pool it springs from: a dark disc, lighter at the rim, growing as it rises.
        VertexConsumer ground = buffers.m_6299_(GuidingGlowRenderType.GROUND.apply(WHITE));
        // The pool is a fan of 22 wedges, each from the centre to two rim points.
        int spokes = 22;
        // Pool radius goes from 0.95 blocks at rise 0 to 1.9 at full rise.
        float pr = 1.9F * (0.5F + 0.5F * rise);
        for (int k = 0; k < spokes; k++) {
            float a0 = k / (float) spokes * 6.2831855F;
            float a1 = (k + 1) / (float) spokes * 6.2831855F;
            // Rim distance varies by ±15% with three lobes that drift slowly over time.
            float e0 = pr * (1F + 0.15F * Mth.m_14031_(3F * a0 + t * 0.4F));
            float e1 = pr * (1F + 0.15F * Mth.m_14031_(3F * a1 + t * 0.4F));
            // Lifted 0.02 blocks so the disc does not share the ground plane.
            float y = 0.02F;
            // Dark at the centre.
            ground.m_252986_(p, 0F, y, 0F).m_6122_(5, 5, 9, 245).m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
            // The centre vertex is emitted twice so each wedge uses four vertices like every other
            // shape here, collapsing into a triangle.
            ground.m_252986_(p, 0F, y, 0F).m_6122_(5, 5, 9, 245).m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
            ground.m_252986_(p, Mth.m_14089_(a1) * e1, y, Mth.m_14031_(a1) * e1)
                    .m_6122_(14, 14, 20, 140).m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
            ground.m_252986_(p, Mth.m_14089_(a0) * e0, y, Mth.m_14031_(a0) * e0)
                    .m_6122_(14, 14, 20, 140).m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
        }

        // While she heals from it, a beam reaches from the crown to her heart.
        GuidingCreationEntity her = healing(entity);
        // The beam starts only once the column has fully risen, even if healing is already active.
        if (her != null && rise >= 1F) {
            net.minecraft.world.phys.Vec3 heart = her.heart();
            // Interpolated entity position, subtracted from the heart and camera below to place
            // both relative to the column's origin.
            float fx = (float) Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            float fy = (float) Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            float fz = (float) Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
            net.minecraft.world.phys.Vec3 cam = f_114476_.f_114358_.m_90583_();
            // Starts at the swayed crown tip at 97% of the height.
            beam(buffers, p, new float[]{pts[RINGS][0][0], height * 0.97F, pts[RINGS][0][2]},
                    new float[]{(float) heart.f_82479_ - fx, (float) heart.f_82480_ - fy, (float) heart.f_82481_ - fz},
                    new float[]{(float) cam.f_82479_ - fx, (float) cam.f_82480_ - fy, (float) cam.f_82481_ - fz},
                    t, hurt);
        }

        // Once fully risen, two thin dark strands stream up from the crown, growing and
        // thinning over each cycle, facing the camera.
        if (rise >= 1F) {
            // The strand layer; as with the beam, it appears only after full rise.
            VertexConsumer ink = buffers.m_6299_(GuidingGlowRenderType.INK.apply(FLUID));
            net.minecraft.world.phys.Vec3 cam = f_114476_.f_114358_.m_90583_();
            // Horizontal offset from the column to the camera; strand() turns it into the side
            // direction of each ribbon.
            float ex = (float) (cam.f_82479_ - Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()));
            float ez = (float) (cam.f_82481_ - Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
            float[] tip = pts[RINGS][0];
            for (int i = 0; i < 2; i++) {
                // Each strand repeats every 2.4 time units, the second 1.3 units out of phase; it
                // is drawn for the first 60% of a cycle and hidden for the rest.
                float u = (t + i * 1.3F) / 2.4F % 1F;
                if (u > 0.6F) {
                    continue;
                }
                // Over the visible part, length grows from 0 to 1.4 blocks and width shrinks from
                // 0.12 to 0.048; e.g. u = 0.3 gives length 0.7 and width 0.084.
                float len = 1.4F * (u / 0.6F);
                float w = 0.12F * (1F - 0.6F * (u / 0.6F));
                // Fixed small offsets put the two strands on opposite sides of the tip.
                float sx = tip[0] + (i == 0 ? 0.15F : -0.12F);
                float sz = tip[2] + (i == 0 ? -0.1F : 0.12F);
                // The direction passed in is measured from the strand's own base, so each ribbon
                // turns toward the camera on its own.
                strand(ink, p, sx, height - 0.1F, sz, len, w, ex - sx, ez - sz);
            }
        }

        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** A living beam from the crown to her heart, billboarded along the view. */
    private static void beam(MultiBufferSource buffers, Matrix4f p, float[] a, float[] b, float[] eye, float t, float hurt) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float dz = b[2] - a[2];
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Beams shorter than one block are not drawn.
        if (len < 1F) {
            return;
        }
        VertexConsumer flow = buffers.m_6299_(GuidingGlowRenderType.HALO.apply(FLUID));
        VertexConsumer soft = buffers.m_6299_(GuidingGlowRenderType.SOFT_LIGHT.apply(SOFT_BEAM));
        // About one segment per four blocks, never fewer than 8: length 40 gives 10, length 20
        // gives 8.
        int segs = Math.max(8, (int) (len / 4F));
        float pulse = 0.8F + 0.2F * Mth.m_14031_(t * 3.1F);
        for (int s = 0; s < segs; s++) {
            float f0 = s / (float) segs;
            float f1 = (s + 1) / (float) segs;
            float[] p0 = {a[0] + dx * f0, a[1] + dy * f0, a[2] + dz * f0};
            float[] p1 = {a[0] + dx * f1, a[1] + dy * f1, a[2] + dz * f1};
            float mx = (p0[0] + p1[0]) / 2F, my = (p0[1] + p1[1]) / 2F, mz = (p0[2] + p1[2]) / 2F;
            float ex = eye[0] - mx, ey = eye[1] - my, ez = eye[2] - mz;
            // Cross product of the beam direction and the vector to the eye, so the ribbon's flat
            // side faces the viewer.
            float cx = dy * ez - dz * ey, cy = dz * ex - dx * ez, cz = dx * ey - dy * ex;
            float cl = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
            // Skipped when the eye lies almost on the beam's line, where the cross product has no
            // usable direction.
            if (cl < 1e-4F) {
                continue;
            }
            cx /= cl; cy /= cl; cz /= cl;
            // Fades in at both ends, with the texture scrolling along the beam.
            float fade0 = Mth.m_14036_(Math.min(f0 * len / 2F, (1F - f0) * len / 3F), 0F, 1F);
            float fade1 = Mth.m_14036_(Math.min(f1 * len / 2F, (1F - f1) * len / 3F), 0F, 1F);
            // V advances one texture repeat every 6 blocks and slides with time, so the texture
            // flows along the beam.
            float v0 = f0 * len / 6F - t * 1.6F;
            float v1 = f1 * len / 6F - t * 1.6F;
            ribbonSeg(flow, p, p0, p1, cx, cy, cz, 0.22F, v0, v1,
                    (int) (200 * pulse * fade0), (int) (200 * pulse * fade1), 110, 160, 255, hurt);
            ribbonSeg(soft, p, p0, p1, cx, cy, cz, 0.9F, 0.5F, 0.5F,
                    (int) (70 * pulse * fade0), (int) (70 * pulse * fade1), 35, 80, 255, hurt);
        }
    }

    /**
     * Emits one quad from p0 to p1 with half-width w along the side vector, U across and V along,
     * alpha a0 at the start and a1 at the end; hurt adds up to 120 to red, capped at 255.
     */
    private static void ribbonSeg(VertexConsumer vc, Matrix4f p, float[] p0, float[] p1,
                                  float cx, float cy, float cz, float w, float v0, float v1,
                                  int a0, int a1, int r, int g, int b, float hurt) {
        int rr = Math.min(255, r + (int) (hurt * 120));
        vc.m_252986_(p, p0[0] - cx * w, p0[1] - cy * w, p0[2] - cz * w).m_6122_(rr, g, b, a0).m_7421_(0F, v0).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(p, p0[0] + cx * w, p0[1] + cy * w, p0[2] + cz * w).m_6122_(rr, g, b, a0).m_7421_(1F, v0).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(p, p1[0] + cx * w, p1[1] + cy * w, p1[2] + cz * w).m_6122_(rr, g, b, a1).m_7421_(1F, v1).m_85969_(0xF000F0).m_5752_();
        vc.m_252986_(p, p1[0] - cx * w, p1[1] - cy * w, p1[2] - cz * w).m_6122_(rr, g, b, a1).m_7421_(0F, v1).m_85969_(0xF000F0).m_5752_();
    }

    /**
     * Draws a square of half-size 'size' at (x, y, z), rotated by the camera orientation so it
     * always faces the view; push and pop keep that translation and rotation off the shared pose.
     */
    private void glowSprite(PoseStack pose, VertexConsumer vc, float x, float y, float z, float size, int alpha) {
        // Skips sprites that are nearly zero-sized, such as at rise 0, or fully transparent.
        if (size <= 0.01F || alpha <= 0) {
            return;
        }
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_252781_(this.f_114476_.m_253208_());
        Matrix4f m = pose.m_85850_().m_252922_();
        float[][] q = {{-size, -size, 0F, 1F}, {size, -size, 1F, 1F}, {size, size, 1F, 0F}, {-size, size, 0F, 0F}};
        for (float[] c : q) {
            vc.m_252986_(m, c[0], c[1], 0F).m_6122_(45, 95, 255, Math.min(255, alpha))
                    .m_7421_(c[2], c[3]).m_85969_(0xF000F0).m_5752_();
        }
        pose.m_85849_();
    }

    /** A thin strand standing up off the crown, tapering, facing the direction (dx, dz). */
    private static void strand(VertexConsumer vc, Matrix4f p, float x, float y, float z,
                               float len, float width, float dx, float dz) {
        // Horizontal length of the camera direction; when the camera is right above or below the
        // strand, there is no side direction and nothing is drawn.
        float l = (float) Math.sqrt(dx * dx + dz * dz);
        if (l < 1e-4F) {
            return;
        }
        // Rotating (dx, dz) by 90° in the horizontal plane gives the width axis, so the ribbon
        // faces the camera around the vertical.
        float ax = -dz / l, az = dx / l;   // perpendicular to (dx, dz) in the horizontal plane
        int segs = 4;
        for (int s = 0; s < segs; s++) {
            float f0 = s / (float) segs, f1 = (s + 1) / (float) segs;
            // Width tapers linearly to 20% at the tip over four segments.
            float w0 = width * (1F - 0.8F * f0);
            float w1 = width * (1F - 0.8F * f1);
            vtx(vc, p, x - ax * w0, y + f0 * len, z - az * w0, 0F, f0);
            vtx(vc, p, x + ax * w0, y + f0 * len, z + az * w0, 1F, f0);
            vtx(vc, p, x + ax * w1, y + f1 * len, z + az * w1, 1F, f1);
            vtx(vc, p, x - ax * w1, y + f1 * len, z - az * w1, 0F, f1);
        }
    }

    /**
     * Every strand vertex is near-black and nearly opaque, with full-bright light so the strands
     * stay dark regardless of the world lighting.
     */
    private static void vtx(VertexConsumer vc, Matrix4f p, float x, float y, float z, float u, float v) {
        vc.m_252986_(p, x, y, z).m_6122_(10, 10, 16, 240).m_7421_(u, v).m_85969_(0xF000F0).m_5752_();
    }
}
