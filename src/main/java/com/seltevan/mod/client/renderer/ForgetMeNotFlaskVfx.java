package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.entity.ForgetMeNotFlask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The forget-me-not flask: a falling bottle trailing a fading ribbon, and the
 * burst of coloured light it leaves when it lands.
 *
 * Every stroke is built by hand in {@link AuraRenderType#GLOW}. A burst plays
 * four beats over {@link #LIFE} ticks:
 *
 *   FLASH    an oversized orb over the landing point, gone after {@link #FLASH} ticks.
 *   RING     a flat disc on the ground that grows and fades.
 *   CROWN    a closed ring of panels rising around the spot, then settling
 *            back down as it fades.
 *   DROPLETS a handful of glowing beads arcing outward and back.
 */
@Mod.EventBusSubscriber(
        modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class ForgetMeNotFlaskVfx {

    private ForgetMeNotFlaskVfx() {}

    /**
     * Builds a texture path under the mod's aura folder; the name is used bare, so "flask_orb"
     * resolves to textures/aura/flask_orb.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    private static final ResourceLocation ORB   = tex("flask_orb");
    private static final ResourceLocation RING  = tex("flask_ring");
    private static final ResourceLocation CROWN = tex("flask_crown");

    /** Cull ring, blocks. How far away still draws. */
    private static final double RANGE = 96;
    /** One burst's lifetime, ticks. */
    private static final float LIFE = 18;
    /** The flash at the front of it, ticks. */
    private static final float FLASH = 6;

    /**
     * Declared but not read anywhere in this class; ring and crown widths come from their own
     * constants in drawBurst.
     */
    private static final float SPREAD = 4.0F;

    private static final int CROWN_PANELS = 14;
    private static final int DROPLETS = 10;

    /**
     * A burst keeps its own colour and spawn tick, so it renders unchanged after the flask entity
     * is gone. The seed fixes the droplet pattern for the burst's whole life.
     */
    private record Burst(Vec3 at, float r, float g, float b, long born, int seed) {}

    private static final List<Burst> BURSTS = new ArrayList<>();
    private static ClientLevel burstLevel;
    /** Game time when {@link #burstLevel} was set; frame times are measured from it so they stay small as floats. */
    private static long origin;
    /** Hard cap on live bursts. */
    private static final int MAX_BURSTS = 48;

    /** Queues a burst at the flask's position, tinted by its colour. */
    public static void burst(ForgetMeNotFlask flask) {
        // Bursts are queued only while a client level exists; a call with no level is dropped.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A burst queued right after a level change must not join bursts from the old level, whose
        // tick counts belong to a different clock.
        if (burstLevel != mc.f_91073_) { BURSTS.clear(); burstLevel = mc.f_91073_; origin = mc.f_91073_.m_46467_(); }
        // Oldest burst yields first, so the queue never grows past the cap.
        if (BURSTS.size() >= MAX_BURSTS) BURSTS.remove(0);
        // The colour is boosted once here and kept, rather than recomputed every frame.
        float[] c = glow(flask.colour());
        BURSTS.add(new Burst(flask.m_20182_(), c[0], c[1], c[2],
            mc.f_91073_.m_46467_(), flask.m_19879_()));
    }

    /**
     * Boost a colour's peak channel to 1 so it reads as light, not pigment.
     */
    private static float[] glow(int rgb) {
        // Reads 0xRRGGBB; bits above the low 24 are ignored.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // The floor of 0.05 stops a division by zero on pure black and limits the boost to 20x, so
        // 0x000000 stays black and 0x010101 becomes about 0.078 per channel instead of 1.
        float max = Math.max(0.05f, Math.max(r, Math.max(g, b)));
        // Hue is kept and the brightest channel lands on 1, e.g. (0.5, 0.25, 0) becomes (1, 0.5,
        // 0).
        return new float[] { r / max, g / max, b / max };
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing after translucent blocks lets the glow sit over water and glass instead of being
        // hidden by them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Bursts belong to the level they were spawned in; drop them on a
        // level change.
        if (burstLevel != mc.f_91073_) { BURSTS.clear(); burstLevel = mc.f_91073_; origin = mc.f_91073_.m_46467_(); }

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = event.getPartialTick();
        // Fractional tick time since the level was set, so fades and pulses move smoothly between ticks.
        float now = (float) (mc.f_91073_.m_46467_() - origin) + partial;

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        Matrix4f m = pose.m_85850_().m_252922_();
        var facing = camera.m_253121_();

        boolean drewAny = false;

        // The bottles in flight.
        for (ForgetMeNotFlask flask : mc.f_91073_.m_45976_(
                ForgetMeNotFlask.class, AABB.m_165882_(cam, RANGE * 2, RANGE * 2, RANGE * 2))) {
            // A removed flask can still be in the query result for a frame; skipping it stops a
            // bottle being drawn where it already burst.
            if (flask.m_213877_()) continue;
            drawFlask(flask, partial, now, cam, m, facing, buffer);
            drewAny = true;
        }

        // And the bursts they left behind.
        Iterator<Burst> it = BURSTS.iterator();
        while (it.hasNext()) {
            Burst b = it.next();
            float age = now - (b.born - origin);
            // A negative age means the level clock went backwards, for example on a time change,
            // and such a burst would never expire, so it is dropped too.
            if (age > LIFE || age < 0) { it.remove(); continue; }
            // Out-of-range bursts are skipped but kept, so they still expire on time and can
            // reappear if the camera comes back within range.
            if (b.at.m_82557_(cam) > RANGE * RANGE) continue;
            drawBurst(b, age, cam, m, facing, buffer);
            drewAny = true;
        }

        // Each glow buffer is flushed only on frames where something was drawn; all three are
        // flushed together because a burst writes to every one of them.
        if (drewAny) {
            buffer.m_109912_(AuraRenderType.GLOW.apply(ORB));
            buffer.m_109912_(AuraRenderType.GLOW.apply(RING));
            buffer.m_109912_(AuraRenderType.GLOW.apply(CROWN));
        }
    }

    // ---- the falling bottle -----------------------------------------------

    private static void drawFlask(ForgetMeNotFlask flask, float partial, float now, Vec3 cam,
                                  Matrix4f m, Quaternionf facing, MultiBufferSource buffer) {
        float[] c = glow(flask.colour());
        // Positions are camera-relative so the float vertices keep their precision far from the
        // origin.
        Vec3 at = new Vec3(
            Mth.m_14139_(partial, flask.f_19790_, flask.m_20185_()) - cam.f_82479_,
            Mth.m_14139_(partial, flask.f_19791_, flask.m_20186_()) - cam.f_82480_,
            Mth.m_14139_(partial, flask.f_19792_, flask.m_20189_()) - cam.f_82481_);

        VertexConsumer vc = buffer.m_6299_(AuraRenderType.GLOW.apply(ORB));

        // Trail: old world positions stored on the entity, drawn as fading ribbons.
        Vec3 prev = at;
        int n = flask.trailCount();
        for (int i = 0; i < n; i++) {
            Vec3 p = flask.trailPoint(i);
            // A null trail point ends the trail early even when trailCount reports more.
            if (p == null) break;
            p = p.m_82546_(cam);
            // The ribbon narrows over eight segments; from the ninth point on the width and
            // brightness go negative and vertex clamps the colour to black.
            float t0 = i / 8f, t1 = (i + 1) / 8f;
            ribbon(vc, m, prev, p, 0.16f * (1 - t0), 0.16f * (1 - t1),
                0.55f * (1 - t0), 0.55f * (1 - t1), c);
            prev = p;
        }

        // The bottle itself — a small glowing orb, bright at its core.
        float pulse = 1.0f + 0.12f * Mth.m_14031_(now * 0.9f + flask.m_19879_());
        // Two stacked orbs: a wide dim halo and a small core lifted toward white, e.g. a channel
        // of 0 gives 0.55 in the core.
        billboard(vc, m, facing, at, 0.42f * pulse, c[0] * 0.55f, c[1] * 0.55f, c[2] * 0.55f);
        billboard(vc, m, facing, at, 0.17f * pulse, 0.55f + 0.45f * c[0], 0.55f + 0.45f * c[1],
            0.55f + 0.45f * c[2]);
    }

    /** A flat ribbon between two points, its width going from wa to wb. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                               float wa, float wb, float ka, float kb, float[] c) {
        Vec3 along = b.m_82546_(a);
        // Zero-length segments are skipped because normalising a zero cross product would give
        // NaN.
        if (along.m_82556_() < 1.0e-6) return;
        // Any perpendicular will do for a soft trail — find one.
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        // Crossing with the midpoint, which is camera-relative, gives a side roughly perpendicular
        // to both the segment and the view line, so the ribbon does not go edge-on.
        Vec3 side = along.m_82537_(mid).m_82541_();
        // The cross product is zero when the segment points at the camera, and the normalised side
        // becomes non-finite; that segment is skipped.
        if (!Double.isFinite(side.f_82479_)) return;

        Vec3 sa = side.m_82490_(wa), sb = side.m_82490_(wb);
        vertex(vc, m, a.f_82479_ - sa.f_82479_, a.f_82480_ - sa.f_82480_, a.f_82481_ - sa.f_82481_, 0, 0.5f, c, ka);
        vertex(vc, m, b.f_82479_ - sb.f_82479_, b.f_82480_ - sb.f_82480_, b.f_82481_ - sb.f_82481_, 0, 0.5f, c, kb);
        vertex(vc, m, b.f_82479_ + sb.f_82479_, b.f_82480_ + sb.f_82480_, b.f_82481_ + sb.f_82481_, 1, 0.5f, c, kb);
        vertex(vc, m, a.f_82479_ + sa.f_82479_, a.f_82480_ + sa.f_82480_, a.f_82481_ + sa.f_82481_, 1, 0.5f, c, ka);
    }

    // ---- the burst --------------------------------------------------------

    private static void drawBurst(Burst b, float age, Vec3 cam, Matrix4f m, Quaternionf facing,
                                  MultiBufferSource buffer) {
        float t = age / LIFE;
        float[] c = { b.r, b.g, b.b };
        Vec3 at = b.at.m_82546_(cam);

        // spread: how wide the ring and crown are. fade: how brightly the
        // ring and crown are lit. Both ease out: bright on impact, then
        // spending.
        float spread = 1 - (1 - t) * (1 - t) * (1 - t);
        // fade at t = 0.5 is 0.25, so the ring and crown dim long before they stop growing.
        float fade = (1 - t) * (1 - t);

        // 1. The flash: an orb that grows as it fades out.
        if (age < FLASH) {
            float f = 1 - age / FLASH;
            VertexConsumer orb = buffer.m_6299_(AuraRenderType.GLOW.apply(ORB));
            // The flash doubles as it dies: half-size 0.6 at impact and 2.2 at FLASH ticks, with
            // brightness f reaching 0.
            billboard(orb, m, facing, at.m_82520_(0, 0.3, 0),
                0.6f + 1.6f * (1 - f), f * (0.6f + 0.4f * c[0]),
                f * (0.6f + 0.4f * c[1]), f * (0.6f + 0.4f * c[2]));
        }

        // 2. The ring on the ground: one textured quad growing with spread.
        VertexConsumer ring = buffer.m_6299_(AuraRenderType.GLOW.apply(RING));
        // The ring grows from 0.3 to 4.0 blocks, half-width, over the burst.
        float rad = 0.3f + 3.7f * spread;
        // A small lift above the ground plane keeps the ring from z-fighting with the block top.
        flat(ring, m, at.m_82520_(0, 0.06, 0), rad,
            c[0] * fade, c[1] * fade, c[2] * fade);

        // 3. The crown. A closed ring of panels, each carrying the whole
        //    CROWN texture, rising and settling with crownH.
        VertexConsumer crown = buffer.m_6299_(AuraRenderType.GLOW.apply(CROWN));
        float crownR = 0.35f + 1.9f * spread;   // a little inside the ring's edge
        // Height rises to 1.5 at about t = 0.38 and falls back to 0 at t ≈ 0.77, after which the
        // panels stay flat until the burst expires.
        float crownH = 1.5f * Mth.m_14031_((float) Math.PI * Math.min(1f, t * 1.3f));
        float k = 0.8f * fade;
        for (int i = 0; i < CROWN_PANELS; i++) {
            double a0 = (float) (2 * Math.PI) * i / CROWN_PANELS;
            double a1 = (float) (2 * Math.PI) * (i + 1) / CROWN_PANELS;
            double x0 = Math.cos(a0) * crownR, z0 = Math.sin(a0) * crownR;
            double x1 = Math.cos(a1) * crownR, z1 = Math.sin(a1) * crownR;
            // The top edge leans out as the flare blooms.
            double flare = 1.0 + 0.35 * spread;
            vertex(crown, m, at.f_82479_ + x0, at.f_82480_, at.f_82481_ + z0, 0, 1, c, k);
            vertex(crown, m, at.f_82479_ + x1, at.f_82480_, at.f_82481_ + z1, 1, 1, c, k);
            vertex(crown, m, at.f_82479_ + x1 * flare, at.f_82480_ + crownH, at.f_82481_ + z1 * flare, 1, 0, c, k);
            vertex(crown, m, at.f_82479_ + x0 * flare, at.f_82480_ + crownH, at.f_82481_ + z0 * flare, 0, 0, c, k);
        }

        // 4. Droplets — glowing beads arcing up and out, then gone.
        VertexConsumer drop = buffer.m_6299_(AuraRenderType.GLOW.apply(ORB));
        // The seed is the flask's entity id, so the same burst gets the same droplets every frame.
        Random rng = new Random(b.seed * 31L + 7);
        for (int i = 0; i < DROPLETS; i++) {
            double ang = (float) (2 * Math.PI) * (i + rng.nextDouble() * 0.6) / DROPLETS;
            double out = 0.10 + rng.nextDouble() * 0.10;
            double up = 0.16 + rng.nextDouble() * 0.12;
            // Age is in ticks; the parabola rises at up per tick and comes back to 0 at age = up /
            // 0.02, between 8 and 14 ticks.
            double y = up * age - 0.02 * age * age;   // a parabola: rise, fall
            // Droplets that have sunk more than 0.05 below the start height are hidden for the
            // rest of the burst.
            if (y < -0.05) continue;
            Vec3 p = at.m_82520_(Math.cos(ang) * out * age, y + 0.1, Math.sin(ang) * out * age);
            float dk = 0.9f * (1 - t);
            billboard(drop, m, facing, p, 0.13f, c[0] * dk, c[1] * dk, c[2] * dk);
        }
    }

    // ---- vertex helpers ---------------------------------------------------

    /** A camera-facing quad. */
    private static void billboard(VertexConsumer vc, Matrix4f m, Quaternionf facing,
                                  Vec3 at, float half, float r, float g, float b) {
        var corners = new Vector3f[] {
            new Vector3f(-half, -half, 0), new Vector3f(half, -half, 0),
            new Vector3f(half, half, 0), new Vector3f(-half, half, 0) };
        // V runs top-down, so the bottom corners take v = 1 and the texture is not drawn upside
        // down.
        float[][] uv = { {0, 1}, {1, 1}, {1, 0}, {0, 0} };
        float[] c = { r, g, b };
        for (int i = 0; i < 4; i++) {
            corners[i].rotate(facing);
            vertex(vc, m, at.f_82479_ + corners[i].x(), at.f_82480_ + corners[i].y(), at.f_82481_ + corners[i].z(),
                uv[i][0], uv[i][1], c, 1.0f);
        }
    }

    /** A flat quad on the XZ plane. */
    private static void flat(VertexConsumer vc, Matrix4f m, Vec3 at, float rad,
                             float r, float g, float b) {
        float[] c = { r, g, b };
        vertex(vc, m, at.f_82479_ - rad, at.f_82480_, at.f_82481_ - rad, 0, 0, c, 1);
        vertex(vc, m, at.f_82479_ - rad, at.f_82480_, at.f_82481_ + rad, 0, 1, c, 1);
        vertex(vc, m, at.f_82479_ + rad, at.f_82480_, at.f_82481_ + rad, 1, 1, c, 1);
        vertex(vc, m, at.f_82479_ + rad, at.f_82480_, at.f_82481_ - rad, 1, 0, c, 1);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z,
                               float u, float v, float[] c, float k) {
        // Colour is clamped per channel after scaling, so brightness k above 1 saturates instead
        // of wrapping; alpha is always 1, so fading relies on colour going dark.
        vc.m_252986_(m, (float) x, (float) y, (float) z)
            .m_85950_(clamp(c[0] * k), clamp(c[1] * k), clamp(c[2] * k), 1.0f)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(0xF000F0)
            .m_5601_(0, 1, 0)
            .m_5752_();
    }

    private static float clamp(float f) { return Math.max(0, Math.min(1, f)); }
}
