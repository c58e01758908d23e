/*
 * Draws additive glow effects once per frame at the after-translucent-blocks stage. These are
 * halos for Lantern Bearers near the camera, for players holding a Manus lantern and for placed
 * lanterns listed by their block entity, plus timed revelation beams and marks. reveal queues a
 * beam and a mark keyed by entity id, and onRenderLevel ages each one against frame time, drawing
 * it or dropping it. Both reveal and onRenderLevel call reset first, so a change of level clears
 * the queues and re-bases the time origin. All geometry goes through billboard, flat and ribbon
 * into vertex, written to one lazily built buffer set that is flushed at the end of the frame.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.block.ManusLanternBlock;
import com.seltevan.mod.block.entity.ManusLanternBlockEntity;
import com.seltevan.mod.entity.LanternBearerEntity;
import com.seltevan.mod.item.ManusLanternItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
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
 * Client-side glow effects in the {@link InkVfx#LANTERN} colour: halos around Lantern Bearers,
 * held lanterns and placed lanterns, the Bearer's windup flare, revelation beams from a bearer
 * to its target, and the sigil marks above revealed targets.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LanternVfx {
    private LanternVfx() {
    }

    /**
     * Maps a short name to a PNG in the mod's textures/aura folder; for example "flask_orb"
     * becomes seltevan:textures/aura/flask_orb.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    private static final ResourceLocation ORB = tex("flask_orb");
    private static final ResourceLocation RING = tex("flask_ring");
    private static final ResourceLocation SIGIL = tex("lantern_sigil");

    /**
     * Every colour in this class is derived from this array; scale and hot build new arrays, so
     * the shared one is only read.
     */
    private static final float[] COLOR = InkVfx.LANTERN;
    /** Half-size of the box searched for lantern-carrying entities around the camera. */
    private static final double RANGE = 64.0;

    /**
     * Built on first use by buffers() rather than at class load, then reused every frame; it holds
     * the orb, ring and sigil glow types.
     */
    private static VfxBuffers buffers;

    private static VfxBuffers buffers() {
        if (buffers == null) {
            buffers = new VfxBuffers(AuraRenderType.GLOW.apply(ORB), AuraRenderType.GLOW.apply(RING),
                    AuraRenderType.GLOW.apply(SIGIL));
        }
        return buffers;
    }

    /**
     * One queued revelation: the two entity ids as passed to reveal and the level time it began;
     * onRenderLevel drops it once its age passes 16 ticks.
     */
    private record Beam(int bearer, int target, long born) {
    }

    /**
     * Newest beams are at the end; reveal removes the oldest only when more than 32 are held, so
     * at most 33 remain after an add.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();
    /** target id → {born, until}. */
    private static final Map<Integer, long[]> MARKS = new HashMap<>();
    /**
     * The level that the queued beams and marks belong to, compared by identity in reset.
     */
    private static ClientLevel seen;
    /** Game time when {@link #seen} was set; frame times are measured from it so they stay small as floats. */
    private static long origin;

    /** Starts a beam from bearer to target and marks the target for the given number of ticks. */
    public static void reveal(int bearer, int target, int ticks) {
        // With no client level loaded the reveal is dropped.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // Reset runs before adding, so a reveal arriving just after a level change is not wiped by
        // the next frame's reset.
        reset(mc.f_91073_);
        if (BEAMS.size() > 32) {
            BEAMS.remove(0);
        }
        BEAMS.add(new Beam(bearer, target, mc.f_91073_.m_46467_()));
        // A second reveal on the same target replaces its window rather than extending it; for
        // example a reveal at time 100 for 60 ticks stores {100, 160}.
        MARKS.put(target, new long[]{mc.f_91073_.m_46467_(), mc.f_91073_.m_46467_() + ticks});
    }

    /**
     * Clears beams and marks and re-bases origin whenever the level object changes, so born and
     * until values from another level cannot yield huge or negative ages.
     */
    private static void reset(ClientLevel level) {
        if (seen != level) {
            BEAMS.clear();
            MARKS.clear();
            seen = level;
            origin = level.m_46467_();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Other stages return at once, so the effects are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        reset(level);

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = event.getPartialTick();
        // Fractional game time since the level was seen, so every animation moves smoothly between ticks.
        float now = (float) (level.m_46467_() - origin) + partial;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = buffers().source();
        // Every position drawn below has cam subtracted first, so vertices reach this matrix
        // relative to the camera.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Camera rotation that billboard applies so its quads face the viewer.
        Quaternionf facing = camera.m_253121_();

        VertexConsumer orb = buffer.m_6299_(AuraRenderType.GLOW.apply(ORB));
        AABB near = AABB.m_165882_(cam, RANGE * 2, RANGE * 2, RANGE * 2);

        // Living lanterns: Bearers and players holding one.
        for (LanternBearerEntity bearer : level.m_45976_(LanternBearerEntity.class, near)) {
            Vec3 at = lanternOf(bearer, partial);
            // A windup of zero or less means no flare is in progress, so only the normal halo is
            // drawn.
            int wind = bearer.flareWindup();
            if (wind <= 0) {
                halo(orb, matrix, facing, at.m_82546_(cam), now, bearer.m_19879_(), 1f);
                continue;
            }
            // Windup: the halo swells and a bright core grows.
            float k = 1f - (wind - partial) / 20f;
            k = Mth.m_14036_(k, 0f, 1f);
            halo(orb, matrix, facing, at.m_82546_(cam), now, bearer.m_19879_(), 1f + 1.8f * k);
            billboard(orb, matrix, facing, at.m_82546_(cam), 0.3f + 0.5f * k, 0f, hot(COLOR, k));
            // Motes drawing inward toward the lantern.
            Random rng = new Random(bearer.m_19879_() * 7L);
            for (int i = 0; i < 12; i++) {
                // The i/12 offset staggers the 12 motes evenly; each cycles from 0 to 1 in about
                // 11 ticks (1/0.09).
                float t = (now * 0.09f + i / 12f) % 1f;
                double angle = rng.nextDouble() * (float) (Math.PI * 2);
                double y = rng.nextDouble() - 0.5;
                // Radius shrinks from 2.2 at t 0 to 0 at t 1, so motes fall into the lantern while
                // brightening with k·t.
                double r = 2.2 * (1 - t);
                Vec3 p = at.m_82520_(Math.cos(angle) * r, y * r, Math.sin(angle) * r).m_82546_(cam);
                // Each mote is a streak 0.3 long pointing from p toward the lantern, tapering from
                // 0.03 to 0.01.
                ribbon(orb, matrix, p, p.m_82549_(at.m_82546_(cam).m_82546_(p).m_82541_().m_82490_(0.3)), 0.03f,
                        0.01f, scale(COLOR, k * t));
            }
        }
        for (Player player : level.m_45976_(Player.class, near)) {
            boolean right = player.m_21205_().m_41720_() instanceof ManusLanternItem;
            boolean left = player.m_21206_().m_41720_() instanceof ManusLanternItem;
            if (!right && !left) {
                continue;
            }
            // The local player gets no halo in first person.
            if (player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
                continue;
            }
            // When the first checked slot holds the lantern, the halo goes on the arm returned by
            // m_5737_; otherwise it goes on the opposite arm.
            HumanoidArm hand = right ? player.m_5737_() : player.m_5737_().m_20828_();
            halo(orb, matrix, facing, hand(player, hand, partial).m_82546_(cam), now, player.m_19879_(), 0.8f);
        }

        // Placed lanterns, known through their block entities.
        for (long packed : ManusLanternBlockEntity.CLIENT_LOADED) {
            BlockPos pos = BlockPos.m_122022_(packed);
            if (pos.m_203193_(cam) > 2304.0) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            // Only positions whose current block is a ManusLanternBlock get a halo, whatever the
            // loaded set holds.
            if (!(state.m_60734_() instanceof ManusLanternBlock)) {
                continue;
            }
            boolean hanging = state.m_61143_(ManusLanternBlock.f_153459_);
            // Halo height over the block position: 0.56 when the hanging property is true, else
            // 0.31.
            Vec3 at = Vec3.m_82539_(pos).m_82520_(0, hanging ? 0.56 : 0.31, 0);
            // The packed position, truncated to int, seeds the breathing and flicker so nearby
            // lanterns do not pulse in step.
            halo(orb, matrix, facing, at.m_82546_(cam), now, (int) packed, 1.1f);
        }

        // Revelations: a beam of light from the bearer's lantern to the target, then a ring at
        // the target's feet. Beams whose entities are not loaded are skipped until they expire.
        for (Iterator<Beam> it = BEAMS.iterator(); it.hasNext(); ) {
            Beam b = it.next();
            // Ticks since the reveal, with both times taken from origin; beams live 16 ticks, and
            // a negative age is dropped as well.
            float age = now - (b.born - origin);
            if (age > 16f || age < 0f) {
                it.remove();
                continue;
            }
            Entity from = level.m_6815_(b.bearer);
            Entity to = level.m_6815_(b.target);
            // Beams whose entities cannot be found stay in the list and still expire by age.
            if (from == null || to == null) {
                continue;
            }
            float life = age / 16f;
            // Quadratic fade: halfway through, at life 0.5, fade is 0.25.
            float fade = (1f - life) * (1f - life);
            Vec3 start = lanternOf(from, partial).m_82546_(cam);
            // Aims at 0.6 of the target's m_20206_ value above its interpolated position.
            Vec3 end = lerp(to, partial).m_82520_(0, to.m_20206_() * 0.6, 0).m_82546_(cam);
            // Four ticks of travel, then the beam spans the full distance.
            float travel = Math.min(1f, age / 4f);
            // reach slides from start to end; at age 2 it is halfway there.
            Vec3 reach = start.m_82549_(end.m_82546_(start).m_82490_(travel));
            // A wide outer ribbon that narrows and dims with fade, then a thin inner ribbon in the
            // white-washed colour for a hot core.
            ribbon(orb, matrix, start, reach, 0.22f * (0.5f + fade), 0.12f * (0.5f + fade),
                    scale(COLOR, 1.1f * fade));
            ribbon(orb, matrix, start, reach, 0.07f, 0.05f, hot(COLOR, fade));
            // A flash at the lantern as the beam leaves it.
            if (age < 6f) {
                // Flash goes from 1 at age 0 to 0 at age 6, while the billboard grows from 0.5 to
                // 1.7.
                float flash = 1f - age / 6f;
                billboard(orb, matrix, facing, start, 0.5f + 1.2f * (1f - flash), 0f, hot(COLOR, flash));
            }
            // Once the beam arrives, a ring spreads and fades at the target's feet.
            if (travel >= 1f) {
                VertexConsumer sig = buffer.m_6299_(AuraRenderType.GLOW.apply(RING));
                // seize goes from 0 at age 4 to 1 at age 12, so the ring grows from a half-size of
                // 0.4 to 1.8 while dimming to nothing; it stays dark until the beam expires at 16.
                float seize = Math.min(1f, (age - 4f) / 8f);
                flat(sig, matrix, lerp(to, partial).m_82546_(cam).m_82520_(0, 0.05, 0), 0.4f + 1.4f * seize, 0f,
                        scale(COLOR, 1f - seize));
            }
        }

        // Reveal marks: a slowly turning, pulsing sigil above each marked target, fading in and out.
        VertexConsumer sigil = buffer.m_6299_(AuraRenderType.GLOW.apply(SIGIL));
        for (Iterator<Map.Entry<Integer, long[]>> it = MARKS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, long[]> mark = it.next();
            // Fractional ticks left before the stored end time; the mark is removed when this runs
            // out, when the entity is not found, or when m_6084_ is false.
            float ttl = (mark.getValue()[1] - origin) - now;
            Entity to = level.m_6815_(mark.getKey());
            if (ttl <= 0f || to == null || !to.m_6084_()) {
                it.remove();
                continue;
            }
            Vec3 at = lerp(to, partial).m_82520_(0, to.m_20206_() + 0.55 + 0.06 * Mth.m_14031_(now * 0.15f), 0)
                    .m_82546_(cam);
            // Fades in over 6 ticks, fades out over the last 20, never drops below 0.2 while held,
            // then pulses by a factor from 0.6 to 1; for example 3 ticks in with 100 left gives
            // 0.5 before the pulse.
            float a = Math.min(1f, (now - (mark.getValue()[0] - origin)) / 6f);
            a = Math.max(0.2f, Math.min(a, Math.min(1f, ttl / 20f))) * (0.8f + 0.2f * Mth.m_14031_(now * 0.3f));
            float[] c = scale(COLOR, a);
            // The sigil spins by 0.02 per tick of now.
            billboard(sigil, matrix, facing, at, 0.32f, now * 0.02f, c);
            // A thin thread from the sigil down to the target.
            ribbon(orb, matrix, at, lerp(to, partial).m_82520_(0, to.m_20206_() * 0.9, 0).m_82546_(cam),
                    0.04f, 0.1f, scale(COLOR, 0.35f * a));
        }

        // Ends the frame's batch, once, after every effect above has been queued.
        buffers().flush();
    }

    /** Where a Bearer's lantern is: the tracked bone point when available, else an estimate beside its body. */
    private static Vec3 lanternOf(Entity bearer, float partial) {
        // A bone point older than the tracker's limit comes back null, and the estimate below is
        // used instead.
        Vec3 bone = ManusEliteRenderer.point(bearer, partial);
        if (bone != null) {
            return bone;
        }
        // Interpolated body yaw for living entities, otherwise m_146908_.
        float yaw = (bearer instanceof LivingEntity living
                ? Mth.m_14189_(partial, living.f_20884_, living.f_20883_) : bearer.m_146908_()) * 0.017453292F;
        // fwd is the horizontal facing and side is fwd turned a quarter turn; the estimate sits
        // 0.55 up, 0.36 to the side and 0.42 forward.
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        return lerp(bearer, partial).m_82520_(0, 0.55, 0).m_82549_(side.m_82490_(0.36))
                .m_82549_(fwd.m_82490_(0.42));
    }

    /**
     * Estimates a held lantern's position from body yaw: 0.38 toward the given arm's side
     * (negative for left), 0.12 forward, and 0.62 up, or 0.45 when m_6047_ is true.
     */
    private static Vec3 hand(Player player, HumanoidArm arm, float partial) {
        float yaw = Mth.m_14189_(partial, player.f_20884_, player.f_20883_) * 0.017453292F;
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        double lateral = arm == HumanoidArm.RIGHT ? 0.38 : -0.38;
        return lerp(player, partial).m_82520_(0, player.m_6047_() ? 0.45 : 0.62, 0)
                .m_82549_(side.m_82490_(lateral)).m_82549_(fwd.m_82490_(0.12));
    }

    /** One breathing light: a wide bloom, a flickering bright core, and rising sparks. */
    private static void halo(VertexConsumer vc, Matrix4f matrix, Quaternionf facing, Vec3 at, float now, int seed,
                             float scale) {
        // breath swells the bloom by up to 8% on a slow cycle; flick multiplies two sines, so the
        // core wavers between 0.7 and 1.0.
        float breath = 1f + 0.08f * Mth.m_14031_(now * 0.1f + seed);
        float flick = 0.85f + 0.15f * Mth.m_14031_(now * 1.7f + seed * 3) * Mth.m_14031_(now * 0.9f + seed);
        billboard(vc, matrix, facing, at, 0.95f * scale * breath, 0f, scale(COLOR, 0.35f));
        billboard(vc, matrix, facing, at, 0.38f * scale, 0f, scale(COLOR, 0.8f * flick));
        billboard(vc, matrix, facing, at, 0.13f * scale * flick, 0f, hot(COLOR, 1f));
        // The same seed every frame fixes each spark's lifetime, phase and angle; only now
        // advances them.
        Random rng = new Random(seed * 53L);
        for (int i = 0; i < 4; i++) {
            // Lifetime is 40 to 69 ticks, and t is the spark's phase in [0,1): it rises 0.9·scale
            // and fades linearly before wrapping back to the base.
            float lifetime = 40 + rng.nextInt(30);
            float t = ((now + rng.nextFloat() * lifetime) % lifetime) / lifetime;
            double angle = rng.nextDouble() * (float) (Math.PI * 2);
            Vec3 p = at.m_82520_(Math.cos(angle) * 0.18 * scale, t * 0.9 * scale, Math.sin(angle) * 0.18 * scale);
            billboard(vc, matrix, facing, p, 0.04f * scale, 0f, scale(COLOR, 0.9f * (1f - t)));
        }
    }

    /**
     * Blends f_19790_, f_19791_ and f_19792_ toward the current coordinates by partial, giving the
     * position between ticks; ManusEliteRenderer.point uses the same formula.
     */
    private static Vec3 lerp(Entity e, float partial) {
        return new Vec3(Mth.m_14139_(partial, e.f_19790_, e.m_20185_()), Mth.m_14139_(partial, e.f_19791_, e.m_20186_()),
                Mth.m_14139_(partial, e.f_19792_, e.m_20189_()));
    }

    private static float[] scale(float[] rgb, float k) {
        return new float[]{rgb[0] * k, rgb[1] * k, rgb[2] * k};
    }

    /** The colour washed towards white, then scaled. */
    private static float[] hot(float[] rgb, float k) {
        // A channel of 0 becomes 0.55·k, and a channel of 1 stays at 1·k.
        return new float[]{(0.55f + 0.45f * rgb[0]) * k, (0.55f + 0.45f * rgb[1]) * k,
                (0.55f + 0.45f * rgb[2]) * k};
    }

    private static void billboard(VertexConsumer vc, Matrix4f matrix, Quaternionf facing, Vec3 at, float half,
                                  float rotation, float[] rgb) {
        // Corners of a square of half-size half, turned by rotation in its own plane and then by
        // facing; at rotation 0 they are (±half, ±half), with v 1 on the lower edge.
        float c = Mth.m_14089_(rotation) * half;
        float s = Mth.m_14031_(rotation) * half;
        Vector3f[] corners = { new Vector3f(-c + s, -s - c, 0), new Vector3f(c + s, s - c, 0),
                new Vector3f(c - s, s + c, 0), new Vector3f(-c - s, -s + c, 0) };
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            corners[i].rotate(facing);
            vertex(vc, matrix, at.f_82479_ + corners[i].x(), at.f_82480_ + corners[i].y(),
                    at.f_82481_ + corners[i].z(), uv[i][0], uv[i][1], rgb);
        }
    }

    /**
     * A horizontal quad at the height of at, half-size half, turned by rotation about the vertical
     * axis; it draws the ring at a target's feet.
     */
    private static void flat(VertexConsumer vc, Matrix4f matrix, Vec3 at, float half, float rotation, float[] rgb) {
        double ca = Math.cos(rotation) * half;
        double sa = Math.sin(rotation) * half;
        vertex(vc, matrix, at.f_82479_ - ca + sa, at.f_82480_, at.f_82481_ - sa - ca, 0, 0, rgb);
        vertex(vc, matrix, at.f_82479_ - ca - sa, at.f_82480_, at.f_82481_ - sa + ca, 0, 1, rgb);
        vertex(vc, matrix, at.f_82479_ + ca - sa, at.f_82480_, at.f_82481_ + sa + ca, 1, 1, rgb);
        vertex(vc, matrix, at.f_82479_ + ca + sa, at.f_82480_, at.f_82481_ + sa - ca, 1, 0, rgb);
    }

    /** A ribbon between two camera-relative points, width a at start and b at end, turned towards the eye. */
    private static void ribbon(VertexConsumer vc, Matrix4f matrix, Vec3 start, Vec3 end, float a, float b,
                               float[] rgb) {
        Vec3 axis = end.m_82546_(start);
        // A zero-length ribbon has no direction to build a side from, so nothing is drawn.
        if (axis.m_82556_() < 1e-6) {
            return;
        }
        // side is taken across the ribbon axis and its midpoint, which, with the camera at the
        // origin in these coordinates, points from the eye; this turns the strip toward the
        // viewer, and a non-finite result skips drawing.
        Vec3 side = axis.m_82537_(start.m_82549_(end).m_82490_(0.5)).m_82541_();
        if (!Double.isFinite(side.f_82479_)) {
            return;
        }
        Vec3 oa = side.m_82490_(a);
        Vec3 ob = side.m_82490_(b);
        vertex(vc, matrix, start.f_82479_ - oa.f_82479_, start.f_82480_ - oa.f_82480_, start.f_82481_ - oa.f_82481_,
                0, 0.5f, rgb);
        vertex(vc, matrix, end.f_82479_ - ob.f_82479_, end.f_82480_ - ob.f_82480_, end.f_82481_ - ob.f_82481_,
                0, 0.5f, rgb);
        vertex(vc, matrix, end.f_82479_ + ob.f_82479_, end.f_82480_ + ob.f_82480_, end.f_82481_ + ob.f_82481_,
                1, 0.5f, rgb);
        vertex(vc, matrix, start.f_82479_ + oa.f_82479_, start.f_82480_ + oa.f_82480_, start.f_82481_ + oa.f_82481_,
                1, 0.5f, rgb);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, double x, double y, double z, float u, float v,
                               float[] rgb) {
        // Colour channels are clamped to 0..1 with alpha fixed at 1; every vertex gets the same
        // overlay, light value and normal.
        vc.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_85950_(Mth.m_14036_(rgb[0], 0, 1), Mth.m_14036_(rgb[1], 0, 1), Mth.m_14036_(rgb[2], 0, 1), 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }
}
