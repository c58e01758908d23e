package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Draws a sigil of nested, counter-rotating rings under every player with an active aura, plus a
 * periodic expanding pulse, a crown for higher tiers, and a short flash when an aura opens or closes.
 *
 * <p>All rings of a frame are drawn after translucent blocks, and each render type used is flushed
 * once at the end of the pass.
 */
@Mod.EventBusSubscriber(modid = "seltevan", value = Dist.CLIENT)
public final class AuraSigilRenderer {

    /** Players farther than this from the camera get no sigil. */
    private static final double CULL = 32.0D;

    /** Base sigil radius; the profile's radius multiplies this. */
    private static final float BASE_RADIUS = 1.05F;

    /** Hover height above the entity origin. */
    private static final float LIFT = 0.02F;

    /** Radial step between nested rings. */
    private static final float RING_STEP = 0.34F;

    /** Per-ring lift so two coplanar rings cannot z-fight. */
    private static final float RING_LIFT = 0.012F;

    // ---- how fast -----------------------------------------------------------------------------

    /** Horizontal speed that counts as a full sprint; faster movement is clamped to this. */
    private static final float MAX_SPEED = 0.28F;

    /** At a sprint each layer orbits this much further off the entity than at rest. */
    private static final float MOTION_SPREAD = 0.35F;

    /** At a sprint the layers turn this much faster than the table's idle spin. */
    private static final float MOTION_SPIN = 1.6F;

    /** A hard ring expanding off the entity and dying, once per this many ticks. */
    private static final double PULSE_PERIOD = 90.0D;

    /** Fraction of the period the pulse is visible. */
    private static final double PULSE_VISIBLE = 0.34D;

    /** Growth of the pulse ring over its visible span, relative to its launch radius. */
    private static final float PULSE_GROWTH = 1.45F;

    // ---- how many -----------------------------------------------------------------------------

    /** Height of the tier 3+ crown above the entity origin. */
    private static final float CROWN_HEIGHT = 2.35F;

    /** Crown radius before the profile's scale is applied. */
    private static final float CROWN_RADIUS = 0.42F;

    /** Crown spin, in multiples of the profile's idle spin; it turns against the base ring. */
    private static final float CROWN_SPIN = 0.65F;

    // ---- flashes: a brief ring burst when a bearer's aura opens or closes ---------------------

    /** Flash radius, as a multiple of the base radius, at its widest. */
    private static final float FLASH_REACH = 2.6F;

    /** Lift off the entity origin. */
    private static final float FLASH_LIFT = 0.05F;

    /** Vertical gap each successive arc-motif ring sits from the last. */
    private static final float FLASH_SPACING = 0.75F;

    /** How far the whole stack of flash rings climbs over the flash. */
    private static final float FLASH_RISE = 1.3F;

    /** Ticks per breathing cycle of the rings' fade. */
    private static final float BREATH = 60.0F;

    /** Peak opacity of the base rings. */
    private static final float SIGIL_ALPHA = 0.55F;

