package com.seltevan.mod.client.handler;

import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.arcanist.AuraResonance;
import com.seltevan.mod.client.renderer.AuraFxProfile;
import com.seltevan.mod.client.renderer.AuraMoteParticle;
import com.seltevan.mod.client.sound.AuraMusicHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side aura particles for every player whose theme is playing. For each such player within
 * {@value #CULL} blocks it emits a few motes at a throttled cadence, tinted by {@code AuraColor}
 * and shaped as the Fx profile directs (see {@link AuraFxProfile}).
 *
 * <p>This handler is the universal baseline; further per-player behaviour lives in {@link AuraSignatures}.
 * When no theme is playing the ambient stays off. The motes themselves are {@link AuraMoteParticle}s.
 *
 * <p>The thresholds below are visual (sight range, cadence), so they're plain constants rather than
 * config. Harmony links use {@link AuraResonance#RANGE}. {@code ParticleStatus} (Minecraft's own
 * Particles setting: ALL / DECREASED / MINIMAL) scales density client-side.
 */
public final class AuraFxHandler {

    /** Beyond this many blocks a player's ambient is culled entirely. */
    private static final double CULL = 32.0;

    /** Beyond this many blocks a player's ambient emits only at a sparser cadence. */
    private static final double FAR = 16.0;

    /** Emit cadence in ticks; each emitting tick spawns {@link #COUNT} motes. */
    private static final int INTERVAL = 3;
    private static final int COUNT = 2;

    /** Ticks a one-shot resonance flourish queued by {@link #queueBurst} stays pending. */
    private static final int BURST_TTL = 40;

    /** Outward ring + rising column motes in the one-shot resonance flourish. */
    private static final int BURST_RING = 24;
    private static final int BURST_COLUMN = 12;

    private AuraFxHandler() {}

    /** PRISM palette — the motes cycle through these three colours. */
    private static final AuraColor[] PRISM = {AuraColor.PURPLE, AuraColor.GOLD, AuraColor.RED};

    /** One-shot bursts queued per player: player → ticks remaining. */
    private static final Map<UUID, Integer> PENDING_BURST = new ConcurrentHashMap<>();

    /** Radius and alpha of the closing ring drawn by {@link #endBurst}. */
    private static final double END_RADIUS = 1.35;
    private static final float END_ALPHA = 0.42F;

    /** Queue a one-shot resonance flourish for a player, shown on their next ambient tick. */
    public static void queueBurst(UUID player) {
        PENDING_BURST.put(player, BURST_TTL);
    }

    /**
     * Drop a player's queued flourish and their cached signature.
     */
    public static void forget(UUID player) {
        PENDING_BURST.remove(player);
        AuraSignatures.forget(player);
    }

    /**
     * Closing flourish for a player's aura when its theme ends: a ring drawn inward plus a few
     * sinking motes, in the given colour.
     */
    public static void endBurst(UUID player, AuraColor colour) {
        // A null colour means there is no closing flourish to draw.
        if (colour == null) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91061_ == null) return;
        // The Minimal setting suppresses the closing ring too, which matches the ambient tick.
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) return;

        Player p = level.m_46003_(player);
        if (p == null || p.m_5833_() || p.m_20145_()) return;
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // Uses the same CULL distance from the camera as the ambient tick.
        if (cam.m_82531_(p.m_20185_(), p.m_20186_(), p.m_20189_()) > CULL * CULL) return;

        // Tag the ring to the local player when it is theirs, as the ambient emitters do.
        emittingSelf = isLocal(p);
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        RandomSource rng = level.f_46441_;
        String sprite = AuraFxProfile.of(colour.fx).mote();

        // A horizontal ring drawn IN — "the aura collapses to me".
        for (int i = 0; i < 20; i++) {
            // 0.314159… is π/10, so 20 steps cover one full circle.
            double a = i * 0.3141592653589793;
            double cos = Math.cos(a), sin = Math.sin(a);
            // The velocity is the negated radial direction, so ring motes drift toward the player
            // while sinking.
            add(level, AuraFxProfile.litTint(colour.color), sprite, 0.085f, 44, END_ALPHA,
                    x + cos * END_RADIUS, y + 0.9 + rng.m_188500_() * 0.7, z + sin * END_RADIUS,
                    -cos * 0.075, -0.045, -sin * 0.075);
        }
        // A few motes sinking through the collapse.
        for (int i = 0; i < 8; i++) {
            add(level, AuraFxProfile.litTint(colour.color), sprite, 0.07f, 44, END_ALPHA,
                    x + off(rng, 0.35), y + 0.4 + rng.m_188500_() * 1.5, z + off(rng, 0.35),
                    0.0, -0.03 - rng.m_188500_() * 0.02, 0.0);
        }
        // Reset so later spawns are not mis-tagged as the local player's.
        emittingSelf = false;
    }

    /** World/disconnect reset — drop every queued flourish and cached signature. */
    public static void clear() { PENDING_BURST.clear(); AuraSignatures.clear(); }

    // ---- ambient tick ------------------------------------------------------------------------

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.m_91104_()) return;                 // no world, or paused
        // A queued burst keeps the tick going even with no theme active, so the countdown below
        // can still expire it.
        if (!AuraMusicHandler.anyActive() && PENDING_BURST.isEmpty()) return;   // nothing playing, nothing queued

        ParticleStatus status = mc.f_91066_.m_231929_().m_231551_();
        // Clearing here stops queued flourishes from firing late once the setting is raised above
        // Minimal again.
        if (status == ParticleStatus.MINIMAL) { PENDING_BURST.clear(); return; }    // Particles: Minimal — no aura at all
        // DECREASED still draws the aura, but with 1 mote per emitting tick instead of COUNT.
        int count = status == ParticleStatus.DECREASED ? 1 : COUNT; // DECREASED thins density, doesn't skip the aura

        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        long tick = level.m_46467_();
        RandomSource rng = level.f_46441_;

        for (Player p : level.m_6907_()) {                          // every player, the local one included
            if (p.m_5833_() || p.m_20145_()) continue;                      // spectators / invisible players bear no aura
            AuraColor c = AuraMusicHandler.colorOf(p.m_20148_());
            if (c == null) continue;                                        // no theme playing → ambient OFF
            double dSq = cam.m_82531_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            if (dSq > CULL * CULL) continue;                                // out of range — no particles, no cost

            // Mark the local player's motes "mine" so the aura-visibility toggle can cull exactly
            // them, never other players'.
            emittingSelf = isLocal(p);

            // One-shot flourish queued by queueBurst, emitted before this tick's steady ambient.
            if (PENDING_BURST.remove(p.m_20148_()) != null) {
                burst(level, p, c, rng);
            }

            // Beyond FAR blocks the cadence is 6 ticks instead of INTERVAL, which halves the
            // emission rate at distance.
            int interval = dSq > FAR * FAR ? 6 : INTERVAL;               // per-player throttle, offset by UUID
            // The phase offset comes from the UUID hash, so players in range emit on different
            // ticks rather than all together. floorMod keeps it in 0..interval-1 even for a
            // negative hash. With interval 3, a hash of -7 gives offset 2, so that player emits on
            // ticks where tick+2 is a multiple of 3.
            if (Math.floorMod(tick + Math.floorMod(p.m_20148_().hashCode(), interval), interval) != 0) continue;
            ambient(level, p, c, rng, count, tick + Math.floorMod(p.m_20148_().hashCode(), interval));
            AuraSignatures.emit(level, p, c, rng, tick);
        }
        // Resets the tag so the resonance links below are never marked as the local player's.
        emittingSelf = false;

        drawResonanceLinks(level, mc, tick, rng);

        // Runs after the player loop, so a burst queued this tick is seen by the loop before the
        // countdown starts. Entries whose player never came in range expire after BURST_TTL ticks,
        // and the map cannot keep a stale flourish for someone who reappears later.
        if (!PENDING_BURST.isEmpty()) {
            PENDING_BURST.replaceAll((k, v) -> v - 1);
            PENDING_BURST.values().removeIf(v -> v <= 0);
        }
    }

    // ---- harmony links ------------------------------------------------------------------------

    /** Links are redrawn every few ticks — motes linger, so the strand persists without respawning. */
    private static final int LINK_INTERVAL = 5;
    /** Motes per strand. */
    private static final int LINK_MOTES = 7;

    /** The strand between the local player and every in-harmony player nearby, both playing. */
    private static void drawResonanceLinks(ClientLevel level, Minecraft mc, long tick, RandomSource rng) {
        // Strand motes outlive this 5-tick gap, so the link looks continuous without spawning
        // every tick.
        if (tick % LINK_INTERVAL != 0) return;
        LocalPlayer self = mc.f_91074_;
        if (self == null) return;
        AuraColor mine = AuraMusicHandler.colorOf(self.m_20148_());
        if (mine == null) return;                       // silent → no aura → no shared thread
        double rangeSq = AuraResonance.RANGE * AuraResonance.RANGE;
        for (Player other : level.m_6907_()) {
            // Invisible players are not skipped here, unlike in the ambient loop, so a strand can
            // still reach them.
            if (other == self || other.m_5833_()) continue;
            AuraColor theirs = AuraMusicHandler.colorOf(other.m_20148_());
            if (theirs == null) continue;
            // This compares against a squared range, so RANGE is in blocks.
            if (self.m_20280_(other) > rangeSq) continue;
            if (AuraResonance.between(mine, theirs) == null) continue;
            strand(level, self, other, mine, theirs, rng);
        }
    }

    /** A gently sagging thread between two chests: evenly strung motes alternating both signatures. */
    private static void strand(ClientLevel level, Player a, Player b, AuraColor ca, AuraColor cb, RandomSource rng) {
        // Anchored at 0.6 of the entity height, which is roughly chest level.
        double ax = a.m_20185_(), ay = a.m_20186_() + a.m_20206_() * 0.6, az = a.m_20189_();
        double bx = b.m_20185_(), by = b.m_20186_() + b.m_20206_() * 0.6, bz = b.m_20189_();
        // i runs from 1 to LINK_MOTES-1, which leaves out both endpoints and gives 6 motes between
        // the chests. The sag is greatest at the midpoint, f=0.5, where it is 0.35.
        for (int i = 1; i < LINK_MOTES; i++) {
            double f = i / (double) LINK_MOTES;
            double sag = Math.sin(f * Math.PI) * 0.35;          // a gentle tether curve
            // Even indices use the local player's colour and odd ones the other player's.
            AuraColor c = (i % 2 == 0) ? ca : cb;               // both players' lights, shared
            moteOf(level, c, c.color,
                    ax + (bx - ax) * f + off(rng, 0.06),
                    ay + (by - ay) * f - sag,
                    az + (bz - az) * f + off(rng, 0.06),
                    0.0, 0.01, 0.0);
        }
    }

    private static void ambient(ClientLevel level, Player p, AuraColor c, RandomSource rng, int count, long tick) {
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        AuraColor.Fx fx = c.fx;
        if (fx == AuraColor.Fx.EMBER) {                                  // rising sparks around the feet
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.4), y + 0.2 + rng.m_188500_() * 1.5, z + off(rng, 0.4),
                        0.0, 0.06 + rng.m_188500_() * 0.05, 0.0);
            accentMote(level, c.color, "spark", tick, 12, x + off(rng, 0.3), y + 0.9, z + off(rng, 0.3), 0.0, 0.03, 0.0);
        } else if (fx == AuraColor.Fx.VOID) {                            // inward-slow orbit at ~body height
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                double cos = Math.cos(a), sin = Math.sin(a);
                mote(level, c, x + cos * 1.15, y + 0.4 + rng.m_188500_() * 1.6, z + sin * 1.15,
                        -cos * 0.09, -0.010, -sin * 0.09);   // gentle pull, sinking slowly
            }
            accentMote(level, c.color, "rune", tick, 9, x, y + 1.0, z, off(rng, 0.4), off(rng, 0.3), off(rng, 0.4)); // small cold signs
        } else if (fx == AuraColor.Fx.HALO) {                            // an orbiting ring above the head
            // At tick 60 the angle is π, which is half a turn.
            double a = (tick % 120) * (Math.PI / 60);
            for (int i = 0; i < count; i++) {
                // The motes are spread evenly around the ring. With count 2 they sit opposite each
                // other. The ring turns once per 120 ticks.
                double ang = a + i * (Math.PI * 2 / count);
                mote(level, c, x + Math.cos(ang) * 0.55, y + 2.15, z + Math.sin(ang) * 0.55, 0.0, -0.012, 0.0);
            }
            accentMote(level, c.color, "spark", tick, 15, x + off(rng, 0.25), y + 2.05, z + off(rng, 0.25), 0.0, -0.02, 0.0);
        } else if (fx == AuraColor.Fx.PRISM) {                           // light dispersing off the body
            // tick/10 picks a new palette entry every 10 ticks. At tick 25 the index is 2, so the
            // motes are RED. floorMod keeps the index in 0..2.
            int prismRgb = PRISM[Math.floorMod(tick / 10, 3)].color;
            for (int i = 0; i < count; i++)
                moteOf(level, c, prismRgb, x + off(rng, 0.45), y + 0.3 + rng.m_188500_() * 1.5, z + off(rng, 0.45),
                        0.0, 0.025, 0.0);
        } else if (fx == AuraColor.Fx.BLOOM) {                           // petals bursting from the heart
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                mote(level, c, x + Math.cos(a) * 0.35, y + 0.15 + rng.m_188500_() * 0.4, z + Math.sin(a) * 0.35,
                        Math.cos(a) * 0.05, 0.020, Math.sin(a) * 0.05       // bursting outward, then rising
                );
            }
            accentMote(level, c.color, "petal", tick, 12, x + off(rng, 0.6), y + 0.3, z + off(rng, 0.6), 0.0, 0.01, 0.0);
        } else if (fx == AuraColor.Fx.ORBIT) {                           // tight fast ring at the heart
            // One full turn every 40 ticks. sin(ang*2) bobs the height twice per turn.
            double a = (tick % 40) * (Math.PI / 20);
            for (int i = 0; i < count; i++) {
                // The step is π/count, not 2π/count, so the motes cover half a circle. With count
                // 2 they sit 90° apart.
                double ang = a + i * (Math.PI / count);
                mote(level, c, x + Math.cos(ang) * 0.75, y + 1.05 + Math.sin(ang * 2) * 0.25, z + Math.sin(ang) * 0.75,
                        0.0, 0.0, 0.0);                             // no drift needed — the orbit IS the motion
            }
            accentMote(level, c.color, "spark", tick, 15, x + off(rng, 0.5), y + 1.2, z + off(rng, 0.5), 0.0, 0.0, 0.0);
        } else if (fx == AuraColor.Fx.SHROUD) {                          // mist pouring off the shoulders
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.5), y + 1.9 + rng.m_188500_() * 0.4, z + off(rng, 0.5),
                        0.0, -0.035 - rng.m_188500_() * 0.02, 0.0);
        } else if (fx == AuraColor.Fx.SANDGLASS) {                       // a fine stream draining along the spine
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.12), y + 1.9 - rng.m_188500_() * 0.3, z + off(rng, 0.12),
                        0.0, -0.10 - rng.m_188500_() * 0.04, 0.0);          // fast, narrow, falling
        } else if (fx == AuraColor.Fx.LANTERN) {                         // a bobbing light at the breast
            // One full bob cycle every 60 ticks, with an amplitude of ±0.12 blocks.
            double bob = Math.sin((tick % 60) * (Math.PI / 30)) * 0.12;
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.1) + 0.42, y + 1.45 + bob, z + off(rng, 0.1),
                        0.0, 0.005, 0.0);                            // tight around the breast, barely rising
            accentMote(level, c.color, "spark", tick, 14, x + 0.42, y + 1.45 + bob, z, 0.0, 0.01, 0.0);
        } else if (fx == AuraColor.Fx.SURGE) {                           // charge climbing up the body
            // In rain the charge ramps harder.
            boolean wet = level.m_46471_();
            // In rain twice as many motes spawn. With DECREASED that means 2 rather than 1.
            int n = wet ? count * 2 : count;
            for (int i = 0; i < n; i++)
                mote(level, c, x + off(rng, 0.32), y + 0.1 + rng.m_188500_() * 1.8, z + off(rng, 0.32),
                        0.0, 0.16 + rng.m_188500_() * 0.10, 0.0);           // quick, up-directed
            if (wet) {
                accentMote(level, c.color, "spark", tick, 8, x + off(rng, 0.4), y + 1.0, z + off(rng, 0.4), 0.0, 0.05, 0.0);
            }
        } else if (fx == AuraColor.Fx.BLOT) {                            // ink weeping from the clothes
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.45), y + 0.9 + rng.m_188500_() * 0.8, z + off(rng, 0.45),
                        0.0, -0.04 - rng.m_188500_() * 0.02, 0.0);
        } else if (fx == AuraColor.Fx.REWIND) {                          // a ghosting trail opposite the heading
            double vx = p.m_20184_().f_82479_, vz = p.m_20184_().f_82481_;      // trail opposite actual movement
            for (int i = 0; i < count; i++) {
                // The spread along the path is 0 to 6 ticks' worth of current velocity. When
                // standing still the trail collapses onto the player.
                double t = rng.m_188500_() * 6.0;                        // along the recent path
                mote(level, c, x - vx * t + off(rng, 0.2), y + 0.2 + rng.m_188500_() * 1.4,
                        z - vz * t + off(rng, 0.2), -vx * 0.5, 0.01, -vz * 0.5);
            }
        } else if (fx == AuraColor.Fx.KNELL) {                           // a slow pulse riding the theme
            // One ring per 50 ticks falling from above the head. Timed, never random.
            double phase = (tick % 50) / 50.0;
            double ringY = y + 2.0 - phase * 1.9;
            for (int i = 0; i < count; i++) {
                double ang = i * (Math.PI * 2 / count);
                mote(level, c, x + Math.cos(ang) * 0.5, ringY, z + Math.sin(ang) * 0.5, 0.0, -0.02, 0.0);
            }
        } else if (fx == AuraColor.Fx.SELF) {                            // worn colour, trailing rainbow, sparks
            // Cycles its trailing motes through the other colours, one every 600 ticks;
            // the sparks keep the wearer's own colour.
            AuraColor[] all = AuraColor.values();
            // With N colours the cycle walks the first N-1. Math.max(1, …) keeps the modulus at
            // least 1, so a one-entry enum does not divide by zero.
            int n = Math.max(1, all.length - 1);   // the last entry is excluded from the cycle
            // One step every 600 ticks. At tick 1300 with 5 colours, the index is floorMod(2, 4) =
            // 2.
            int wornRgb = all[Math.floorMod(tick / 600, n)].color;
            for (int i = 0; i < count; i++) {
                double a = rng.m_188500_() * Math.PI * 2;
                moteOf(level, c, wornRgb, x + Math.cos(a) * 0.5, y + 0.2 + rng.m_188500_() * 1.7, z + Math.sin(a) * 0.5,
                        -Math.cos(a) * 0.03, 0.03, -Math.sin(a) * 0.03);    // rainbow outer trail
            }
            accentMote(level, c.color, "spark", tick, 6, x + off(rng, 0.3), y + 2.1, z + off(rng, 0.3), 0.0, 0.02, 0.0);
        } else if (fx == AuraColor.Fx.TIDE) {                            // a slow orbit at the waist
            // A full orbit every 30 ticks. The tangent velocity below follows the same direction
            // of rotation.
            double a = (tick % 30) * (Math.PI / 15);
            for (int i = 0; i < count; i++) {
                double ang = a + i * (Math.PI * 2 / count);
                mote(level, c, x + Math.cos(ang) * 0.45, y + 0.25 + rng.m_188500_() * 0.3, z + Math.sin(ang) * 0.45,
                        -Math.sin(ang) * 0.06, 0.0, Math.cos(ang) * 0.06);  // tangent drift = orbital flow around the waist
            }
        } else if (fx == AuraColor.Fx.HARVEST) {                         // gold grain drifting about the body
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.5), y + 0.2 + rng.m_188500_() * 1.2, z + off(rng, 0.5),
                        0.0, 0.008, 0.0);                                   // near-still, a gentle upward rise
        } else if (fx == AuraColor.Fx.RIME) {                            // frost scattered around the boots
            for (int i = 0; i < count; i++) {
                double ang = rng.m_188500_() * Math.PI * 2;
                double r = 0.3 + rng.m_188500_() * 0.5;
                mote(level, c, x + Math.cos(ang) * r, y + 0.05 + rng.m_188500_() * 0.15, z + Math.sin(ang) * r,
                        0.0, 0.0, 0.0);                             // stationary
            }
        } else if (fx == AuraColor.Fx.WARD) {                            // a protective ring at arm height
            for (int i = 0; i < count; i++) {
                double ang = i * (Math.PI * 2 / count);
                mote(level, c, x + Math.cos(ang) * 0.6, y + 0.95, z + Math.sin(ang) * 0.6, 0.0, 0.0, 0.0);
            }
        } else if (fx == AuraColor.Fx.FORGE) {                           // hot sparks juddering at the hands
            for (int i = 0; i < count; i++) {
                double side = rng.m_188499_() ? 0.42 : -0.42;       // one light at either side
                mote(level, c, x + side + off(rng, 0.08), y + 0.85 + off(rng, 0.12),
                        z + off(rng, 0.12), off(rng, 0.05), 0.04 + rng.m_188500_() * 0.03, off(rng, 0.05));
            }
        } else {                                                         // any other Fx: the base palette drift
            for (int i = 0; i < count; i++)
                mote(level, c, x + off(rng, 0.4), y + 0.3 + rng.m_188500_() * 1.4, z + off(rng, 0.4),
                        0.0, 0.02, 0.0);
        }
    }

    private static void burst(ClientLevel level, Player p, AuraColor c, RandomSource rng) {
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        boolean prism = c.fx == AuraColor.Fx.PRISM;
        for (int i = 0; i < BURST_RING; i++) {
            // 24 evenly spaced motes, each 15° apart, pushed outward at 0.2 per tick.
            double a = i * (Math.PI * 2 / BURST_RING);
            double cos = Math.cos(a), sin = Math.sin(a);
            // For PRISM the ring cycles through the three palette colours by index. Every other Fx
            // uses its own colour.
            burstMote(level, c, prism ? PRISM[i % 3].color : c.color,
                    x + cos * 0.6, y + 0.15, z + sin * 0.6, cos * 0.2, 0.05, sin * 0.2);
        }
        for (int i = 0; i < BURST_COLUMN; i++) {
            burstMote(level, c, prism ? PRISM[i % 3].color : c.color,
                    x + off(rng, 0.3), y + 0.2 + rng.m_188500_() * 1.9, z + off(rng, 0.3),
                    0.0, 0.11 + rng.m_188500_() * 0.07, 0.0);
        }
        // + a Fx-specific flourish for some signatures
        AuraColor.Fx fx = c.fx;
        if (fx == AuraColor.Fx.EMBER) {
            flourish(level, c, "spark", x, y, z, rng, 6, 0.10);
        } else if (fx == AuraColor.Fx.VOID) {
            flourish(level, c, "rune", x, y, z, rng, 10, 0.0);
        } else if (fx == AuraColor.Fx.HALO) {
            flourish(level, c, "spark", x, y, z, rng, 8, 0.06);
        } else if (fx == AuraColor.Fx.ORBIT) {
            flourish(level, c, "spark", x, y, z, rng, 8, 0.10);
        } else if (fx == AuraColor.Fx.BLOOM) {
            flourish(level, c, "petal", x, y, z, rng, 8, 0.04);
        } else if (fx == AuraColor.Fx.LANTERN) {
            flourish(level, c, "spark", x, y, z, rng, 8, 0.03);
        } else if (fx == AuraColor.Fx.SURGE) {
            flourish(level, c, "spark", x, y, z, rng, 10, 0.12);
        } else if (fx == AuraColor.Fx.REWIND) {
            flourish(level, c, "rune", x, y, z, rng, 10, 0.0);
        } else if (fx == AuraColor.Fx.KNELL) {
            flourish(level, c, "ash", x, y, z, rng, 8, 0.02);
        }
    }

    /** Scattered custom-sprite motes added on top of the plain ring/column burst for a Fx signature. */
    private static void flourish(ClientLevel level, AuraColor c, String sprite, double x, double y, double z,
                                 RandomSource rng, int n, double rise) {
        // Flourish motes live BURST_TTL-6 ticks, the same as the burst motes.
        for (int i = 0; i < n; i++)
            add(level, AuraFxProfile.litTint(c.color), sprite, 0.10f, BURST_TTL - 6, 0.6f,
                    x + off(rng, 0.45), y + 0.4 + rng.m_188500_() * 1.4, z + off(rng, 0.45),
                    off(rng, 0.03), rise, off(rng, 0.03));
    }

    private static double off(RandomSource r, double spread) {
        // Returns a uniform value in [-spread, spread). With spread 0.4 the range is ±0.4 blocks.
        return (r.m_188500_() - 0.5) * 2.0 * spread;
    }

    // ---- low-level emit (direct AuraMoteParticle spawn) --------------------------------------

    /** True while emitting the local player's motes — tags them for the aura-visibility cull. */
    private static boolean emittingSelf = false;

    /**
     * Is this player the local player? Compares against {@code Minecraft.player} explicitly, and is
     * false when there is no local player.
     */
    private static boolean isLocal(Player p) {
        Minecraft mc = Minecraft.m_91087_();
        // Compares by reference to the current local player instance.
        return mc.f_91074_ != null && p == mc.f_91074_;
    }

    private static void mote(ClientLevel level, AuraColor c, double x, double y, double z, double vx, double vy, double vz) {
        add(level, AuraFxProfile.litTint(c.color), AuraFxProfile.of(c.fx).mote(),
                0.065f, 26, 0.45f, x, y, z, vx, vy, vz);
    }

    /** Like {@link #mote} but with an explicit tint, keeping the shape its profile picks (prism cycle). */
    private static void moteOf(ClientLevel level, AuraColor shape, int rgb, double x, double y, double z,
                               double vx, double vy, double vz) {
        add(level, AuraFxProfile.litTint(rgb), AuraFxProfile.of(shape.fx).mote(),
                0.065f, 26, 0.45f, x, y, z, vx, vy, vz);
    }

    private static void burstMote(ClientLevel level, AuraColor c, int rgb, double x, double y, double z,
                                  double vx, double vy, double vz) {
        add(level, AuraFxProfile.litTint(rgb), AuraFxProfile.of(c.fx).mote(),
                0.1f, BURST_TTL - 6, 0.6f, x, y, z, vx, vy, vz);
    }

    /** A Fx signature accent (a rune, a petal…) — same tint and alpha as the colour mote, only the
     *  sprite differs, slightly larger and longer-lived. Sparse by design: emitted only on ticks
     *  that are a multiple of {@code every}. */
    private static void accentMote(ClientLevel level, int rgb, String sprite, long tick, int every,
                                   double x, double y, double z, double vx, double vy, double vz) {
        // Timed by the player's staggered tick, which is a multiple of the interval on every
        // emitting tick, so an accent lines up with that player's emissions.
        if (Math.floorMod(tick, every) != 0) return;
        add(level, AuraFxProfile.litTint(rgb), sprite, 0.065f * 1.25f, 26 + 8, 0.45f, x, y, z, vx, vy, vz);
    }

    /** Spawn one mote directly. Motes spawned while {@link #emittingSelf} is set are tagged as the
     *  local player's for the aura-visibility 'off' mode. */
    static void add(ClientLevel level, int rgb, String sprite, float size, int life, float alpha,
                    double x, double y, double z, double vx, double vy, double vz) {
        Minecraft mc = Minecraft.m_91087_();
        // With no particle engine there is nothing to spawn into, so the call returns quietly.
        if (mc.f_91061_ == null) return;
        mc.f_91061_.m_107344_(new AuraMoteParticle(level, x, y, z, vx, vy, vz, sprite, rgb, size, life, alpha)
                .owned(emittingSelf));                                       // tag = the local player
    }
}
