/*
 * Turns numbered effect packets for a boss entity into three kinds of client state: world effects
 * in a list, one flying halo per entity id, and screen-space flashes, shakes, slashes, cracks,
 * darkness and glitch bands. A private tick counter advances only on unpaused client ticks.
 * Scheduled actions and every screen window are measured against that counter, so they freeze
 * together. Each tick runs due actions, then ticks and prunes effects, halos and the punctuation
 * lists. Rendering happens in three places: the level pass draws halos before effects, the overlay
 * draws the screen layers, and the camera event adds the summed shake. All state is static and is
 * wiped on logout or whenever no level is loaded.
 */
package com.seltevan.mod.client.guiding;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client side of the Guiding One's visuals: receives the effect packets, ticks the halos
 * and effects on the client clock (so pausing freezes them), draws them in the world, and
 * paints the screen punctuation: flashes, slash tears, cracks, glitch bands and camera shake.
 *
 * <p>Timed parts of a packet are scheduled a number of ticks ahead and run on this clock.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GuidingVfxClient {

    /**
     * Only static state and handlers; never instantiated.
     */
    private GuidingVfxClient() {}

    /** Id of the screen overlay drawn by renderOverlay. */
    public static final ResourceLocation OVERLAY = new ResourceLocation("seltevan", "guiding_vfx");

    /**
     * Live world effects; each is ticked once per client tick and dropped as soon as its tick
     * returns false.
     */
    private static final List<GuidingVfxEffects.Fx> EFFECTS = new ArrayList<>();
    /**
     * Halos keyed by the owning entity's id, so a second launch for the same entity reuses and
     * redirects the existing halo instead of adding another.
     */
    private static final Map<Integer, Halo> HALOS = new HashMap<>();
    /**
     * Pending actions, each tagged with the absolute clock value at which it becomes due.
     */
    private static final List<Later> LATER = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /**
     * Counts unpaused client ticks since start. It is not reset by clear(), which only pushes the
     * time stamps far into the past.
     */
    private static int clock;

    /** An action to run at a later client tick. */
    private record Later(int at, Runnable action) {}

    /**
     * A delay of zero or less runs the action at once, on the caller's stack, rather than waiting
     * for the next tick. The wave handler relies on this when the player is already inside the
     * wave's edge.
     */
    private static void later(int ticks, Runnable action) {
        if (ticks <= 0) action.run();
        else LATER.add(new Later(clock + ticks, action));
    }

    /** Whether the halo of the given entity is currently out. */
    public static boolean haloAway(int herId) {
        // True from the first haloGo for this id until the halo fades out, arrives home, or its
        // entity disappears.
        return HALOS.containsKey(herId);
    }

    /** Handles one effect packet (client thread). */
    public static void receive(int herId, int kind, float[] d) {
        // Packets that arrive while no client level is loaded are dropped; several handlers look
        // up the player or entities.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        // Every handler indexes the array by position, so a packet too short for its kind throws
        // out of bounds partway through. It is then logged here, and any effects already added by
        // that handler stay.
        try {
            switch (kind) {
                case 0 -> phantasm(d);
                case 1 -> haloGo(herId, d);
                case 2 -> haloLock(herId, d);
                case 3 -> haloBeam(herId, d);
                case 4 -> haloHome(herId, d);
                case 5 -> wave(d);
                case 6 -> inkFalls(d);
                case 7 -> glitch(d);
                case 8 -> descent(d);
                case 9 -> greatFalls(d);
                default -> { /* unknown kind: ignored */ }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            SelteVanMod.LOGGER.warn("A Guiding One attack (kind {}) came with too few values: {}", kind, d.length);
        }
    }

    /* ======================= attacks ======================= */

    private static void phantasm(float[] d) {
        // Layout is a count followed by five values per flare: x, y, z, appear tick, burst tick.
        // For example, n = 2 reads d[1] to d[10], so the array must hold at least 11 values.
        int n = (int) d[0];
        for (int i = 0; i < n; i++) {
            int k = 1 + i * 5;
            Vec3 at = new Vec3(d[k], d[k + 1], d[k + 2]);
            int appear = (int) d[k + 3];
            int burstAt = (int) d[k + 4];
            EFFECTS.add(new GuidingVfxEffects.Flare(at, appear, burstAt, RANDOM.m_188501_()));
            // Each burst is scheduled on the client clock at the same delay handed to the flare,
            // so the explosion lines up with the flare's own timeline.
            later(burstAt, () -> burst(at));
        }
    }

    /**
     * Explosion at one flare: two spark bursts, a scorch decal and, for a nearby player, a flash
     * and shake that fall off linearly to nothing at 7 blocks.
     */
    private static void burst(Vec3 at) {
        EFFECTS.add(new GuidingVfxEffects.Burst(at, RANDOM.m_188501_() * 6.2831855f, 1f));
        EFFECTS.add(GuidingVfxEffects.Sparks.burst(at.m_82520_(0, 1.1, 0), 14,
                GuidingVfxDraw.GLINT, false, 0xFFFFFF, 0.35f, 0.25f, 0.28f, 22, 0.01f, RANDOM));
        EFFECTS.add(GuidingVfxEffects.Sparks.burst(at.m_82520_(0, 1, 0), 8,
                GuidingVfxDraw.SHARDS, true, 0xFFFFFF, 0.32f, 0.35f, 0.34f, 26, 0.04f, RANDOM));
        EFFECTS.add(new GuidingVfxEffects.Decal(at, 2.3f, GuidingVfxDraw.groundLight(GuidingVfxDraw.SCORCH),
                0xFFE7B0, 0.75f, 60, 20, RANDOM.m_188501_() * 6f));
        double d = distanceTo(at);
        if (d < 7) {
            // For example, at 3.5 blocks k = 0.5, giving a flash of 0.2 and a shake of 0.65.
            float k = (float) (1 - d / 7);
            flash(0.4f * k, 0xFFFFFF, 7);
            shake(1.3f * k, 8);
        }
    }

    private static void haloGo(int herId, float[] d) {
        // If the entity is not in the client level, the packet is ignored and no halo is created.
        GuidingCreationEntity her = her(herId);
        if (her == null) return;
        // A new halo starts at the entity's halo point. An existing one keeps its current position
        // and flies from wherever it is.
        Halo h = HALOS.computeIfAbsent(herId, id -> new Halo(her.halo()));
        h.fly((int) d[4], false);
        h.targetId = (int) d[0];
        // Layout: target id, aim x, y, z, flight ticks. aim and prevAim are set together so the
        // first interpolated frame has no jump.
        h.aim = h.prevAim = new Vec3(d[1], d[2], d[3]);
        h.locked = false;
        h.fired = false;
        // Clearing fired and the sigil restarts the charge and sigil build-up in Halo.tick for the
        // new attack.
        h.prevSigil = h.sigil = 0;
    }

    private static void haloLock(int herId, float[] d) {
        // A lock for an id with no halo (never launched, or already removed) is ignored.
        Halo h = HALOS.get(herId);
        if (h == null) return;
        h.locked = true;
        h.aim = new Vec3(d[0], d[1], d[2]);
        h.circle = d[3];
        // Zeroing lockAge restarts the six-tick lock flash that draw() computes from it.
        h.lockAge = 0;
    }

    private static void haloBeam(int herId, float[] d) {
        // Layout: ground x, y, z, circle radius, and a flag value where anything above 0.5 means
        // the big shot.
        Vec3 ground = new Vec3(d[0], d[1], d[2]);
        float circle = d[3];
        boolean big = d[4] > 0.5f;
        Halo h = HALOS.get(herId);
        // The fallback sits 22 blocks above the ground point, the same height Halo.tick hovers
        // over its aim, so a beam with no halo still starts roughly where one would be.
        Vec3 fallback = ground.m_82520_(0, 22, 0);
        // The start point is read lazily on each draw, so the beam follows drawnAt as the halo
        // moves. The null check covers a beam packet for an id with no halo.
        EFFECTS.add(new GuidingVfxEffects.HaloBeam(() -> h != null && h.drawnAt != null ? h.drawnAt : fallback,
                ground, circle, big));

        // distanceTo yields Double.MAX_VALUE with no player, which skips every distance-gated
        // flash and shake below.
        double dist = distanceTo(ground);
        if (big) {
            EFFECTS.add(new GuidingVfxEffects.BigImpact(ground, circle, RANDOM));
            EFFECTS.add(GuidingVfxEffects.Sparks.burst(ground.m_82520_(0, 1, 0), 36,
                    GuidingVfxDraw.GLINT, false, 0xFFFFFF, 0.6f, 0.55f, 0.35f, 34, 0.012f, RANDOM));
            EFFECTS.add(GuidingVfxEffects.Sparks.burst(ground.m_82520_(0, 1, 0), 14,
                    GuidingVfxDraw.GLINT, false, 0xFFE7B0, 0.45f, 0.8f, 0.3f, 30, 0.02f, RANDOM));
            EFFECTS.add(GuidingVfxEffects.Sparks.burst(ground.m_82520_(0, 0.6, 0), 18,
                    GuidingVfxDraw.SHARDS, true, 0xFFFFFF, 0.5f, 0.6f, 0.45f, 34, 0.05f, RANDOM));
            EFFECTS.add(new GuidingVfxEffects.Decal(ground, circle * 1.45f,
                    GuidingVfxDraw.groundLight(GuidingVfxDraw.SCORCH), 0xFFE7B0, 0.9f, 140, 70,
                    RANDOM.m_188501_() * 6f));
            if (h != null) {
                // Fired: the halo drops most of its charge.
                h.fired = true;
                // Capping rather than zeroing keeps a sub-0.3 charge unchanged. The fired flag
                // then makes tick() drain it by 0.06 a tick.
                h.charge = Math.min(h.charge, 0.3f);
            }
            if (dist < 30) {
                // Linear falloff to zero at 30 blocks. At 15 blocks k = 0.5, giving shake 2.5 and
                // flash 0.475; even at the edge the shake is 0.9.
                float k = (float) (1 - dist / 30);
                shake(0.9f + 3.2f * k, 18);
                flash(0.25f + 0.45f * k, 0xFFFFFF, 12);
                slashes();
            }
        } else {
            EFFECTS.add(GuidingVfxEffects.Sparks.burst(ground.m_82520_(0, 0.5, 0), 10,
                    GuidingVfxDraw.GLINT, false, 0xFFFFFF, 0.3f, 0.3f, 0.25f, 20, 0.01f, RANDOM));
            // The small shot shakes only, at up to 0.9, fading to nothing at 20 blocks.
            if (dist < 20) shake(0.9f * (float) (1 - dist / 20), 6);
        }
    }

    private static void haloHome(int herId, float[] d) {
        Halo h = HALOS.get(herId);
        if (h == null) return;
        h.fly((int) d[0], true);
        h.locked = false;
    }

    private static void wave(float[] d) {
        // Layout: wave number, halo x, y, z, ground height. Wave 2 adds prism beams and two
        // glitter fields; any other number gets only the wave itself.
        int n = (int) d[0];
        Vec3 halo = new Vec3(d[1], d[2], d[3]);
        double ground = d[4];
        EFFECTS.add(new GuidingVfxEffects.Wave(n, halo, ground));
        if (n == 2) {
            EFFECTS.add(new GuidingVfxEffects.PrismBeams(halo, ground, RANDOM));
            // Glitter drifting through the field around the halo.
            EFFECTS.add(glitter(halo, ground, 70, 0xFFFFFF));
            EFFECTS.add(glitter(halo, ground, 30, 0xFFE7B0));
        }

        Player p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // Only horizontal distance is used, so the player's height does not delay or cancel the
        // crack. Beyond 130 blocks nothing is scheduled.
        double dist = Math.sqrt(Mth.m_211589_(p.m_20185_() - halo.f_82479_, p.m_20189_() - halo.f_82481_));
        if (dist > 130) return;

        // Crack or shatter on the tick the wave's edge reaches the player:
        // it starts 12 blocks out and travels 5 blocks a tick.
        int reaches = (int) Math.ceil((dist - 12) / 5);
        // For example, at 40 blocks reaches = ceil(28 / 5) = 6 ticks. At 10 blocks it rounds to
        // zero and the screen reacts immediately. Wave 1 cracks the screen; any other wave
        // shatters it.
        later(Math.max(0, reaches), n == 1 ? GuidingVfxClient::crack : GuidingVfxClient::shatter);
    }

    /**
     * Builds one spark set of n motes scattered over a disc of radius 70 around the halo, between
     * 3 and 43 blocks above the ground height.
     */
    private static GuidingVfxEffects.Sparks glitter(Vec3 halo, double ground, int n, int colour) {
        GuidingVfxEffects.Sparks s = new GuidingVfxEffects.Sparks(80, n, GuidingVfxDraw.GLINT,
                false, colour, 0f, 0.99f);
        for (int i = 0; i < n; i++) {
            double a = RANDOM.m_188500_() * Math.PI * 2;
            double r = Math.sqrt(RANDOM.m_188500_()) * 70; // evenly spread over a disc of radius 70
            Vec3 at = new Vec3(halo.f_82479_ + Math.cos(a) * r, ground + 3 + RANDOM.m_188500_() * 40,
                    halo.f_82481_ + Math.sin(a) * r);
            // Slow and long-lived.
            s.set(i, at, (RANDOM.m_188501_() - 0.5f) * 0.05f, -0.04f - RANDOM.m_188501_() * 0.06f,
                    (RANDOM.m_188501_() - 0.5f) * 0.05f, 0.35f + RANDOM.m_188501_() * 0.5f, RANDOM);
        }
        return s;
    }

    private static void inkFalls(float[] d) {
        // Same five-value layout as phantasm: x, y, z, landing tick, pour ticks. The drop size is
        // fixed at 4.8 here.
        int n = (int) d[0];
        for (int i = 0; i < n; i++) {
            int k = 1 + i * 5;
            Vec3 at = new Vec3(d[k], d[k + 1], d[k + 2]);
            int land = (int) d[k + 3];
            int pour = (int) d[k + 4];

            EFFECTS.add(new GuidingVfxEffects.InkFall(at, land, pour, RANDOM.m_188501_(), 4.8f, 1));
            // The splash and shake are scheduled for the landing tick, so they coincide with the
            // drop reaching the ground.
            later(land, () -> {
                EFFECTS.add(GuidingVfxEffects.Sparks.burst(at.m_82520_(0, 0.6, 0), 16,
                        GuidingVfxDraw.SHARDS, true, 0xFFFFFF, 0.4f, 0.7f, 0.5f, 34, 0.05f, RANDOM));
                double dd = distanceTo(at);
                // The shake reaches 1.2 at the point and fades to zero at 8 blocks.
                if (dd < 8) shake(1.2f * (float) (1 - dd / 8), 8);
            });
        }
    }

    private static void greatFalls(float[] d) {
        int n = (int) d[0];
        for (int i = 0; i < n; i++) {
            // Six values per fall: x, y, z, radius, landing tick, pour ticks. The size passed on
            // is twice the radius.
            int k = 1 + i * 6;
            Vec3 at = new Vec3(d[k], d[k + 1], d[k + 2]);
            float radius = d[k + 3];
            int land = (int) d[k + 4];
            int pour = (int) d[k + 5];
            EFFECTS.add(new GuidingVfxEffects.InkFall(at, land, pour, RANDOM.m_188501_(), radius * 2, 5));
            later(land, () -> {
                EFFECTS.add(GuidingVfxEffects.Sparks.burst(at.m_82520_(0, 1, 0), 40,
                        GuidingVfxDraw.SHARDS, true, 0xFFFFFF, 0.9f, 1.1f, 0.8f, 40, 0.05f, RANDOM));
                double dd = distanceTo(at);
                // The shake spans 45 blocks and never drops below 0.6 inside that range. For
                // example, at 22.5 blocks it is 0.6 + 1.2 = 1.8, lasting 24 ticks.
                if (dd < 45) shake(0.6f + 2.4f * (float) (1 - dd / 45), 24);
            });
        }
    }

    /**
     * Layout: centre x, y, z and four phase lengths in ticks (gather, falls, warn, pour).
     */
    private static void descent(float[] d) {
        Vec3 centre = new Vec3(d[0], d[1], d[2]);
        int gather = (int) d[3];
        int falls = (int) d[4];
        int warn = (int) d[5];
        int pour = (int) d[6];
        EFFECTS.add(new GuidingVfxEffects.SkyInk(centre, gather, falls, warn, pour, RANDOM));
        // The flood runs from the end of gather plus warn to the end of all four phases.
        EFFECTS.add(new GuidingVfxEffects.Flood(centre, gather + warn, gather + falls + warn + pour));

        // Only a player within 110 blocks gets the darkening and rumble. For example, gather 40,
        // falls 20, warn 20 and pour 60 darken until clock + 140 and rumble until clock + 60.
        if (distanceTo(centre) < 110) {
            darkFrom = clock;
            darkUntil = clock + gather + falls + warn + pour;
            rumbleUntil = clock + gather + warn;
        }
    }

    private static void glitch(float[] d) {
        // Six values per line: first x, first z, second x, second z, a shared y, warn ticks. The y
        // value is placed in the middle of each Vec3.
        int n = (int) d[0];
        for (int i = 0; i < n; i++) {
            int k = 1 + i * 6;
            Vec3 a = new Vec3(d[k], d[k + 4], d[k + 1]);
            Vec3 b = new Vec3(d[k + 2], d[k + 4], d[k + 3]);
            int warn = (int) d[k + 5];
            EFFECTS.add(new GuidingVfxEffects.Glitch(a, b, warn, RANDOM.m_188505_()));
            later(warn, () -> {
                Vec3 mid = a.m_82549_(b).m_82490_(0.5);
                EFFECTS.add(GuidingVfxEffects.Sparks.burst(mid.m_82520_(0, 1, 0), 12,
                        GuidingVfxDraw.GLINT, false, 0x7FF4FF, 0.5f, 0.3f, 0.3f, 16, 0f, RANDOM));
                // Glitch the screen and shake if the player stands on the line.
                Player p = Minecraft.m_91087_().f_91074_;
                // The player counts as on the line within 4 blocks horizontally of the segment and
                // within 10 blocks vertically of its height.
                if (p != null && distanceToLine(p.m_20182_(), a, b) < 4
                        && Math.abs(p.m_20186_() - a.f_82480_) < 10) {
                    // glitchUntil is compared with the integer clock, so the bands show for
                    // exactly 8 ticks.
                    glitchUntil = clock + 8;
                    shake(1.6f, 8);
                }
            });
        }
    }

    private static GuidingCreationEntity her(int id) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Returns null both when there is no level and when the id is missing or belongs to
        // another entity type. Callers treat either case as "no halo owner".
        return level != null && level.m_6815_(id) instanceof GuidingCreationEntity g ? g : null;
    }

    private static double distanceTo(Vec3 at) {
        Player p = Minecraft.m_91087_().f_91074_;
        // With no player the distance is Double.MAX_VALUE, so every "closer than" test fails.
        return p == null ? Double.MAX_VALUE : p.m_20182_().m_82554_(at);
    }

    /** Ground (XZ) distance from a point to a segment. */
    private static double distanceToLine(Vec3 p, Vec3 a, Vec3 b) {
        double dx = b.f_82479_ - a.f_82479_, dz = b.f_82481_ - a.f_82481_;
        double len2 = dx * dx + dz * dz;
        // Projects the point onto the segment and clamps the projection to its ends. A segment
        // shorter than about 0.001 is treated as its first point. For example, a = (0, 0), b =
        // (10, 0), p = (15, 3) gives t = 1 and a distance of sqrt(25 + 9) ≈ 5.83.
        double t = len2 < 1e-6 ? 0
                : Mth.m_14008_(((p.f_82479_ - a.f_82479_) * dx + (p.f_82481_ - a.f_82481_) * dz) / len2, 0, 1);
        return Math.sqrt(Mth.m_211589_(p.f_82479_ - (a.f_82479_ + dx * t), p.f_82481_ - (a.f_82481_ + dz * t)));
    }

    /* ======================= the halo ======================= */

    /**
     * The Guiding One's halo: flies out to hang above its target, charges, fires and flies home.
     *
     * <p>Every field that moves in tick() keeps its previous value, and draw() interpolates
     * them by the partial tick. draw() records the position it used (drawnAt) so a beam
     * starts where the halo is drawn.
     */
    static final class Halo {

        /**
         * World position now and one tick earlier; the other prev fields pair with their live
         * fields the same way.
         */
        Vec3 pos, prev;
        float radius = 19.1f, prevRadius = 19.1f;
        float flat, prevFlat;
        float spin, prevSpin;
        float charge, prevCharge;
        float sigil, prevSigil;
        float alpha = 1f, prevAlpha = 1f;

        /**
         * Start position, radius and tilt captured by fly(); the eased arc is measured from these.
         */
        Vec3 from;
        float fromRadius, fromFlat;
        int flight, flightLen;
        boolean home, fired, locked, fading;
        /**
         * lockAge starts high so the lock flash in draw() stays off until haloLock first resets
         * it.
         */
        int targetId = -1, lockAge = 99, age;

        Vec3 aim, prevAim;
        float circle = 3.5f;
        /**
         * Afterimage positions, newest first. tick() shifts them one slot each tick, so a stopped
         * halo's afterimages drain within five ticks.
         */
        final Vec3[] trail = new Vec3[5];
        /**
         * Set on every draw() to the interpolated position. It stays null until the first draw,
         * which is why the beam supplier checks it.
         */
        Vec3 drawnAt;

        /** Starts at the given position. */
        Halo(Vec3 at) {
            pos = prev = at;
        }

        /**
         * Restarts the flight from the current state. A zero or negative length becomes one tick,
         * which keeps the division in tick() valid.
         */
        void fly(int ticks, boolean toHalo) {
            home = toHalo;
            from = pos;
            fromRadius = radius;
            fromFlat = flat;
            flight = 0;
            flightLen = Math.max(1, ticks);
        }

        /** @return false when the halo is done: faded out or arrived home */
        boolean tick(GuidingCreationEntity her) {
            // The previous values are saved before anything changes, so draw() can interpolate
            // between ticks.
            prev = pos;
            prevRadius = radius;
            prevFlat = flat;
            prevSpin = spin;
            prevCharge = charge;
            prevSigil = sigil;
            prevAlpha = alpha;
            prevAim = aim;
            age++;
            lockAge++;

            int state = her.fightState();
            // Once either of these fight states is seen, fading is never cleared, so the halo
            // always fades out.
            if (state == 3 || state == 4) fading = true;

            if (fading) {
                // Alpha drops 0.06 a tick: from 1 it is still 0.04 after 16 ticks and goes
                // negative on the 17th. Position and charge are frozen meanwhile.
                alpha -= 0.06f;
                sigil = Math.max(0, sigil - 0.1f);
                return alpha > 0;
            }

            // Follow the target between packets until the aim is locked.
            if (!home && !locked && targetId >= 0 && aim != null) {
                Entity t = her.m_9236_().m_6815_(targetId);
                if (t != null) {
                    // Closes 12% of the remaining gap each tick, so the aim trails a moving target
                    // smoothly instead of snapping.
                    double k = 0.12;
                    aim = aim.m_82520_((t.m_20185_() - aim.f_82479_) * k, (t.m_20186_() - aim.f_82480_) * k,
                            (t.m_20189_() - aim.f_82481_) * k);
                }
            }

            Vec3 dest = home || aim == null ? her.halo()
                    : aim.m_82520_(0, 22 + 0.4 * Mth.m_14031_(age * 0.08f), 0);
            float destRadius = home ? 19.1f : 10f;
            float destFlat = home ? 0f : 1f;

            // Shift the afterimages one slot toward the end, dropping the oldest.
            for (int i = trail.length - 1; i > 0; i--) trail[i] = trail[i - 1];

            if (flight < flightLen) {
                // Eased arc from the start to the destination, bowed 10 blocks upward.
                flight++;
                float k = (float) flight / flightLen;
                // Cubic ease-in-out. For example, k = 0.25 gives 0.0625 and k = 0.75 gives 0.9375,
                // so the halo starts and ends slowly.
                k = k < 0.5f ? 4 * k * k * k : 1 - (float) Math.pow(-2 * k + 2, 3) / 2;
                Vec3 mid = from.m_82549_(dest).m_82490_(0.5).m_82520_(0, 10, 0);
                float u = 1 - k;
                // Quadratic Bezier through the raised midpoint. At eased k = 0.5 it gives
                // 0.25·from + 0.5·mid + 0.25·dest, which is 5 blocks above the straight midpoint.
                pos = from.m_82490_(u * u).m_82549_(mid.m_82490_(2 * u * k)).m_82549_(dest.m_82490_(k * k));
                radius = Mth.m_14179_(k, fromRadius, destRadius);
                flat = Mth.m_14179_(k, fromFlat, destFlat);
                trail[0] = prev; // afterimage at the last position
            } else {
                // Arrival home returns false, and onClientTick then removes the halo from the map.
                if (home) return false;
                pos = dest;
                radius = destRadius;
                flat = destFlat;
                trail[0] = null;
            }

            // Charge builds while hanging unfired and drains otherwise; the sigil rises
            // until the shot is fired.
            boolean hanging = !home && flight >= flightLen;
            // Charge gains 0.2/6 a tick, so it fills in 30 ticks of hanging. The sigil gains 0.07
            // a tick and is full in 15.
            charge = hanging && !fired ? Math.min(1, charge + 0.2f / 6) : Math.max(0, charge - 0.06f);
            sigil = !home && !fired ? Math.min(1, sigil + 0.07f) : Math.max(0, sigil - 0.07f);

            // Spin speeds up with charge, from 0.012 to 0.112 radians a tick.
            spin += 0.012f + 0.1f * charge;
            return true;
        }

        void draw(float pt) {
            // Every drawn value is interpolated between its prev and current value by the partial
            // tick.
            Vec3 p = prev.m_165921_(pos, pt);
            drawnAt = p;
            float rad = Mth.m_14179_(pt, prevRadius, radius);
            float fl = Mth.m_14179_(pt, prevFlat, flat);
            float sp = Mth.m_14179_(pt, prevSpin, spin);
            float ch = Mth.m_14179_(pt, prevCharge, charge);
            float sg = Mth.m_14179_(pt, prevSigil, sigil);
            float al = Mth.m_14179_(pt, prevAlpha, alpha);
            float t = age + pt;

            // Ring plane: the camera-facing basis tilted toward horizontal by flat, then spun.
            org.joml.Vector3f r = new org.joml.Vector3f(GuidingVfxDraw.RIGHT)
                    .lerp(new org.joml.Vector3f(1, 0, 0), fl).normalize();
            org.joml.Vector3f u = new org.joml.Vector3f(GuidingVfxDraw.UP)
                    .lerp(new org.joml.Vector3f(0, 0, 1), fl).normalize();
            org.joml.Vector3f[] ring = turned(r, u, sp);
            float half = rad / 0.8f;
            // Brightness swells on a 53-tick cycle between 75% and 100% of alpha.
            float breath = 0.5f + 0.5f * Mth.m_14089_(t / 53f * 6.2831855f);

            // The halo itself, breathing, then its afterimages.
            GuidingVfxDraw.quad(GuidingVfxDraw.light(GuidingVfxDraw.HALO), p.f_82479_, p.f_82480_, p.f_82481_,
                    scaled(ring[0], half), scaled(ring[1], half),
                    GuidingVfxEffects.rgb(al * (0.75f + 0.25f * breath), 0xFFFFFF), 0, 0, 1, 1);
            // Afterimages use the current ring orientation but their own old positions. Their
            // alpha falls from 0.22 at the newest slot to 0.044 at the oldest.
            for (int i = 0; i < trail.length; i++) {
                if (trail[i] == null) continue;
                Vec3 g = trail[i];
                GuidingVfxDraw.quad(GuidingVfxDraw.light(GuidingVfxDraw.HALO), g.f_82479_, g.f_82480_, g.f_82481_,
                        scaled(ring[0], half), scaled(ring[1], half),
                        GuidingVfxEffects.rgb(al * 0.22f * (1 - i / (float) trail.length), 0xC8DCFF), 0, 0, 1, 1);
            }

            // The whole charge layer is skipped below 0.01, since every part of it scales with the
            // charge.
            if (ch > 0.01f) {
                GuidingVfxDraw.quad(GuidingVfxDraw.light(GuidingVfxDraw.HALO), p.f_82479_, p.f_82480_, p.f_82481_,
                        scaled(ring[0], half * 1.02f), scaled(ring[1], half * 1.02f),
                        GuidingVfxEffects.rgb(al * ch * 0.6f, 0xFFE7B0), 0, 0, 1, 1);
                org.joml.Vector3f[] inner = turned(r, u, -sp * 1.7f); // the charging ring counter-turns
                float ih = rad * 0.6f / 0.88f;
                GuidingVfxDraw.quad(GuidingVfxDraw.light(GuidingVfxDraw.RING), p.f_82479_, p.f_82480_, p.f_82481_,
                        scaled(inner[0], ih), scaled(inner[1], ih),
                        GuidingVfxEffects.rgb(al * ch * 0.85f, 0xFFFFFF), 0, 0, 1, 1);

                GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.SOFT), p.f_82479_, p.f_82480_, p.f_82481_,
                        1 + rad * 0.6f * ch, 0, GuidingVfxEffects.rgb(al * ch * 0.8f, 0xFFFFFF));
                GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.FLARE), p.f_82479_, p.f_82480_, p.f_82481_,
                        2 + 6 * ch, sp, GuidingVfxEffects.rgb(al * ch, 0xFFFFFF));

                for (int j = 0; j < 2; j++) { // rings pulsing outward, fading as they grow
                    // Two rings on a 14-tick cycle, offset by half a cycle. Each grows from 0.3 to
                    // 1.6 of the radius (before the texture scale) while its alpha falls to zero.
                    float ph = ((t / 14f + j / 2f) % 1f);
                    float ph2 = rad * (0.3f + 1.3f * ph) / 0.88f;
                    GuidingVfxDraw.quad(GuidingVfxDraw.light(GuidingVfxDraw.RING), p.f_82479_, p.f_82480_, p.f_82481_,
                            scaled(r, ph2), scaled(u, ph2),
                            GuidingVfxEffects.rgb(al * ch * 0.45f * (1 - ph), 0xFFE7B0), 0, 0, 1, 1);
                }
            }

            // The target sigil on the ground under the aim point.
            if (sg > 0.01f && aim != null) {
                // Uses the live aim if prevAim is still null.
                Vec3 a = prevAim == null ? aim : prevAim.m_165921_(aim, pt);
                // The lock flash starts at 1 when haloLock fires and reaches 0 after six ticks.
                // Unlocked halos never flash.
                float lock = locked ? GuidingVfxDraw.clamp01(1 - (lockAge + pt) / 6f) : 0f;
                float turn = t * (locked ? 0.07f : 0.02f);
                float circleAlpha = al * sg * (locked ? 0.95f : 0.6f) + 0.3f * lock;

                GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.TARGET),
                        a.f_82479_, a.f_82480_ + 0.06, a.f_82481_, circle / 0.95f, turn,
                        GuidingVfxEffects.rgb(circleAlpha, 0xFFE7B0));
                GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.SOFT),
                        a.f_82479_, a.f_82480_ + 0.05, a.f_82481_, circle * 1.4f, 0,
                        GuidingVfxEffects.rgb(al * sg * 0.22f * (1 + 2 * lock), 0xFFE7B0));

                if (lock > 0f) GuidingVfxDraw.flat(GuidingVfxDraw.groundLight(GuidingVfxDraw.RING),
                        a.f_82479_, a.f_82480_ + 0.07, a.f_82481_, circle * (1 + 1.4f * lock) / 0.88f, 0,
                        GuidingVfxEffects.rgb(lock, 0xFFFFFF));

                // Motes rising from the target circle.
                for (int j = 0; j < 14; j++) {
                    // Fourteen motes on a 28-tick cycle, each rising 19.8 blocks. The sine of the
                    // phase makes them fade in and out at both ends of the rise.
                    float ph = ((t / 28f + j / 14f) % 1f);
                    float ang = j * 2.4f + t * 0.02f;
                    float rr = circle * 0.95f * (1 - 0.35f * ph);
                    GuidingVfxDraw.billboard(GuidingVfxDraw.light(GuidingVfxDraw.GLINT),
                            a.f_82479_ + Mth.m_14089_(ang) * rr, a.f_82480_ + 0.3 + ph * 22 * 0.9,
                            a.f_82481_ + Mth.m_14031_(ang) * rr, 0.28f, 0,
                            GuidingVfxEffects.rgb(al * sg * (0.3f + 0.7f * ch)
                                    * Mth.m_14031_(ph * 3.1415927f), 0xFFFFFF));
                }

                // Aim line while locked and not yet fired.
                if (locked && !fired) {
                    GuidingVfxDraw.beam(GuidingVfxDraw.light(GuidingVfxDraw.BEAM), p, a, 0.3f, 0, 1,
                            GuidingVfxEffects.rgb(al * sg * ch * (0.3f + 0.15f * Mth.m_14031_(t * 1.3f)), 0xFFFFFF));
                }
            }
        }

        /** Rotate the (right, up) plane basis about forward by angle: two vectors, no Quaternionf. */
        private static Vector3f[] turned(Vector3f r, Vector3f u, float angle) {
            // The first vector is right·cos + up·sin and the second is up·cos − right·sin;
            // together they rotate the ring basis within its own plane by the angle.
            float c = Mth.m_14089_(angle), s = Mth.m_14031_(angle);
            return new Vector3f[]{
                    new Vector3f(r).mul(c).add(u.x * s, u.y * s, u.z * s), // right·cos + up·sin
                    new Vector3f(u).mul(c).sub(r.x * s, r.y * s, r.z * s)  // up·cos   − right·sin
            };
        }

        /** A scaled copy; the given vector is left untouched. */
        private static Vector3f scaled(Vector3f v, float s) {
            return new Vector3f(v).mul(s);
        }
    }

    /* ======================= punctuation ======================= */

    private record Flash(float start, float strength, int colour, float length) {}

    private record Shake(float start, float strength, float length) {}

    private record Slash(float start, float angle, float x, float y, float length, float thickness) {}

    /**
     * Screen punctuation, with start times stored in clock ticks. Each list is pruned in
     * onClientTick once its window ends.
     */
    private static final List<Flash> FLASHES = new ArrayList<>();
    private static final List<Shake> SHAKES = new ArrayList<>();
    private static final List<Slash> SLASHES = new ArrayList<>();

    /**
     * A start far in the past makes every "now − start < window" test fail, so nothing is drawn
     * until an event sets a real value.
     */
    private static float crackStart = -1e9f;
    private static float crackShatter = -1e9f;
    private static float darkFrom = -1e9f, darkUntil = -1e9f;
    private static float rumbleUntil = -1e9f;
    /**
     * -1 is below any clock value, so the glitch test clock < glitchUntil stays false.
     */
    private static int glitchUntil = -1;

    private static void flash(float strength, int colour, float length) {
        FLASHES.add(new Flash(clock, strength, colour, length));
    }

    private static void shake(float strength, float length) {
        SHAKES.add(new Shake(clock, strength, length));
    }

    /** Four screen slashes: three at nearly the same angle, the last crossing them. */
    private static void slashes() {
        // All four slashes share a base angle of roughly -0.6 to -0.3 radians. The first three
        // scatter within ±0.175 of it, and the fourth turns 1.1 radians further to cross them.
        float base = -0.45f + (RANDOM.m_188501_() - 0.5f) * 0.3f;
        for (int i = 0; i < 4; i++) {
            float angle = base + (i == 3 ? 1.1f : (RANDOM.m_188501_() - 0.5f) * 0.35f);
            // Starts are 1.5 ticks apart. The first slash is 0.16 of the screen height thick; the
            // others are 0.08 to 0.14.
            SLASHES.add(new Slash(clock + i * 1.5f, angle,
                    0.5f + (RANDOM.m_188501_() - 0.5f) * 0.4f,
                    0.5f + (RANDOM.m_188501_() - 0.5f) * 0.4f,
                    1.2f + RANDOM.m_188501_() * 0.5f,
                    i == 0 ? 0.16f : 0.08f + RANDOM.m_188501_() * 0.06f));
        }
    }

    private static void crack() {
        // Sets the crack window that drawCracks shows for 70 ticks. A short hard flash is stacked
        // with a long pale one.
        crackStart = clock;
        flash(0.6f, 0xFFFFFF, 10);
        flash(0.35f, 0xE8EAF0, 60);
        shake(2.6f, 16);
        uiSound(SoundEvents.f_11983_, 0.6f, 1f);
        uiSound(SoundEvents.f_144050_, 0.5f, 0.8f);
    }

    private static void shatter() {
        // A later crackStart wins over an earlier shatter in drawCracks, since the shattering
        // branch needs crackShatter > crackStart.
        crackShatter = clock;
        flash(0.9f, 0xFFF6E0, 24);
        shake(3.2f, 22);
        uiSound(SoundEvents.f_11983_, 1.1f, 1f);
        uiSound(SoundEvents.f_144242_, 0.7f, 0.9f);
    }

    /** Played as a UI sound, so it is heard however far the player is from the source. */
    private static void uiSound(SoundEvent sound, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /* ======================= render: screen overlay ======================= */

    public static void renderOverlay(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        // Partial ticks make every fade smooth between client ticks.
        float now = clock + partialTick;
        boolean cracks = now - crackStart < 70 || now - crackShatter < 12;
        boolean dark = now < darkUntil + 40 && now > darkFrom;
        // Returns before touching render state when no layer is active.
        if (FLASHES.isEmpty() && SLASHES.isEmpty() && !cracks && clock >= glitchUntil && !dark) return;

        Minecraft mc = Minecraft.m_91087_();
        // Flashes, slashes and glints are dimmed when this option is on.
        float photo = mc.f_91066_.m_231935_().m_231551_() ? 0.25f : 1f;

        // Depth is off and blending on so the layers cover the whole frame regardless of the world
        // depth.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (dark) {
            // Fades in over 40 ticks from darkFrom and out over 40 ticks after darkUntil, up to
            // 0.7. For example, with darkFrom 0 and darkUntil 100, now = 20 and now = 120 both
            // give 0.35.
            float a = 0.7f * GuidingVfxDraw.clamp01((now - darkFrom) / 40)
                    * GuidingVfxDraw.clamp01(1 - (now - darkUntil) / 40);
            RenderSystem.setShaderColor(1, 1, 1, a);
            g.m_280411_(GuidingVfxDraw.VIGNETTE, 0, 0, w, h, 0, 0, 256, 256, 256, 256);
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
        if (cracks) drawCracks(g, now, w, h);
        if (clock < glitchUntil) drawGlitch(g, w, h);

        for (Flash f : FLASHES) {
            // s is the fraction of the flash's length elapsed.
            float s = (now - f.start) / f.length;
            if (s < 0 || s >= 1) continue;
            // Quadratic falloff. For example, strength 0.4 halfway through gives 0.1, or alpha
            // byte 25, packed above the RGB colour.
            float a = f.strength * (1 - s) * (1 - s) * photo;
            g.m_285944_(RenderType.m_286086_(), 0, 0, w, h,
                    Mth.m_14045_((int) (a * 255), 0, 255) << 24 | f.colour);
        }

        RenderSystem.enableBlend();
        // Additive blending, so slashes and glints brighten what is under them. The default
        // function is restored at the end.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        for (Slash sl : SLASHES) drawSlash(g, sl, now, w, h, photo);
        if (now - crackShatter < 30) drawScreenGlints(g, now - crackShatter, w, h, photo);

        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void drawCracks(GuiGraphics g, float now, int w, int h) {
        float alpha, scale = 1;
        // shattered is negative before any shatter, which keeps the first branch off.
        float shattered = now - crackShatter;
        if (crackShatter > crackStart && shattered >= 0) {
            // After a shatter the cracks grow 5% per tick and fade to nothing in 10 ticks, inside
            // the 12-tick shatter window tested in renderOverlay.
            alpha = GuidingVfxDraw.clamp01(1 - shattered / 10);   // shattering: fade out while growing
            scale = 1 + shattered * 0.05f;
        } else {
            float s = now - crackStart;
            // Without a shatter the cracks fade in over one tick, hold until 55 and fade out by
            // 70, matching the 70-tick crack window in renderOverlay.
            alpha = s < 1 ? s : (s < 55 ? 1 : GuidingVfxDraw.clamp01(1 - (s - 55) / 15));
        }
        if (alpha <= 0) return;

        // The texture is 1.3 times the larger screen side and centred, so its edges stay off
        // screen even while scaling up.
        int size = (int) (Math.max(w, h) * 1.3f);
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(w / 2f, h / 2f, 0);
        pose.m_85841_(scale, scale, 1);
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        g.m_280411_(GuidingVfxDraw.CRACKS, -size / 2, -size / 2, size, size, 0, 0, 1024, 1024, 1024, 1024);
        pose.m_85849_();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    private static void drawGlitch(GuiGraphics g, int w, int h) {
        // Nine bands. The hashes are keyed by the integer clock, so the bands jump each tick but
        // hold still between ticks. The colours cycle through three values by index.
        for (int i = 0; i < 9; i++) {
            float y = GuidingVfxDraw.hash(clock, i) * h;
            float bh = 1 + GuidingVfxDraw.hash(clock, i + 50) * 7;
            float shift = (GuidingVfxDraw.hash(clock, i + 100) - 0.5f) * 30;
            // Band alpha ranges from 35 to 105 out of 255.
            int a = (int) (35 + 70 * GuidingVfxDraw.hash(clock, i + 150));
            int colour = i % 3 == 0 ? 0xFF3040 : (i % 3 == 1 ? 0x30F0FF : 0xFFFFFF);
            g.m_285944_(RenderType.m_286086_(), (int) shift, (int) y, (int) (w + shift), (int) (y + bh), a << 24 | colour);
        }
    }

    private static void drawSlash(GuiGraphics g, Slash sl, float now, int w, int h, float photo) {
        float s = now - sl.start;
        // The 14-tick limit sits inside the 15-tick removal in onClientTick.
        if (s < 0 || s > 14) return;
        // A slash sweeps open over 2 ticks, holds full until tick 3 and fades out by tick 14.
        float sweep = GuidingVfxDraw.clamp01(s / 2);
        float a = (s < 3 ? 1 : GuidingVfxDraw.clamp01(1 - (s - 3) / 11)) * photo;

        int len = (int) (Math.hypot(w, h) * sl.length); // relative to the screen diagonal
        int thick = (int) (h * sl.thickness);

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(w * sl.x, h * sl.y, 0);
        pose.m_252781_(Axis.f_252403_.m_252961_(sl.angle));
        RenderSystem.setShaderColor(1, 1, 1, a);
        int shown = Math.max(1, (int) (len * sweep)); // draw only the length swept so far
        // The source width is cut by the same sweep fraction as the drawn width, so the texture is
        // revealed rather than squeezed. For example, at sweep 0.5 half the length shows with 256
        // of the 512 texels.
        g.m_280411_(GuidingVfxDraw.SLASH, -len / 2, -thick / 2, shown, thick,
                0, 0, (int) (512 * sweep), 64, 512, 64);
        pose.m_85849_();
    }

    private static void drawScreenGlints(GuiGraphics g, float s, int w, int h, float photo) {
        for (int i = 0; i < 40; i++) {
            // Positions, sizes and lifetimes depend only on the index, so every shatter places the
            // glints in the same spots.
            float x = GuidingVfxDraw.hash(7, i) * w;
            float y = GuidingVfxDraw.hash(9, i) * h;
            // Lifetimes range from 12 to 30 ticks, all within the 30-tick window in renderOverlay.
            float life = 12 + GuidingVfxDraw.hash(11, i) * 18;
            if (s > life) continue;
            float k = s / life;
            float size = (6 + GuidingVfxDraw.hash(13, i) * 18) * (0.6f + 0.4f * Math.abs(Mth.m_14031_(s * 0.8f + i)));
            int colour = i % 4 == 0 ? 0xFFD80A : (i % 4 == 1 ? 0x9FD8FF : 0xFFFFFF);
            // Tinted through the shader colour, fading linearly over each glint's life.
            RenderSystem.setShaderColor((colour >> 16 & 255) / 255f, (colour >> 8 & 255) / 255f, (colour & 255) / 255f,
                    (1 - k) * photo);
            g.m_280411_(GuidingVfxDraw.GLINT, (int) (x - size / 2), (int) (y - size / 2), (int) size, (int) size,
                    0, 0, 32, 32, 32, 32);
        }
    }

    /* ======================= events ======================= */

    /** The whole effect layer freezes while the game is paused. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the clock advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // With no level, all state is dropped so nothing carries into the next world.
            clear();
            return;
        }
        if (mc.m_91104_()) return;
        // Nothing below runs when this check returns early, so scheduled actions, effects and
        // halos all stay put.
        clock++;

        // Due actions are collected first and run afterwards. They can call later() and add to
        // LATER, which would break the iteration if they ran inside it.
        List<Later> due = new ArrayList<>();
        Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            Later l = it.next();
            if (l.at <= clock) {
                due.add(l);
                it.remove();
            }
        }
        for (Later l : due) l.action.run(); // in the order they were scheduled

        EFFECTS.removeIf(fx -> !fx.tick());

        // A halo is dropped when its entity is no longer found, as well as when its own tick
        // reports it finished.
        HALOS.entrySet().removeIf(e -> {
            GuidingCreationEntity her = her(e.getKey());
            return her == null || !e.getValue().tick(her);
        });

        FLASHES.removeIf(f -> clock - f.start > f.length);
        SHAKES.removeIf(s -> clock - s.start > s.length);
        // Slashes are removed at 15 ticks, just after drawSlash stops drawing them.
        SLASHES.removeIf(s -> clock - s.start > 15);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Skips the begin/end setup when there is nothing to draw.
        if (EFFECTS.isEmpty() && HALOS.isEmpty()) return;

        float partial = event.getPartialTick();
        GuidingVfxDraw.begin(event.getPoseStack(), event.getCamera());
        // Halos are drawn before effects, so drawnAt is current for this frame when a beam effect
        // reads it.
        for (Halo h : HALOS.values()) h.draw(partial);
        for (GuidingVfxEffects.Fx fx : EFFECTS) fx.draw(fx.age + partial, partial);
        GuidingVfxDraw.end();
    }

    /** Camera shake from the queued shakes and the descent's rumble. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float now = clock + (float) event.getPartialTick();
        // With no queued shake and no rumble running, the angles are left untouched.
        if (SHAKES.isEmpty() && now > rumbleUntil) return;

        float rumble = now < rumbleUntil && now > darkFrom
                ? 0.35f * GuidingVfxDraw.clamp01((now - darkFrom) / 30) : 0f;
        float sum = rumble;
        for (Shake s : SHAKES) {
            float k = (now - s.start) / s.length;
            if (k < 0 || k >= 1) continue;
            // Quadratic falloff over each shake's length. For example, shake(2.6, 16) gives 2.6 ×
            // 0.5625 ≈ 1.46 four ticks in.
            sum += s.strength * (1 - k) * (1 - k);
        }
        // The summed strength is capped at 6, then scaled by a client option value; a value of 0
        // leaves the camera still.
        sum = Math.min(sum, 6) * Minecraft.m_91087_().f_91066_.m_231924_().m_231551_().floatValue();
        if (sum <= 0) return;

        // Summed sines of time, so the shake is smooth and freezes with the clock.
        event.setYaw(event.getYaw() + sum * wobble(now, 0));
        // Distinct seeds give pitch and roll their own pattern rather than copying the yaw. Roll
        // is halved.
        event.setPitch(event.getPitch() + sum * wobble(now, 11));
        event.setRoll(event.getRoll() + sum * 0.5f * wobble(now, 23));
    }

    /**
     * The weights add up to 1, so the result stays within ±1 and the strength passed in is the
     * peak offset.
     */
    private static float wobble(float t, float seed) {
        return 0.55f * Mth.m_14031_(t * 4.1f + seed)
                + 0.3f * Mth.m_14031_(t * 7.3f + seed * 1.7f)
                + 0.15f * Mth.m_14031_(t * 13.1f + seed * 2.3f);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Clears every list and pushes the time stamps far into the past; the clock itself keeps
     * counting.
     */
    private static void clear() {
        EFFECTS.clear();
        HALOS.clear();
        LATER.clear();
        FLASHES.clear();
        SHAKES.clear();
        SLASHES.clear();
        crackStart = crackShatter = -1e9f;
        darkUntil = darkFrom = rumbleUntil = -1e9f;
        glitchUntil = -1;
    }
}
