package com.seltevan.mod.client;

import com.seltevan.mod.arcanist.AuraColor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side aura particles: each player's worn aura drawn as dust in their {@link AuraColor}
 * colour, shaped by the colour's effect — an Ember rises in quick licks, a Void drifts inward
 * with puffs inside, a Halo circles above the head.
 *
 * <p>A queued "burst" fires when a player is seen, a periodic ambient trickle is staggered by
 * player id, and strands link the local player with every resonant player in range.
 * {@link ParticleStatus#MINIMAL} disables all of it.
 */
public final class AuraFxHandler {

    /** Past this distance nothing draws. */
    private static final double CULL = 32.0;

    /** Beyond this distance the ambient cadence is halved. */
    private static final double FAR = 16.0;

    /** Ambient emission cadence for near players (ticks); distance thins it further. */
    private static final int INTERVAL = 3;

    /** Ambient particles per emission for a near player. */
    private static final int COUNT = 2;

    /** Ticks a queued burst waits before it is dropped. */
    private static final int BURST_TTL = 40;

    private static final int BURST_RING = 24;

    private static final int BURST_COLUMN = 12;

    private static final float DUST_SCALE = 0.85f;

    private static final float BURST_SCALE = 1.15f;

    // Cached dust options per colour, indexed by ordinal.
    private static final DustParticleOptions[] DUST = new DustParticleOptions[AuraColor.values().length];
    private static final DustParticleOptions[] DUST_BURST = new DustParticleOptions[AuraColor.values().length];

    static {
        AuraColor[] all = AuraColor.values();
        for (int i = 0; i < all.length; i++) {
            DUST[i] = dust(all[i].color, DUST_SCALE);
            DUST_BURST[i] = dust(all[i].color, BURST_SCALE);
        }
    }

    /**
     * Unpacks a 0xRRGGBB integer into 0..1 channels; for 0xFF8000, red 1.0, green about 0.502,
     * blue 0.
     */
    private static DustParticleOptions dust(int rgb, float scale) {
        return new DustParticleOptions(new org.joml.Vector3f(
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), scale);
    }

    /** Players with a queued burst and the ticks it has left. */
    private static final Map<UUID, Integer> PENDING_BURST = new ConcurrentHashMap<>();

    private AuraFxHandler() {}

    /** Queues a recognition burst for someone we can now see. */
    public static void queueBurst(UUID player) {
        // Re-queueing a player resets their window to the full BURST_TTL.
        PENDING_BURST.put(player, BURST_TTL);
    }

    /** Drops any queued burst for this player. */
    public static void forget(UUID player) {
        PENDING_BURST.remove(player);
    }

    /** Drops all queued bursts. */
    public static void clear() {
        PENDING_BURST.clear();
    }

    /** Sparkle colours cycled by the Prism aura (purple/gold/red). */
    private static final AuraColor[] PRISM = { AuraColor.PURPLE, AuraColor.GOLD, AuraColor.RED };



    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // No level means not in a world; while the game is paused no particles are spawned and
        // burst countdowns freeze.
        if (level == null || mc.m_91104_()) {
            return;
        }
        // Nothing to draw when no aura is active and no burst is pending.
        if (!AuraMusicHandler.anyActive() && PENDING_BURST.isEmpty()) {
            return;
        }

        ParticleStatus status = mc.f_91066_.m_231929_().m_231551_();
        if (status == ParticleStatus.MINIMAL) {
            // Clearing here means players queued while particles are minimal never burst once the
            // setting is raised.
            PENDING_BURST.clear(); // pending bursts are dropped as well
            return;
        }
        // DECREASED halves a near player's ambient output (1 instead of COUNT = 2); SURGE in rain
        // still doubles whatever this yields.
        int count = status == ParticleStatus.DECREASED ? 1 : COUNT;

        net.minecraft.world.phys.Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        long tick = level.m_46467_();
        RandomSource rng = level.f_46441_;

        for (Player p : level.m_6907_()) {
            if (p.m_5833_() || p.m_20145_()) {
                continue;
            }
            AuraColor c = AuraMusicHandler.colorOf(p.m_20148_());
            if (c == null) {
                continue;
            }
            double dSq = cam.m_82531_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            // Squared comparison avoids a square root; 32 blocks becomes 1024.
            if (dSq > CULL * CULL) {
                // Out of range: the burst stays queued until its window closes.
                continue;
            }
            // A queued burst fires as soon as the player is in range.
            boolean burst = PENDING_BURST.remove(p.m_20148_()) != null;
            if (burst) {
                burst(level, p, c, rng);
            }
            // Players past FAR (16 blocks, 256 squared) emit every 6 ticks instead of 3.
            int interval = dSq > FAR * FAR ? INTERVAL * 2 : INTERVAL;
            // Ambient stagger: each player's UUID hash, reduced modulo the interval, shifts which
            // ticks they emit on, so players sharing a cadence don't all fire on the same tick.
            // With interval 3 and a hash remainder of 1, ticks 2, 5, 8… pass. floorMod keeps
            // negative hashes in range 0..interval-1.
            if (Math.floorMod(tick + Math.floorMod(p.m_20148_().hashCode(), interval), interval) != 0) {
                continue;
            }
            ambient(level, p, c, rng, count, tick + Math.floorMod(p.m_20148_().hashCode(), interval));
        }

        drawResonanceLinks(level, mc, tick, rng);

        // Burst countdown runs after drawing, so a burst queued and fired on the same tick is
        // already removed and never decremented. Entries reaching 0 are dropped, giving each a
        // window of BURST_TTL ticks (40) in which the player must come within CULL.
        if (!PENDING_BURST.isEmpty()) {
            PENDING_BURST.replaceAll((k, v) -> v - 1);
            PENDING_BURST.values().removeIf(v -> v <= 0);
        }
    }

    /** Linked-pair strands: coloured threads between me and every resonant player. */
    private static final int LINK_INTERVAL = 5;
    private static final int LINK_MOTES = 7;

    /**
     * Draws a slow braid of alternating-colour motes along the arc between you and each resonant
     * player.
     */
    private static void drawResonanceLinks(ClientLevel level, Minecraft mc, long tick, RandomSource rng) {
        // Strands refresh only every LINK_INTERVAL ticks (5) of game time, independent of the
        // per-player stagger.
        if (tick % LINK_INTERVAL != 0) {
            return;
        }
        net.minecraft.client.player.LocalPlayer self = mc.f_91074_;
        if (self == null) {
            return;
        }
        AuraColor mine = AuraMusicHandler.colorOf(self.m_20148_());
        if (mine == null) {
            return;
        }
        // Range is squared once so it can be compared against squared entity distance.
        double rangeSq = com.seltevan.mod.arcanist.AuraResonance.RANGE
                * com.seltevan.mod.arcanist.AuraResonance.RANGE;
        for (Player other : level.m_6907_()) {
            // Invisible players are not skipped here, unlike in the ambient loop, so strands can
            // still reach them.
            if (other == self || other.m_5833_()) {
                continue;
            }
            AuraColor theirs = AuraMusicHandler.colorOf(other.m_20148_());
            if (theirs == null || self.m_20280_(other) > rangeSq) {
                continue;
            }
            // A null result from between means the two colours do not resonate, and no strand is
            // drawn.
            if (com.seltevan.mod.arcanist.AuraResonance.between(mine, theirs) == null) {
                continue;
            }
            strand(level, self, other, mine, theirs, rng);
        }
    }

    /** One braided thread: a sagging arc of alternating-colour motes between the two bearers. */
    private static void strand(ClientLevel level, Player a, Player b, AuraColor ca, AuraColor cb, RandomSource rng) {
        // Anchored at 60% of each entity's height, roughly chest level.
        double ax = a.m_20185_(), ay = a.m_20186_() + a.m_20206_() * 0.6, az = a.m_20189_();
        double bx = b.m_20185_(), by = b.m_20186_() + b.m_20206_() * 0.6, bz = b.m_20189_();
        // Starting at 1 and stopping before LINK_MOTES leaves both end points empty, giving 6
        // motes for LINK_MOTES = 7, none inside either body.
        for (int i = 1; i < LINK_MOTES; i++) {
            double f = i / (double) LINK_MOTES;
            // sin(f·π) is 0 at the ends and 1 at the midpoint, so the thread sags up to 0.35
            // blocks in the middle.
            double sag = Math.sin(f * Math.PI) * 0.35; // the braid hangs between the two
            // Even indices take the local player's colour, odd ones the other's, alternating along
            // the arc.
            AuraColor pick = (i % 2 == 0) ? ca : cb;
            level.m_7106_(DUST[pick.ordinal()],
                    ax + (bx - ax) * f + off(rng, 0.06),
                    ay + (by - ay) * f - sag,
                    az + (bz - az) * f + off(rng, 0.06),
                    0, 0.01, 0);
        }
    }

    private static void ambient(ClientLevel level, Player p, AuraColor c, RandomSource rng, int count, long tick) {
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        DustParticleOptions d = DUST[c.ordinal()];
        com.seltevan.mod.arcanist.AuraColor.Fx fx = c.fx;
        if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.EMBER) {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.4), y + 0.2 + rng.m_188500_() * 1.5,
                        z + off(rng, 0.4), 0, 0.06 + rng.m_188500_() * 0.05, 0);
            }
            accent(level, ParticleTypes.f_175834_, tick, 12, x + off(rng, 0.3), y + 0.9, z + off(rng, 0.3), 0, 0.03, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.VOID) {
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                double ox = Math.cos(a);
                double oz = Math.sin(a);
                level.m_7106_(d, x + ox * 1.15, y + 0.4 + rng.m_188500_() * 1.6, z + oz * 1.15,
                        -ox * 0.09, -0.01, -oz * 0.09);
            }
            accent(level, ParticleTypes.f_123760_, tick, 9, x, y + 1.0, z, off(rng, 0.4), off(rng, 0.3), off(rng, 0.4));
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.HALO) {
            // One full revolution every 120 ticks: the angle grows π/60 per tick.
            double a = (tick % 120) * (Math.PI / 60);
            for (int i = 0; i < count; i++) {
                // Motes spread evenly around the circle, count apart; with count 2 they sit
                // opposite each other.
                double ang = a + i * (Math.PI * 2 / count);
                level.m_7106_(d, x + Math.cos(ang) * 0.55, y + 2.15, z + Math.sin(ang) * 0.55,
                        0, -0.012, 0);
            }
            accent(level, ParticleTypes.f_123810_, tick, 15, x + off(rng, 0.25), y + 2.05, z + off(rng, 0.25), 0, -0.02, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.PRISM) {
            // The prism colour cycles every 10 ticks.
            int pick = (int) Math.floorMod(tick / 10L, PRISM.length);
            DustParticleOptions pd = DUST[PRISM[pick].ordinal()];
            for (int i = 0; i < count; i++) {
                level.m_7106_(pd, x + off(rng, 0.45), y + 0.3 + rng.m_188500_() * 1.5,
                        z + off(rng, 0.45), 0, 0.025, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.BLOOM) {
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                level.m_7106_(d, x + Math.cos(a) * 0.35, y + 0.15 + rng.m_188500_() * 0.4,
                        z + Math.sin(a) * 0.35, Math.cos(a) * 0.05, 0.02, Math.sin(a) * 0.05);
            }
            accent(level, ParticleTypes.f_123748_, tick, 12, x + off(rng, 0.6), y + 0.3, z + off(rng, 0.6), 0, 0.01, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.ORBIT) {
            // One revolution every 40 ticks.
            double a = (tick % 40) * (Math.PI / 20);
            for (int i = 0; i < count; i++) {
                // Spacing is π / count, so with count 2 the motes sit a quarter turn apart, and
                // sin(2·ang) bobs them vertically.
                double ang = a + i * (Math.PI / count);
                level.m_7106_(d, x + Math.cos(ang) * 0.75, y + 1.05 + Math.sin(ang * 2) * 0.25,
                        z + Math.sin(ang) * 0.75, 0, 0, 0);
            }
            accent(level, ParticleTypes.f_123810_, tick, 15, x + off(rng, 0.5), y + 1.2, z + off(rng, 0.5), 0, 0, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.SHROUD) {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.5), y + 1.9 + rng.m_188500_() * 0.4,
                        z + off(rng, 0.5), 0, -0.035 - rng.m_188500_() * 0.02, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.SANDGLASS) {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.12), y + 1.9 - rng.m_188500_() * 0.3,
                        z + off(rng, 0.12), 0, -0.1 - rng.m_188500_() * 0.04, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.LANTERN) {
            // Motes held at one side, with a gentle bob
            double bob = Math.sin((tick % 60) * (Math.PI / 30)) * 0.12;
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.1) + 0.42, y + 1.45 + bob, z + off(rng, 0.1),
                        0, 0.005, 0);
            }
            accent(level, ParticleTypes.f_175834_, tick, 14, x + 0.42, y + 1.45 + bob, z, 0, 0.01, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.SURGE) {
            // Quiet, then a denser column when it rains.
            boolean wet = level.m_46471_();
            int n = wet ? count * 2 : count;
            for (int i = 0; i < n; i++) {
                level.m_7106_(d, x + off(rng, 0.32), y + 0.1 + rng.m_188500_() * 1.8,
                        z + off(rng, 0.32), 0, 0.16 + rng.m_188500_() * 0.1, 0);
            }
            if (wet) {
                accent(level, ParticleTypes.f_123810_, tick, 8, x + off(rng, 0.4), y + 1.0, z + off(rng, 0.4), 0, 0.05, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.BLOT) {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.45), y + 0.9 + rng.m_188500_() * 0.8,
                        z + off(rng, 0.45), 0, -0.04 - rng.m_188500_() * 0.02, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.REWIND) {
            // Motes are laid behind the player along current horizontal velocity, up to 6 ticks of
            // motion back, and drift opposite it; a still player gets them on the spot.
            double vx = p.m_20184_().f_82479_, vz = p.m_20184_().f_82481_;
            for (int i = 0; i < count; i++) {
                double t = rng.m_188500_() * 6;
                level.m_7106_(d, x - vx * t + off(rng, 0.2), y + 0.2 + rng.m_188500_() * 1.4,
                        z - vz * t + off(rng, 0.2), -vx * 0.5, 0.01, -vz * 0.5);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.KNELL) {
            // phase runs 0 to just under 1 over 50 ticks, lowering the ring from 2.0 to about 0.1
            // above the feet, then it snaps back to the top.
            double phase = (tick % 50) / 50.0;
            double ringY = y + 2.0 - phase * 1.9;
            for (int i = 0; i < count; i++) {
                double ang = i * (Math.PI * 2 / count);
                level.m_7106_(d, x + Math.cos(ang) * 0.5, ringY, z + Math.sin(ang) * 0.5,
                        0, -0.02, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.SELF) {
            // A slow breath of hue around the user:
            // inward motes in a palette that rotates every 30 s, a soft halo overhead.
            com.seltevan.mod.arcanist.AuraColor[] all = com.seltevan.mod.arcanist.AuraColor.values();
            // The wheel length excludes the last AuraColor, so the cycling palette never lands on
            // it. Math.max guards a single-colour enum from a modulus of zero. tick / 600 advances
            // one step every 600 ticks; with 5 colours the wheel covers 4, changing at ticks 600,
            // 1200, 1800…
            int wheel = Math.max(1, all.length - 1); // all but the last colour
            // floorMod keeps the index non-negative even if the game time were negative.
            DustParticleOptions worn = DUST[all[(int) Math.floorMod(tick / 600, wheel)].ordinal()];
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                level.m_7106_(worn, x + Math.cos(a) * 0.5, y + 0.2 + rng.m_188500_() * 1.7,
                        z + Math.sin(a) * 0.5, -Math.cos(a) * 0.03, 0.03, -Math.sin(a) * 0.03);
            }
            accent(level, ParticleTypes.f_123810_, tick, 6, x + off(rng, 0.3), y + 2.1, z + off(rng, 0.3), 0, 0.02, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.TIDE) {
            // One revolution every 30 ticks; velocity is tangent to the circle, so motes swirl
            // around the player.
            double a = (tick % 30) * (Math.PI / 15);
            for (int i = 0; i < count; i++) {
                double ang = a + i * (Math.PI * 2 / count);
                level.m_7106_(d, x + Math.cos(ang) * 0.45, y + 0.25 + rng.m_188500_() * 0.3,
                        z + Math.sin(ang) * 0.45, -Math.sin(ang) * 0.06, 0, Math.cos(ang) * 0.06);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.HARVEST) {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.5), y + 0.2 + rng.m_188500_() * 1.2,
                        z + off(rng, 0.5), 0, 0.008, 0); // slowly rising motes
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.RIME) {
            for (int i = 0; i < count; i++) {
                double ang = rng.m_188500_() * Math.PI * 2;
                double r = 0.3 + rng.m_188500_() * 0.5;
                level.m_7106_(d, x + Math.cos(ang) * r, y + 0.05 + rng.m_188500_() * 0.15,
                        z + Math.sin(ang) * r, 0, 0, 0); // a ring of frost at your feet
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.WARD) {
            // A small hoop at waist height.
            for (int i = 0; i < count; i++) {
                double ang = i * (Math.PI * 2 / count);
                level.m_7106_(d, x + Math.cos(ang) * 0.6, y + 0.95, z + Math.sin(ang) * 0.6,
                        0, 0, 0);
            }
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.FORGE) {
            // Puffs rising from either side at chest height.
            for (int i = 0; i < count; i++) {
                double side = rng.m_188499_() ? 0.42 : -0.42;
                level.m_7106_(d, x + side + off(rng, 0.08), y + 0.85 + off(rng, 0.12),
                        z + off(rng, 0.12), off(rng, 0.05), 0.04 + rng.m_188500_() * 0.03, off(rng, 0.05));
            }
        } else {
            for (int i = 0; i < count; i++) {
                level.m_7106_(d, x + off(rng, 0.4), y + 0.3 + rng.m_188500_() * 1.4,
                        z + off(rng, 0.4), 0, 0.02, 0);
            }
        }
    }

    private static void burst(ClientLevel level, Player p, AuraColor c, RandomSource rng) {
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        // PRISM bursts ignore their own dust and cycle through the three PRISM colours per mote.
        boolean prism = c.fx == com.seltevan.mod.arcanist.AuraColor.Fx.PRISM;
        DustParticleOptions d = DUST_BURST[c.ordinal()];
        // Foot ring: the whole aura expanding (cycling PRISM hues so the sparkle rings change colour)
        for (int i = 0; i < BURST_RING; i++) {
            double a = i * (Math.PI * 2 / BURST_RING);
            double ox = Math.cos(a);
            double oz = Math.sin(a);
            level.m_7106_(prism ? DUST_BURST[PRISM[i % PRISM.length].ordinal()] : d,
                    x + ox * 0.6, y + 0.15, z + oz * 0.6, ox * 0.2, 0.05, oz * 0.2);
        }
        // Column: motes shoot upward
        for (int i = 0; i < BURST_COLUMN; i++) {
            level.m_7106_(prism ? DUST_BURST[PRISM[i % PRISM.length].ordinal()] : d,
                    x + off(rng, 0.3), y + 0.2 + rng.m_188500_() * 1.9, z + off(rng, 0.3),
                    0, 0.11 + rng.m_188500_() * 0.07, 0);
        }
        // The element's own flourish on top
        com.seltevan.mod.arcanist.AuraColor.Fx fx = c.fx;
        // Effects not listed here get only the ring and column.
        if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.EMBER) {
            flourish(level, ParticleTypes.f_175834_, x, y, z, rng, 6, 0.1);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.VOID) {
            flourish(level, ParticleTypes.f_123760_, x, y, z, rng, 10, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.HALO) {
            flourish(level, ParticleTypes.f_123810_, x, y, z, rng, 8, 0.06);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.ORBIT) {
            flourish(level, ParticleTypes.f_123810_, x, y, z, rng, 8, 0.1);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.BLOOM) {
            flourish(level, ParticleTypes.f_123748_, x, y, z, rng, 8, 0.04);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.LANTERN) {
            flourish(level, ParticleTypes.f_175834_, x, y, z, rng, 8, 0.03);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.SURGE) {
            flourish(level, ParticleTypes.f_123810_, x, y, z, rng, 10, 0.12);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.REWIND) {
            flourish(level, ParticleTypes.f_123760_, x, y, z, rng, 10, 0);
        } else if (fx == com.seltevan.mod.arcanist.AuraColor.Fx.KNELL) {
            flourish(level, ParticleTypes.f_123746_, x, y, z, rng, 8, 0.02);
        }
    }

    private static void flourish(ClientLevel level, net.minecraft.core.particles.ParticleOptions opts,
                                 double x, double y, double z, RandomSource rng, int n, double rise) {
        for (int i = 0; i < n; i++) {
            level.m_7106_(opts, x + off(rng, 0.45), y + 0.4 + rng.m_188500_() * 1.4,
                    z + off(rng, 0.45), off(rng, 0.03), rise, off(rng, 0.03));
        }
    }

    /** Sparse extra-flavor emission gated by a tick modulus. */
    private static void accent(ClientLevel level, net.minecraft.core.particles.ParticleOptions opts,
                               long tick, int every, double x, double y, double z,
                               double vx, double vy, double vz) {
        // Fires on ticks that are multiples of every, counted on the player's staggered tick.
        if (Math.floorMod(tick, every) != 0) {
            return;
        }
        level.m_7106_(opts, x, y, z, vx, vy, vz);
    }

    /**
     * Uniform offset in [-spread, spread).
     */
    private static double off(RandomSource r, double spread) {
        return (r.m_188500_() - 0.5) * 2 * spread;
    }
}
