package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.guiding.GuidingPuddleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The channel's standing water: a shallow rippling sheet spreading across the
 * ground, built from concentric rings whose heights form sine ripples that
 * travel outward. Thin streams rise from the pool and mist puffs hover above it.
 */
public class GuidingPuddleRenderer extends EntityRenderer<GuidingPuddleEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation.png");
    private static final ResourceLocation FLUID = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_fluid.png");
    private static final ResourceLocation PUFF = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_drop.png");

    private static final int RINGS = 5;             // centre -> rim rings
    private static final int SPOKES = 28;          // ripple resolution
    private static final int STRANDS = 4;          // gentle rising streams
    private static final int PUFFS = 7;            // mist puffs above the pool

    public GuidingPuddleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(GuidingPuddleEntity entity) {
        return WHITE;
    }

    @Override
    public void m_7392_(GuidingPuddleEntity entity, float entityYaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight) {
        // Ticks plus the partial tick, divided by 20, give seconds, so every animation below runs
        // smoothly between ticks.
        float t = (entity.f_19797_ + partialTick) / 20f;
        // The 19 divisor means offered() == 19 gives fill 1. Radius then runs from 2.6*0.9 = 2.34
        // at fill 0 to 2.6*1.2 = 3.12 at fill 1.
        float fill = entity.offered() / 19f;
        float radius = 2.6f * (0.9f + 0.3f * fill);
        Matrix4f p = pose.m_85850_().m_252922_();

        // SHALLOW RIPPLING BASIN (translucent). Concentric rings; each ring's
        // height is a rolling sine travelling outward (phase set by radius) so
        // the surface ripples and flows. Brighter toward the rim.
        VertexConsumer vc = buffers.m_6299_(GuidingGlowRenderType.GROUND.apply(WHITE));
        // There are RINGS + 1 vertex rings. Ring 0 has d = 0, so all its spokes meet at the
        // centre.
        float[][][] g = new float[RINGS + 1][SPOKES][];
        for (int r = 0; r <= RINGS; r++) {
            for (int k = 0; k < SPOKES; k++) {
                float a = (k / (float) SPOKES) * 6.2831855f;
                // The two sine terms make the rim wobble by up to about ±22% of the radius.
                float edge = radius * (1f + 0.14f * Mth.m_14031_(3f * a + t * 0.3f)
                        + 0.08f * Mth.m_14031_(7f * a - t * 0.5f));
                float d = edge * r / RINGS;
                // Ripples travel outward (phase by radius) and decay toward the
                // rim so the surface stays level at the edge.
                float rr = r / (float) RINGS;                      // 0 centre..1 rim
                float calm = 1f - rr;                              // full ripple at centre
                // The 0.03 base lifts the surface off the ground, and calm brings the wobble down
                // to zero at the rim (rr = 1). At the centre y swings between -0.02 and 0.08.
                float y = 0.03f + 0.05f * calm * Mth.m_14031_(d * 3.2f - t * 2.4f);
                g[r][k] = new float[] { Mth.m_14089_(a) * d, y, Mth.m_14031_(a) * d, rr };
            }
        }
        for (int r = 0; r < RINGS; r++) {
            for (int k = 0; k < SPOKES; k++) {
                // Taking (k + 1) % SPOKES wraps the last spoke back to spoke 0, which closes each
                // ring without a seam.
                float[][] q = { g[r][k], g[r + 1][k], g[r + 1][(k + 1) % SPOKES], g[r][(k + 1) % SPOKES] };
                for (float[] v : q) {
                    // Squaring rr keeps the centre dark longer. For example rr = 0.5 gives
                    // lerp(0.25, 4, 22) = 8.5, which becomes 8.
                    int shade = (int) Mth.m_14179_(v[3] * v[3], 4f, 22f);   // darker centre -> brighter rim
                    // The outermost ring is more transparent so the pool
                    // fades into the surrounding ground rather than ending in a crisp edge.
                    int alpha = (int) (255f * (v[3] < 0.999f ? 0.96f : 0.55f));
                    vc.m_252986_(p, v[0], v[1], v[2])
                            .m_6122_(shade, shade, shade + 5, alpha)
                            .m_7421_(0.5f, 0.5f).m_85969_(15728880).m_5752_();
                }
            }
        }

        // GENTLE RISING STREAMS. A few filaments grow up from the pool in a
        // loop, thinning as they rise.
        VertexConsumer ink = buffers.m_6299_(GuidingGlowRenderType.INK.apply(FLUID));
        // The offset is taken once per frame and reused for every strand.
        float[] eye = cameraOffset(entity, partialTick);
        for (int i = 0; i < STRANDS; i++) {
            float a = i * 2.4f + 0.7f;
            float rr = radius * (0.25f + 0.15f * i);
            float x = Mth.m_14089_(a) * rr, z = Mth.m_14031_(a) * rr;
            // Each strand loops every 2.6 s. A 0.9 s phase per index keeps the strands out of
            // step.
            float u = ((t + i * 0.9f) / 2.6f) % 1f;       // rise, loop
            float height = u < 0.6f ? (0.4f + 0.6f * fill) * 1.6f * (u / 0.6f) : 0f;
            // For the last 40% of a cycle height is 0, so the strand is skipped and reads as a
            // pause between rises. It is also skipped just after each restart.
            if (height < 0.05f) continue;
            float thin = 1f - 0.6f * (u / 0.6f);     // thins out as it rises
            strand(ink, p, x, z, height, 0.14f * thin, eye);
        }

        // MIST PUFFS slowly orbiting above the pool, faint and pulsing.
        VertexConsumer mist = buffers.m_6299_(GuidingGlowRenderType.INK.apply(PUFF));
        for (int i = 0; i < PUFFS; i++) {
            float a = i * 0.9f + t * 0.05f;                    // slow orbit
            float rr = radius * (0.3f + 0.1f * (i % 5));
            float x = Mth.m_14089_(a) * rr, z = Mth.m_14031_(a) * rr;
            float y = 0.35f + 0.12f * (i % 3);                 // above the surface
            float s = 0.9f + 0.25f * (i % 4);
            int alpha = (int) (255f * (0.28f + 0.12f * fill) * (0.8f + 0.2f * Mth.m_14031_(t * 0.8f + i)));
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            // The camera's rotation is applied after the translate, so the puff quad faces the
            // camera about its own centre.
            pose.m_252781_(this.f_114476_.m_253208_());       // face camera
            var m = pose.m_85850_().m_252922_();
            float[][] q = { { -s, -s * .5f, 0, 1 }, { s, -s * .5f, 1, 1 }, { s, s * .5f, 1, 0 }, { -s, s * .5f, 0, 0 } };
            for (float[] c : q) {
                mist.m_252986_(m, c[0], c[1], 0).m_6122_(3, 3, 7, alpha)
                        .m_7421_(c[2], c[3]).m_85969_(15728880).m_5752_();
            }
            // Every push must be matched by a pop, or the pose leaks into the following puffs and
            // the super call.
            pose.m_85849_();
        }

        // The super call still draws the name tag if one applies; the shadow is already off
        // because the shadow radius was set to 0 in the constructor.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    private float[] cameraOffset(GuidingPuddleEntity entity, float partialTick) {
        Vec3 c = this.f_114476_.f_114358_.m_90583_();
        return new float[] {
                (float) (c.f_82479_ - Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_())),
                (float) (c.f_82480_ - Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_())),
                (float) (c.f_82481_ - Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_())) };
    }

    /** Vertical camera-facing ribbon at (x,z) rising from the ground to height, tapering toward the top. */
    private static void strand(VertexConsumer vc, Matrix4f p, float x, float z, float height, float width, float[] eye) {
        float dx = eye[0] - x, dz = eye[2] - z;
        float l = (float) Math.sqrt(dx * dx + dz * dz);
        // When the camera is directly above the strand there is no horizontal direction to face,
        // so the strand is skipped rather than divided by zero.
        if (l < 1e-4f) return;
        // This is the horizontal direction to the eye turned 90°, so each ribbon's width lies
        // across the view.
        float ax = -dz / l, az = dx / l;                   // in-face horizontal axis
        int segs = 4;
        for (int s = 0; s < segs; s++) {
            float f0 = (float) s / segs, f1 = (float) (s + 1) / segs;
            // The width shrinks to 20% at the top, since 1 - 0.8 gives 0.2.
            float w0 = width * (1f - 0.8f * f0), w1 = width * (1f - 0.8f * f1);
            float y0 = f0 * height, y1 = f1 * height;
            put(vc, p, x - ax * w0, y0, z - az * w0, 0, f0);
            put(vc, p, x + ax * w0, y0, z + az * w0, 1, f0);
            put(vc, p, x + ax * w1, y1, z + az * w1, 1, f1);
            put(vc, p, x - ax * w1, y1, z - az * w1, 0, f1);
        }
    }

    private static void put(VertexConsumer vc, Matrix4f p, float x, float y, float z, float u, float v) {
        vc.m_252986_(p, x, y, z).m_6122_(10, 10, 16, 240).m_7421_(u, v)
                .m_85969_(15728880).m_5752_();
    }
}
