/*
 * Keeps a shared GuideRope simulated on each client tick and draws it each frame as a gold thread
 * from the player's hand to a hub above the wheel site. The tick handler steps or sleeps the rope
 * depending on the site, the held hourglass and the island dimension. The render handler repeats
 * those checks, also requires the rope to be live, and reads interpolated rope points between a
 * freshly computed hand and hub. Each segment becomes two crossed textured quads whose alpha
 * combines a hub-distance fade, smoothstep tapers near the hand and camera, and a brighter middle.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.client.data.WheelSiteClientData;
import com.seltevan.mod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client-side: keeps the {@link GuideRope} simulated while the player wields a
 * Soul Hourglass on the island, and draws it as a glowing gold thread — a
 * cylinder ribbon between the hand and the wheel hub. It fades in near the hand
 * and near the camera, and the whole thread fades as the hand nears the hub.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HourglassThreadRenderer {

    private HourglassThreadRenderer() {}

    /**
     * Texture drawn along the thread; V runs along its length and U across its width.
     */
    private static final ResourceLocation THREAD =
            new ResourceLocation("seltevan", "textures/aura/wheel_rope.png");

    /** Wheel hub height above the site block. */
    private static final double HUB = 2.7F;
    /**
     * Hand-to-hub distance below which the thread is hidden; it is fully
     * opaque from FADE_FULL on.
     */
    private static final double FADE_NEAR = 2.5;
    private static final double FADE_FULL = 6.0;
    /**
     * Path length from the hand, in blocks, over which segment alpha eases from 0 to 1; TAPER_CAM
     * does the same for segments near the camera.
     */
    private static final double TAPER_PATH = 3.2;
    private static final double TAPER_CAM = 2.8;
    /**
     * Half-width of each quad, so each of the two crossed ribbons is 0.09 blocks across.
     */
    private static final float WIDTH = 0.045F;
    /** Hand pivot: offset from the body, forward and to the side. */
    private static final double HAND_OUT = 0.34;
    private static final double HAND_SIDE = 0.28;
    /** Texture scroll speed along the thread. */
    private static final double FLOW = 0.55;

    /**
     * Single rope shared by both handlers: ticks advance it, frames only read it.
     */
    private static final GuideRope ROPE = new GuideRope();

    /* ------------------------------ simulation (tick) ------------------------------ */

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase continues, so the rope is stepped once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // While paused the rope is left as it is.
        if (player == null || mc.f_91073_ == null || mc.m_91104_()) return;
        BlockPos site = WheelSiteClientData.get();
        if (site == null || !holdsHourglass(player)
                || !player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
            // Any failing condition puts the rope to sleep and skips the step.
            ROPE.sleep();
            return;
        }
        // Partial 1 gives the current-tick hand position; the hub depends only on the site.
        ROPE.step(mc.f_91073_, handOf(player, 1F), hubOf(site));
    }

    /**
     * Blends previous and current body yaw and position by partial, lifts the point 1.15 blocks,
     * then pushes it HAND_OUT forward and HAND_SIDE sideways. At yaw 0, forward is (0,0,1) and
     * side is (1,0,0), so the hand sits 0.34 along +z and 0.28 along +x.
     */
    private static Vec3 handOf(LocalPlayer player, float partial) {
        double yaw = Math.toRadians(Mth.m_14189_(partial, player.f_20884_, player.f_20883_));
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        return new Vec3(
                Mth.m_14139_(partial, player.f_19854_, player.m_20185_()),
                Mth.m_14139_(partial, player.f_19855_, player.m_20186_()) + 1.15,
                Mth.m_14139_(partial, player.f_19856_, player.m_20189_()))
                .m_82549_(forward.m_82490_(HAND_OUT))
                .m_82549_(side.m_82490_(HAND_SIDE));
    }

    /**
     * Centres on the block's column (+0.5 on x and z) and raises the point HUB blocks.
     */
    private static Vec3 hubOf(BlockPos site) {
        return new Vec3(site.m_123341_() + 0.5, site.m_123342_() + HUB, site.m_123343_() + 0.5);
    }

    /* ------------------------------ rendering (world) ------------------------------ */

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after translucent blocks; a MINIMAL particle setting hides the thread entirely.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) return;
        if (!player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM) || !holdsHourglass(player)) return;
        BlockPos site = WheelSiteClientData.get();
        // Gating mirrors the tick handler; in addition, nothing is drawn unless the rope reports
        // live.
        if (site == null || !ROPE.live()) return;

        float partial = event.getPartialTick();
        Vec3 start = handOf(player, partial);
        Vec3 end = hubOf(site);

        double total = start.m_82554_(end);
        if (total < FADE_NEAR) return; // hand already on the hub
        // Example: a total of 4.25 gives (4.25 - 2.5) / 3.5 = 0.5; from 6 blocks on the value
        // clamps to 1.
        float endAlpha = (float) Math.min(1.0, (total - FADE_NEAR) / (FADE_FULL - FADE_NEAR));

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Translating by the negative camera position lets vertices be given in world coordinates;
        // the matching pop is at the end.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // Texture creeps toward the hub.
        double flow = -(((mc.f_91073_.m_46467_() % 400L) + partial) / 20.0) * FLOW;
        // Texture repeats scale with length at 0.6 per block, at least 2; 10 blocks gives 6. The
        // flow term wraps every 400 ticks, which is 400 / 20 * 0.55 = 11 whole repeats, so the
        // wrap keeps the texture phase.
        double repeats = Math.max(2.0, total * 0.6);

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer vc = buffers.m_6299_(AuraRenderType.SIGIL_THROUGH.apply(THREAD));
        Matrix4f m = pose.m_85850_().m_252922_();

        // The first and last points are replaced by the interpolated hand and the hub, so the
        // thread stays attached to them between ticks; inner points come from the rope.
        int links = ROPE.points();
        Vec3 prev = null;
        float prevV = 0F;
        double walked = 0;
        for (int i = 0; i < links; i++) {
            double t = (double) i / (links - 1);
            Vec3 p = i == 0 ? start : (i == links - 1 ? end : ROPE.at(i, partial));
            float v = (float) (t * repeats + flow);
            if (prev != null) {
                // Camera fade is measured at the segment midpoint.
                float crest = (float) (1.0 - Math.abs(t - 0.5) * 1.2); // warm mid-run
                walked += prev.m_82554_(p);
                // walked is the running path length from the hand, so segments within the first
                // TAPER_PATH blocks fade in; at 1.6 blocks ease gives 0.5.
                float taperPath = ease(walked / TAPER_PATH);  // hand
                float taperCam = ease(prev.m_82549_(p).m_82490_(0.5).m_82554_(cam) / TAPER_CAM);
                // crest runs from 0.4 at either end (t of 0 or 1) to 1 at t 0.5; with every other
                // factor at 1, the middle segment gets alpha 215.
                int alpha = (int) (215 * endAlpha * taperPath * taperCam * Math.max(0.25F, crest));

                Vec3 seg = p.m_82546_(prev);
                if (seg.m_82556_() > 0.002025F) { // > 0.045 blocks: no degenerate quads
                    Vec3 d = seg.m_82541_();
                    // The reference switches to the x axis when the segment is nearly vertical,
                    // where a cross product with up would almost vanish.
                    Vec3 ref = Math.abs(d.f_82480_) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
                    // Each segment builds its frame from a fixed reference axis
                    // rather than a parallel transport.
                    Vec3 u = d.m_82537_(ref).m_82541_();
                    // u, v2 and d form an orthonormal frame; u and v2 each serve as one ribbon's
                    // width axis and as the other ribbon's normal.
                    Vec3 v2 = u.m_82537_(d).m_82541_();
                    ribbon(vc, m, prev, p, prevV, v, alpha, u, v2);
                }
            }
            prev = p;
            prevV = v;
        }
        // Ending the batch here flushes this render type at once, while the camera translation is
        // still on the pose.
        buffers.m_109912_(AuraRenderType.SIGIL_THROUGH.apply(THREAD));

        pose.m_85849_();
    }

    /**
     * Clamps x to [0,1], then applies the smoothstep 3t² - 2t³; 0.5 maps to 0.5, and 0 and 1 stay
     * fixed.
     */
    private static float ease(double x) {
        float t = (float) Math.min(1.0, Math.max(0.0, x));
        return t * t * (3 - 2 * t);
    }

    /** Two thin orthogonal ribbons, so the thread has thickness from every angle. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                               float v0, float v1, int alpha, Vec3 u, Vec3 v2) {
        // Each plane emits one quad in the order a-off, b-off, b+off, a+off. U is 0 on the minus
        // edge and 1 on the plus edge, and V runs from v0 to v1 along the segment.
        for (int plane = 0; plane < 2; plane++) {
            Vec3 off = (plane == 0 ? u : v2).m_82490_(WIDTH);
            Vec3 n = plane == 0 ? v2 : u;
            vertex(vc, m, a.f_82479_ - off.f_82479_, a.f_82480_ - off.f_82480_, a.f_82481_ - off.f_82481_, 0f, v0, alpha, n);
            vertex(vc, m, b.f_82479_ - off.f_82479_, b.f_82480_ - off.f_82480_, b.f_82481_ - off.f_82481_, 0f, v1, alpha, n);
            vertex(vc, m, b.f_82479_ + off.f_82479_, b.f_82480_ + off.f_82480_, b.f_82481_ + off.f_82481_, 1f, v1, alpha, n);
            vertex(vc, m, a.f_82479_ + off.f_82479_, a.f_82480_ + off.f_82480_, a.f_82481_ + off.f_82481_, 1f, v0, alpha, n);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z,
                               float u, float v, int alpha, Vec3 n) {
        // Fixed warm gold tint; only alpha varies per segment.
        vc.m_252986_(m, (float) x, (float) y, (float) z)
                .m_6122_(255, 212, 132, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880) // full brightness
                .m_5601_((float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    /**
     * True if either of the two stacks read from the player is the Soul Hourglass.
     */
    private static boolean holdsHourglass(LocalPlayer player) {
        return player.m_21205_().m_150930_(ModItems.SOUL_HOURGLASS.get())
                || player.m_21206_().m_150930_(ModItems.SOUL_HOURGLASS.get());
    }
}
