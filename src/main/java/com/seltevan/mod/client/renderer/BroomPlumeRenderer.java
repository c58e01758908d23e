package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws a textured exhaust plume behind each ridden Broom Jet.
 *
 * <p>The plume is drawn as a separate pass after translucent blocks, at the broom's interpolated
 * position and orientation.
 *
 * <h3>Geometry</h3>
 * Each pass is one vertical and one horizontal quad running back from the nozzle, each drawn twice
 * with opposite winding so it shows from both sides.
 *
 * <h3>What is shown</h3>
 * Driven by {@link BroomJetEntity#visualThrust}. On the ground the flame is short and faint, in
 * flight it is longer, and the afterburner shows a long, bright burn with an extra inner core.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class BroomPlumeRenderer {

    private BroomPlumeRenderer() { }

    private static final ResourceLocation PLUME =
            new ResourceLocation("seltevan", "textures/entity/broom_jet_plume.png");

    /** Plumes are drawn for jets within this distance of the camera along each axis. */
    private static final double RANGE = 128.0D;

    /** Nozzle position in the broom's local frame. */
    private static final float NOZZLE_Y = 0.34F;
    private static final float NOZZLE_Z = 1.02F;

    /** Frames in the sheet and the rate it is stepped at. */
    private static final int FRAMES = 8;
    private static final float FPS = 2.0F;

    /**
     * How tall one band is in UV space.
     */
    private static final float BAND_V = 16.0F / 256.0F;

    /**
     * Plume width multiplier for a throttle percentage. Higher throttle pinches the flame; the
     * afterburner widens it again.
     */
    private static float nozzleWidth(int powerKw, boolean afterburning) {
        // With the afterburner on, the multiplier runs from 0.85 at 80% to 1.15 at 100%; below 80%
        // it falls under 0.85.
        if (afterburning) return 0.85f + 0.30f * (powerKw - 80) / 20f;
        if (powerKw <= 0) return 1.0f;
        // Without it, 80% throttle gives 0.72 and 40% gives 0.86.
        return 1.0f - 0.28f * (powerKw / 80f);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();

        boolean drewAny = false;
        // The search box is 256 on each side around the camera, so 128 reaches along each axis, a
        // cube rather than a sphere.
        for (BroomJetEntity broom : mc.f_91073_.m_45976_(
                BroomJetEntity.class, AABB.m_165882_(cam, RANGE * 2, RANGE * 2, RANGE * 2))) {
            // Only ridden jets burn.
            if (broom.m_213877_() || broom.m_6688_() == null) {
                continue;
            }
            // Idle jets draw no plume unless the afterburner flag is set, but drawPlume still
            // ignores that flag outside flight mode.
            if (broom.visualThrust() <= 0.01F && !broom.afterburner()) {
                continue; // idle
            }

            // Interpolated position, so the plume keeps up with the hull between ticks.
            double ex = Mth.m_14139_(partialTick, broom.f_19790_, broom.m_20185_());
            double ey = Mth.m_14139_(partialTick, broom.f_19791_, broom.m_20186_());
            double ez = Mth.m_14139_(partialTick, broom.f_19792_, broom.m_20189_());

            // Draw in camera-relative space.
            pose.m_85836_();
            pose.m_85837_(ex - cam.f_82479_, ey - cam.f_82480_, ez - cam.f_82481_);
            drawPlume(broom, pose, buffer, partialTick);
            pose.m_85849_();
            drewAny = true;
        }

        // Flush the plume buffer once after all jets are drawn.
        if (drewAny) {
            // The type is requested again by texture here, which must match the type drawPlume
            // writes to for the flush to reach its vertices.
            buffer.m_109912_(RenderType.m_110488_(PLUME));
        }

    }

    private static void drawPlume(BroomJetEntity broom, PoseStack pose, MultiBufferSource buffer,
                                  float partialTick) {
        float t = broom.visualThrust();

        // The afterburner only counts in flight mode.
        boolean flight = broom.isFlightMode();
        boolean ab = flight && broom.afterburner();

        // Match the hull's yaw, pitch and roll.
        float yaw = Mth.m_14189_(partialTick, broom.f_19859_, broom.m_146908_());
        float pitch = Mth.m_14189_(partialTick, broom.f_19860_, broom.m_146909_());
        float roll = broom.roll(partialTick);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        pose.m_252781_(Axis.f_252403_.m_252977_(-roll));

        // ---- width -------------------------------------------------------------------------
        float width = nozzleWidth(Math.round(t * 100f), ab);

        // ---- length ------------------------------------------------------------------------
        // Ground 0.28 -> 0.7, flight 0.45 -> 1.2, afterburner 2.4 -> 4.4 over 80-100% thrust.
        float length = ab ? 2.4F + 2.0F * (t * 100f - 80f) / 20f
                : flight ? 0.45F + 0.75F * t
                : 0.28F + 0.42F * t;
        float halfW = (ab ? 0.30F : flight ? 0.17F : 0.13F) * width;

        float alpha = ab ? 1.0F : flight ? 0.55F + 0.45F * t : 0.34F + 0.26F * t;

        // ---- frame -------------------------------------------------------------------------
        // The afterburner uses bands 0-7, everything else bands 8-15.
        int frame = (int) (((broom.f_19797_ + partialTick) * FPS) % FRAMES);
        int band = (ab ? 0 : 8) + frame;
        // Each band is 16 pixels high in a 256-pixel sheet, so 16 bands fill it exactly.
        float v0 = band * BAND_V;
        float v1 = v0 + BAND_V;

        VertexConsumer c = buffer.m_6299_(RenderType.m_110488_(PLUME));
        PoseStack.Pose last = pose.m_85850_();

        // ---- passes ------------------------------------------------------------------------
        // Faint wide outer glow, the main flame, and on afterburner a bright inner core.
        pass(c, last, halfW * 2.3F, length * 1.12F, alpha * 0.26F, v0, v1);

        pass(c, last, halfW, length, alpha, v0, v1);

        if (ab) {
            pass(c, last, halfW * 0.52F, length * 0.86F, alpha * 0.95F, v0, v1);
        }
    }

    /** One vertical and one horizontal quad of the plume. */
    private static void pass(VertexConsumer c, PoseStack.Pose pose, float halfW, float length,
                             float alpha, float v0, float v1) {
        quad(c, pose, halfW, length, alpha, v0, v1, true);
        quad(c, pose, halfW, length, alpha, v0, v1, false);
    }

    /**
     * One quad running back from the nozzle: vertical when {@code side} is set, otherwise
     * horizontal.
     *
     * <p>Drawn twice with the winding reversed so it shows from both sides.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose pose, float halfW, float length,
                             float alpha, float v0, float v1, boolean side) {
        // A vertical quad spreads in Y and a horizontal one in X; the other axis is zero.
        float across = side ? 0F : halfW;
        float along = side ? halfW : 0F;
        // Alpha is taken as 0 to 1 here, so the 0.26 glow at full flame gives about 66.
        int A = (int) (alpha * 255f);

        for (int p = 0; p < 2; p++) {
            boolean flip = p == 1;

            // The reversed copy also mirrors U and Z so the texture lines up on both faces.
            float uA = flip ? 1f : 0f;
            float uB = flip ? 0f : 1f;
            // The flipped copy swaps both the Z ends and the U ends together, which reverses the
            // winding while the texture still runs nozzle to tip.
            float zA = flip ? NOZZLE_Z + length : NOZZLE_Z;
            float zB = flip ? NOZZLE_Z : NOZZLE_Z + length;

            vert(c, pose, -across, NOZZLE_Y - along, zA, uA, v1, A);
            vert(c, pose, across, NOZZLE_Y + along, zA, uA, v0, A);
            vert(c, pose, across, NOZZLE_Y + along, zB, uB, v0, A);
            vert(c, pose, -across, NOZZLE_Y - along, zB, uB, v1, A);
        }
    }

    private static void vert(VertexConsumer c, PoseStack.Pose pose, float x, float y, float z,
                             float u, float v, int a) {
        // Full bright, no overlay, normal pointing up.
        c.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_252943_(), 0F, 1F, 0F)
                .m_5752_();
    }
}