    private AuraSigilRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        // Minimal particles switch the effect off and drop any pending flashes.
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) {
            if (!FLASHES.isEmpty()) {
                FLASHES.clear();
            }
            return;
        }
        if (!AuraMusicHandler.anyActive() && FLASHES.isEmpty()) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        long tick = mc.f_91073_.m_46467_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Game time is wrapped every 360000 ticks before the partial tick is added, keeping the
        // double small enough that the fractional part survives; 360000 is a multiple of 360 and
        // of the 90-tick pulse period, so neither the angles nor the pulse jump at the wrap.
        double time = tick % 360000L + partial;

        // Cleared at the start as well as the end, so a pass that returned early cannot leave
        // stale types to be flushed again.
        usedTypes.clear();
        for (Player player : mc.f_91073_.m_6907_()) {
            if (player.m_5833_() || player.m_20145_()) {
                continue;
            }
            AuraColor colour = AuraMusicHandler.colorOf(player.m_20148_());
            if (colour == null) {
                continue;
            }

            // The cull uses the current position rather than the interpolated one; that is cheaper
            // and can differ by at most one tick of motion.
            double cdx = player.m_20185_() - cam.f_82479_;
            double cdy = player.m_20186_() - cam.f_82480_;
            double cdz = player.m_20189_() - cam.f_82481_;
            if (cdx * cdx + cdy * cdy + cdz * cdz > CULL * CULL) {
                continue;
            }

            // The sigil is placed at the interpolated position relative to the camera, so it keeps
            // up with the player between ticks.
            double x = Mth.m_14139_(partial, player.f_19854_, player.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partial, player.f_19855_, player.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partial, player.f_19856_, player.m_20189_()) - cam.f_82481_;
            drawSigil(pose, buffers, player, colour, x, y, z, time);
        }
        drawFlashes(pose, buffers, mc, cam, partial, tick);

        // Flush each render type used this frame exactly once.
        for (RenderType type : usedTypes) {
            buffers.m_109912_(type);
        }
        usedTypes.clear();
    }

    /** One bearer's pending flash: its colour, the game time it started, and whether it is opening. */
    private record Flash(AuraColor colour, long start, boolean opening) {
    }

    /**
     * A concurrent map, because flash() may be called from outside the render pass while
     * drawFlashes iterates and prunes.
     */
    private static final Map<UUID, Flash> FLASHES =
            new ConcurrentHashMap<>();

    /** Queues a flash for a bearer, unless particles are set to minimal. */
    public static void flash(UUID player, AuraColor colour, boolean opening) {
        if (colour == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) {
            return;
        }
        // One flash per bearer: a new flash replaces any pending one, so a quick close and reopen
        // shows only the latest.
        FLASHES.put(player, new Flash(colour, mc.f_91073_.m_46467_(), opening));
    }

    /** Drops every pending flash. */
    public static void clearFlashes() {
        FLASHES.clear();
    }

    /** Ticks a flash lives. */
    private static final int FLASH_TICKS = 22;

    /**
     * Draw every flash whose bearer is still inside the cull.
     *
     * <p>Keyed by identity rather than by entity: the bearer is re-resolved from the level each
     * frame.
     */
    private static void drawFlashes(PoseStack pose, MultiBufferSource buffers,
                                    Minecraft mc, Vec3 cam, float pt, long now) {
        if (FLASHES.isEmpty()) {
            return;
        }

        // Expired flashes are pruned using whole ticks, so a flash survives to its 22nd tick and
        // the age check below hides its last partial frame.
        FLASHES.entrySet().removeIf(e -> now - e.getValue().start() > FLASH_TICKS);
        for (var e : FLASHES.entrySet()) {
            var player = mc.f_91073_.m_46003_(e.getKey());
            if (player == null || player.m_5833_() || player.m_20145_()) {
                continue;
            }

            double cdx = player.m_20185_() - cam.f_82479_;
            double cdy = player.m_20186_() - cam.f_82480_;
            double cdz = player.m_20189_() - cam.f_82481_;
            if (cdx * cdx + cdy * cdy + cdz * cdz > CULL * CULL) {
                continue;
            }

            Flash f = e.getValue();
            // Age can be negative for a frame if the level time falls behind a flash's start; such
            // flashes are skipped, not drawn mirrored.
            float age = (now - f.start()) + pt;
            if (age < 0 || age > FLASH_TICKS) {
                continue;
            }

            float t = age / FLASH_TICKS;
            AuraFxProfile.Profile profile = AuraFxProfile.of(f.colour().fx);

            int rgb = AuraFxProfile.litTint(f.colour().color);
            int r = (rgb >> 16) & 255;
            int g = (rgb >> 8) & 255;
            int b = rgb & 255;

            // Opening contracts onto the bearer while fading in; closing expands outward while
            // fading out.
            float radius = BASE_RADIUS * profile.radius()
                    * (f.opening() ? (FLASH_REACH - (FLASH_REACH - 1f) * t) : (1f + (FLASH_REACH - 1f) * t));
            float curve;
            if (f.opening()) {

                // Opening fades in quadratically and closing fades out quadratically; at t = 0.5
                // both give a curve of 0.25, or alpha 51 at full view.
                curve = t * t;
            } else {

                float k = 1f - t;
                curve = k * k;
            }

            float view = AuraFxProfile.viewFactor(player);
            // Alpha is 80% at most, and anything at or below 2 is skipped to save the draw.
            int alpha = (int) (255f * curve * 0.80f * view);
            if (alpha <= 2) {
                continue;
            }

            double x = Mth.m_14139_(pt, player.f_19854_, player.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(pt, player.f_19855_, player.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(pt, player.f_19856_, player.m_20189_()) - cam.f_82481_;

            var type = AuraRenderType.SIGIL.apply(profile.sigil());
            RenderType flushed = type;
            usedTypes.add(flushed);
            VertexConsumer vc = buffers.m_6299_(type);

            // Stacked rings settle down onto the bearer when opening and lift away when closing.
            int arcs = AuraFxProfile.ringsFor(f.colour().tier);
            for (int i = 0; i < arcs; i++) {

                float stagger = f.opening() ? t : 1f;
                float arcY = FLASH_LIFT + i * (FLASH_SPACING * stagger);

                float rise = f.opening() ? (1f - t) * FLASH_RISE : t * FLASH_RISE;
                // The flash uses integer game time without the partial tick, so its spin steps
                // once per tick.
                double spin = (double) (now % 360000L) * profile.spin() * (i % 2 == 0 ? 1 : -1);
                ring(pose, vc, x, y + arcY + rise, z, (float) (spin % 360.0),
                        radius * (1f - i * 0.14f), r, g, b, alpha);
            }
        }
    }

    /**
     * One bearer's sigil this frame: the nested rings, the periodic pulse and, for tier 3 and up,
     * the crown.
     */
    private static void drawSigil(PoseStack pose, MultiBufferSource buffers, Player player,
                                  AuraColor colour, double x, double y, double z, double time) {
        AuraFxProfile.Profile profile = AuraFxProfile.of(colour.fx);
        int rings = AuraFxProfile.ringsFor(colour.tier);
        float view = AuraFxProfile.viewFactor(player);

        // Slow breathing fade, sampled against game time.
        float breath = 0.72f + 0.28f * (float) Math.sin(time / BREATH * Math.PI * 2.0);

        // Movement spreads the rings further out and spins them faster.
        double dvx = player.m_20185_() - player.f_19854_;
        double dvz = player.m_20189_() - player.f_19856_;
        // Speed is the horizontal movement over the last tick, clamped to 0.28; at a full sprint
        // motion is 1, the spread is 1.35x and the spin is 2.6x.
        float speed = (float) Math.min(MAX_SPEED, Math.sqrt(dvx * dvx + dvz * dvz));
        float motion = speed / MAX_SPEED;
        float spread = 1f + MOTION_SPREAD * motion;
        float rush = 1f + MOTION_SPIN * motion;

        // The spin is advanced by the elapsed time at the current rate, so a change of speed
        // changes the rate of turn rather than the angle itself.
        double[] spinState = SPIN_PHASE.computeIfAbsent(player.m_20148_(), k -> new double[] {time, 0.0});
        double dt = Math.max(0.0, time - spinState[0]);
        spinState[0] = time;
        spinState[1] = (spinState[1] + dt * profile.spin() * rush) % 360.0;

        int rgb = AuraFxProfile.litTint(colour.color);
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;

        // Dividing spreads the brightness across the stacked rings.
        float ringShare = 1f / (float) Math.sqrt((double) rings);

        // One render type per bearer; it is flushed once at the end of the pass.
        var layerType = AuraRenderType.SIGIL.apply(profile.sigil());
        RenderType cullKey = layerType;
        usedTypes.add(cullKey);
        VertexConsumer vc = buffers.m_6299_(layerType);
        for (int i = 0; i < rings; i++) {
            // The radius grows 0.34 per ring; ring 0 is 1.05 times the profile radius.
            float radius = (BASE_RADIUS + i * RING_STEP) * profile.radius() * spread;

            // Adjacent rings counter-rotate.
            float dir = (i % 2 == 0) ? 1f : -1f;
            float angle = (float) ((spinState[1] * dir) % 360.0);

            // Outer rings fade more.
            float fade = breath * (1f - i * 0.22f) * view;
            int alpha = (int) (255f * Math.max(0f, fade) * SIGIL_ALPHA * ringShare);
            if (alpha <= 2) {
                continue;
            }

            ring(pose, vc, x, y + LIFT + i * RING_LIFT, z, angle, radius, r, g, b, alpha);
        }

        // The pulse: a ring that expands and fades during the visible part of each period.
        double phase = (time % PULSE_PERIOD) / PULSE_PERIOD;
        if (phase < PULSE_VISIBLE) {
            float t = (float) (phase / PULSE_VISIBLE);
            float radius = BASE_RADIUS * profile.radius() * spread * (1f + t * PULSE_GROWTH);
            int alpha = (int) (255f * (1f - t) * (1f - t) * 0.45f * view);
            if (alpha > 2) {
                // A small extra lift keeps the pulse from z-fighting with ring 0.
                ring(pose, vc, x, y + (LIFT + 0.01f), z, (float) ((time * profile.spin()) % 360.0),
                        radius, r, g, b, alpha);
            }
        }

        // Tier 3 and above get a counter-rotating crown overhead, breathing with the rings.
        if (AuraFxProfile.ringsFor(colour.tier) >= 3) {
            float crownFade = breath * view * 0.42f;
            int alpha = (int) (255f * Math.max(0f, crownFade));
            if (alpha > 2) {
                ring(pose, vc, x, y + CROWN_HEIGHT, z,
                        (float) ((-time * profile.spin() * CROWN_SPIN) % 360.0),
                        CROWN_RADIUS * profile.radius(), r, g, b, alpha);
            }
        }

    }

    /**
     * Flat quad for one ring, rotated about the vertical axis.
     */
    private static void ring(PoseStack pose, VertexConsumer vc, double x, double y, double z,
                             float angle, float radius, int r, int g, int b, int alpha) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        // The rotation is about the vertical axis, so the quad stays flat.
        pose.m_252781_(Axis.f_252436_.m_252977_(angle));
        // Full-bright light, so the sigil ignores the world lighting.
        quad(vc, pose.m_85850_().m_252922_(), radius, r, g, b, alpha, 0xF000F0);
        pose.m_85849_();
    }

    /** One horizontal quad centred on the origin. */
    private static void quad(VertexConsumer vc, Matrix4f m, float rad, int r, int g, int b, int a, int light) {
        vertex(vc, m, -rad, 0f, -rad, 0f, 0f, r, g, b, a, light);
        vertex(vc, m, -rad, 0f, rad, 0f, 1f, r, g, b, a, light);
        vertex(vc, m, rad, 0f, rad, 1f, 1f, r, g, b, a, light);
        vertex(vc, m, rad, 0f, -rad, 1f, 0f, r, g, b, a, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, int light) {
        // The vertex format for this type is position, colour, UV and light, in that order; a
        // different render type would need the calls changed to match.
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_85969_(light).m_5752_();
    }

    /**
     * Insertion order keeps the flush order stable from frame to frame, and the set stops a type
     * shared by several bearers from being flushed twice.
     */
    private static final Set<RenderType> usedTypes = new LinkedHashSet<>();

    /** Per bearer: the time the ring spin was last advanced, and the accumulated angle. */
    private static final Map<UUID, double[]> SPIN_PHASE = new ConcurrentHashMap<>();
}
