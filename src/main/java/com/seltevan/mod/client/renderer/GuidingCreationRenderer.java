/*
 * Draws a tall figure as a lathed mesh: a height-to-radius profile is swept into rings of swaying,
 * wobbling vertices, and that grid is emitted twice, as a dark translucent body and as a slightly
 * enlarged glowing vein layer. A pulsing camera-facing heart sprite and a ring of light follow,
 * placed at offsets the entity supplies. Each frame the entity's melt fraction shortens and widens
 * the mesh and dims the ring, its ground-left fraction scales the alphas, and its sink value
 * lowers everything.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.seltevan.mod.entity.GuidingCreationEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Guiding One's Creation: a colossal dark figure of ink standing out of the ground, veins of
 * blue light sliding over it, a glowing heart in its chest and a ring of light behind its head.
 * While it melts into the floor the figure slumps and spreads; while it sinks it drops away and
 * fades. It is not drawn at all while underground.
 */
public class GuidingCreationRenderer extends EntityRenderer<GuidingCreationEntity> {

    private static final ResourceLocation WHITE = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation.png");
    private static final ResourceLocation SOFT = new ResourceLocation("seltevan", "textures/entity/guiding_ones_creation_glow.png");

    /** Standing height of the figure, up to the crown of the head. */
    private static final float HEIGHT = 64F;
    /**
     * Mesh resolution: RINGS + 1 rows of SEGMENTS vertices, so 24 × 20 = 480 quads per layer.
     */
    private static final int RINGS = 24;
    private static final int SEGMENTS = 20;
    /** Segments of the halo ring. */
    private static final int HALO_SEGMENTS = 48;

    // {height fraction, radius}: a broad skirt at the ground, the chest, the neck, the head.
    private static final float[][] PROFILE = {
            {0.00F, 9.0F}, {0.08F, 6.5F}, {0.30F, 5.2F}, {0.52F, 6.0F}, {0.66F, 6.4F},
            {0.78F, 3.0F}, {0.84F, 2.6F}, {0.93F, 3.4F}, {0.99F, 1.6F}, {1.00F, 0.0F}
    };

    public GuidingCreationRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0F;
    }

    @Override
    public ResourceLocation m_5478_(GuidingCreationEntity entity) {
        return WHITE;
    }

    @Override
    public boolean m_5523_(GuidingCreationEntity entity, Frustum frustum, double x, double y, double z) {
        // Matches the early return in rendering, so an underground figure is never submitted.
        if (entity.isUnderground()) return false;
        // Seen from far away: anything within the render distance whose whole height is in view.
        if (entity.m_20275_(x, y, z) > GuidingCreationEntity.RENDER_DISTANCE * GuidingCreationEntity.RENDER_DISTANCE) {
            return false;
        }
        // The box is padded sideways by the halo radius plus 10 and reaches from 2 below the base
        // to HALO_Y + r above it, so the head and halo keep the entity visible when its base is
        // off screen.
        double r = GuidingCreationEntity.HALO_RADIUS + 10.0;
        return frustum.m_113029_(new AABB(entity.m_20185_() - r, entity.m_20186_() - 2.0, entity.m_20189_() - r,
                entity.m_20185_() + r, entity.m_20186_() + GuidingCreationEntity.HALO_Y + r, entity.m_20189_() + r));
    }

    /**
     * Finds the profile segment holding h, smoothsteps the local fraction and interpolates the two
     * radii. Example: h = 0.04 lies in 0.00–0.08, t = 0.5 stays 0.5, giving 9.0 + 0.5 × (6.5 −
     * 9.0) = 7.75. h = 0 gives 9.0; h above 1.0 gives 0.
     */
    private static float profile(float h) {
        for (int i = 0; i + 1 < PROFILE.length; i++) {
            if (h <= PROFILE[i + 1][0]) {
                float t = (h - PROFILE[i][0]) / (PROFILE[i + 1][0] - PROFILE[i][0]);
                t = t * t * (3F - 2F * t);
                return Mth.m_14179_(t, PROFILE[i][1], PROFILE[i + 1][1]);
            }
        }
        return 0F;
    }

    @Override
    public void m_7392_(GuidingCreationEntity entity, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        if (entity.isUnderground()) return;
        // t is age in seconds; hurt is the entity's counting-down hurt field over 10, so a field
        // of 10 gives about 1.
        float t = (entity.f_19797_ + partialTick) / 20F;
        float hurt = entity.f_20916_ > 0 ? (entity.f_20916_ - partialTick) / 10F : 0F;
        float melt = entity.melt(partialTick);
        float left = entity.groundLeft(partialTick);
        // Returns before the pose is pushed, so the stack stays balanced on this path.
        if (left <= 0.01F) return;
        float sink = entity.fightSink(partialTick);
        // Melting pulls the figure down and spreads its foot.
        float height = HEIGHT * (1F - 0.8F * melt);
        // At melt = 1 the height is 64 × 0.2 = 12.8 and the spread 1.6, applied only to rings
        // below h = 0.2.
        float spread = 1F + 0.6F * melt;

        pose.m_85836_();
        pose.m_252880_(0F, -sink, 0F);
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));

        // Each vertex is {x, y, z, normal x, normal z, height fraction, angle}; slots 5 and 6
        // drive the shading and vein patterns below.
        float[][][] pts = new float[RINGS + 1][SEGMENTS][];
        for (int r = 0; r <= RINGS; r++) {
            float h = r / (float) RINGS;
            float y = h * height;
            // Sway shifts whole rings along x in proportion to h², so the base stays put and the
            // crown drifts up to 0.6 blocks.
            float sway = 0.6F * h * h * Mth.m_14031_(t * 0.5F + h * 2.0F);
            for (int k = 0; k < SEGMENTS; k++) {
                float a = k / (float) SEGMENTS * 6.2831855F;
                // Two travelling ripples change the radius by at most 8%.
                float wob = 1F + 0.05F * Mth.m_14031_(3F * a + t + 6F * h) + 0.03F * Mth.m_14031_(5F * a - 2F * t + 11F * h);
                float rad = profile(h) * wob * (h < 0.2F ? spread : 1F);
                float cx = Mth.m_14089_(a);
                float cz = Mth.m_14031_(a);
                pts[r][k] = new float[]{cx * rad + sway, y, cz * rad, cx, cz, h, a};
            }
        }

        Matrix4f p = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Body alpha follows left: left = 0.5 gives 127.
        int bodyAlpha = (int) (255 * left);
        VertexConsumer body = buffers.m_6299_(RenderType.m_110473_(WHITE));
        for (int r = 0; r < RINGS; r++) {
            for (int k = 0; k < SEGMENTS; k++) {
                // Quad from ring r to r + 1 between angles k and k + 1; the modulo joins the last
                // segment to the first to close the seam.
                float[][] q = {pts[r][k], pts[r + 1][k], pts[r + 1][(k + 1) % SEGMENTS], pts[r][(k + 1) % SEGMENTS]};
                for (float[] v : q) {
                    // Grey peaks mid-height: h(1 − h) is 0.25 at h = 0.5, so c runs from 10 at the
                    // ends to at most 14, with blue 8 higher.
                    int c = (int) (10 + 16 * v[5] * (1F - v[5]) * (0.7F + 0.3F * Mth.m_14031_(v[6] * 2F + t)));
                    body.m_252986_(p, v[0], v[1], v[2]).m_6122_(c, c, c + 8, bodyAlpha)
                            .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(packedLight).m_252939_(n, v[3], 0.2F, v[4]).m_5752_();
                }
            }
        }

        // Veins of light sliding up the figure, brighter when it is hurt.
        VertexConsumer glow = buffers.m_6299_(GuidingGlowRenderType.HALO.apply(WHITE));
        for (int r = 0; r < RINGS; r++) {
            for (int k = 0; k < SEGMENTS; k++) {
                float[][] q = {pts[r][k], pts[r + 1][k], pts[r + 1][(k + 1) % SEGMENTS], pts[r][(k + 1) % SEGMENTS]};
                for (float[] v : q) {
                    // A clamped sine raised to the tenth power leaves thin bright bands;
                    // subtracting t × 1.8 slides them over the surface.
                    float vein = (float) Math.pow(Math.max(0F, Mth.m_14031_(v[6] * 4F + v[5] * 9F - t * 1.8F)), 10D);
                    // A 0.05 floor keeps a faint glow everywhere; height and hurt raise it before
                    // the clamp to 0–1 and the scale by left.
                    float strength = Mth.m_14036_(vein * (0.6F + 0.6F * v[5]) + 0.05F + hurt * 0.7F, 0F, 1F) * left;
                    // Scaling x and z by 1.01 lifts the veins just off the body so the two layers
                    // don't fight over depth.
                    glow.m_252986_(p, v[0] * 1.01F, v[1], v[2] * 1.01F)
                            .m_6122_(40 + (int) (hurt * 160), 90, 255, (int) (strength * 220))
                            .m_7421_(0.5F, 0.5F).m_85969_(0xF000F0).m_5752_();
                }
            }
        }
        // Popped here so the heart is not turned by the body yaw; the halo applies the yaw itself.
        pose.m_85849_();

        // The heart and the halo sit where the entity says, relative to its interpolated base.
        Vec3 base = new Vec3(Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        // pulse swings between 0.5 and 1.0 about 0.41 times a second.
        float pulse = 0.75F + 0.25F * Mth.m_14031_(t * 2.6F);
        // The heart height is shrunk by the same melt factor as the mesh and lowered by sink so it
        // stays in the chest.
        Vec3 heart = entity.heart().m_82546_(entity.m_20182_());
        VertexConsumer light = buffers.m_6299_(GuidingGlowRenderType.SOFT_LIGHT.apply(SOFT));
        glowSprite(pose, light, (float) heart.f_82479_, (float) (heart.f_82480_ * (1F - 0.8F * melt)) - sink,
                (float) heart.f_82481_, 5F, (int) ((120F * pulse + 100F * hurt) * left));

        Vec3 halo = entity.halo().m_82546_(entity.m_20182_());
        // fade is (1 − 2 × melt) × left, so melt 0.25 halves it and it is gone by melt 0.5.
        if (melt < 0.5F) {
            halo(pose, buffers, (float) halo.f_82479_, (float) halo.f_82480_ - sink, (float) halo.f_82481_,
                    -bodyYaw, GuidingCreationEntity.HALO_RADIUS, t, (1F - 2F * melt) * left);
        }
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** A vertical ring of light facing the way the figure faces. */
    private static void halo(PoseStack pose, MultiBufferSource buffers, float x, float y, float z, float yaw,
                             float radius, float t, float fade) {
        if (fade <= 0.01F) return;
        VertexConsumer vc = buffers.m_6299_(GuidingGlowRenderType.HALO.apply(WHITE));
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        Matrix4f m = pose.m_85850_().m_252922_();
        // The band half-width breathes between 0.7 and 1.1 around the radius.
        float width = 0.9F + 0.2F * Mth.m_14031_(t * 1.3F);
        for (int i = 0; i < HALO_SEGMENTS; i++) {
            float a0 = i / (float) HALO_SEGMENTS * 6.2831855F;
            float a1 = (i + 1) / (float) HALO_SEGMENTS * 6.2831855F;
            // Alpha ranges 90 to 210 before fade, with three bright lobes circling as t advances.
            int alpha = (int) (fade * (150 + 60 * Mth.m_14031_(a0 * 3F - t * 2F)));
            float ri = radius - width, ro = radius + width;
            // Each segment is an inner-to-outer quad in the local x–y plane, turned by the yaw;
            // lightmap 0xF000F0 draws it fully lit.
            vc.m_252986_(m, Mth.m_14089_(a0) * ri, Mth.m_14031_(a0) * ri, 0F).m_6122_(110, 160, 255, alpha).m_7421_(0F, 0F).m_85969_(0xF000F0).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a0) * ro, Mth.m_14031_(a0) * ro, 0F).m_6122_(110, 160, 255, alpha).m_7421_(1F, 0F).m_85969_(0xF000F0).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a1) * ro, Mth.m_14031_(a1) * ro, 0F).m_6122_(110, 160, 255, alpha).m_7421_(1F, 1F).m_85969_(0xF000F0).m_5752_();
            vc.m_252986_(m, Mth.m_14089_(a1) * ri, Mth.m_14031_(a1) * ri, 0F).m_6122_(110, 160, 255, alpha).m_7421_(0F, 1F).m_85969_(0xF000F0).m_5752_();
        }
        pose.m_85849_();
    }

    private void glowSprite(PoseStack pose, VertexConsumer vc, float x, float y, float z, float size, int alpha) {
        if (size <= 0.01F || alpha <= 0) return;
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        // Rotating by the camera orientation keeps the square facing the viewer.
        pose.m_252781_(this.f_114476_.m_253208_());
        Matrix4f m = pose.m_85850_().m_252922_();
        float[][] q = {{-size, -size, 0F, 1F}, {size, -size, 1F, 1F}, {size, size, 1F, 0F}, {-size, size, 0F, 0F}};
        for (float[] c : q) {
            vc.m_252986_(m, c[0], c[1], 0F).m_6122_(60, 120, 255, Math.min(255, alpha))
                    .m_7421_(c[2], c[3]).m_85969_(0xF000F0).m_5752_();
        }
        pose.m_85849_();
    }
}
