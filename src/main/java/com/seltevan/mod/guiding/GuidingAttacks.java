package com.seltevan.mod.guiding;

import com.seltevan.mod.effect.CorrodeEffect;
import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.network.GuidingVfxPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Everything the seer itself throws, and the moment-to-moment shape of her fight. The attack
 * TIMINGS are server-authoritative; what the client SEES is streamed purely as {@link GuidingVfxPacket}s so
 * every effect is viewed from the watcher's own camera position.
 */
public final class GuidingAttacks {

    public static final ResourceKey<DamageType> LIGHT = key("guiding_light");
    public static final ResourceKey<DamageType> INK = key("guiding_ink");

    private static ResourceKey<DamageType> key(String n) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("seltevan", n));
    }

    /** How far around the seer a PLAYER can be targeted, and how far her VFX carries. */
    private static final double RANGE = 96;
    private static final double VFX_RANGE = 220;

    /* timings (ticks) */
    public static final int FLARE_TICKS = 16;
    public static final int BURST_GAP = 3;
    public static final float BURST_RADIUS = 2.5f;
    private static final float BURST_DAMAGE = 14f;

    private static final int PHANTASM_EVERY = 80;
    /** Standing fonts shorten the recovery between volleys (a floor keeps it finite). */
    private static final int PHANTASM_PER_FONT = 6;

    private static final int PHANTASM_FASTEST = 50;

    public static final float HOVER = 22f;
    private static final int FLIGHT = 30;
    private static final int RETARGET_FLIGHT = 20;
    private static final int HOME_FLIGHT = 20;
    // Windup per phase; the circle locks 10 ticks before it runs out.
    private static final int[] WINDUP = {30, 30, 20};
    private static final int LOCKED_TICKS = 10;
    private static final int BIG_AFTER = 8;
    private static final int AFTER_BIG = 20;
    /** The shot's aim circle widens each phase (radius in blocks). */
    private static final float[] CIRCLE = {3.5f, 3.5f, 4.5f};
    /** How eagerly the shot drifts toward the player's CURRENT position while windup runs. */
    public static final double AIM_FOLLOW = 0.12;
    private static final float THIN_DAMAGE = 11;
    private static final float BIG_DAMAGE = 39;

    /* ---- murmurs: first cast MURMURS_FIRST ticks into a phase, then every MURMURS_EVERY ---- */
    private static final int MURMURS_FIRST = 120;
    private static final int[] MURMURS_EVERY = {240, 200, 160};

    /* ---- glitch: opens GLITCH_WARN ticks after the signal, ---------------------------------- */
    /* ---- then a short burst of lines sweeps the arena ----------------------------------- */
    private static final int GLITCH_FIRST = 220;
    private static final int GLITCH_WARN = 24;
    private static final int GLITCH_GAP = 12;
    private static final int GLITCH_LINES = 3;

    private static final int[] GLITCH_EVERY = {0, 280, 200};
    private static final float GLITCH_LENGTH = 24;
    private static final float GLITCH_WIDTH = 1.2f;
    private static final float GLITCH_DAMAGE = 28;

    /* ---- the two light waves: phase 3 throws them at will on their own timer; ------------- */
    /* ---- hiding behind cover cuts the damage to a quarter ------------------------------- */
    private static final int WAVES_FIRST = 300;
    private static final int WAVES_EVERY = 640;
    private static final int WAVES_TELL = 30;
    /** Descent tick the halo relights. */
    public static final int RELIGHT = 30;
    /** Descent tick each wave bursts from the halo. */
    public static final int WAVE_ONE = 50;
    public static final int WAVE_TWO = 70;
    public static final int GATHER = 80;
    public static final int FALLS = 130;
    /** How long the falls last by phase; the stagger is sized to those. */
    private static final int[] FALL_TICKS = {100, 140};

    public static int staggerTicks(int phase) {
        // The stagger covers the whole falls plus the last bottle's warn and pour, with 10 ticks
        // spare. Phase 1: 130 + 100 + 37 + 36 + 10 = 313; phase 2 and later: 130 + 140 + 37 + 36 +
        // 10 = 353.
        return FALLS + fallTicks(phase) + FALL_WARN + POUR + 10;
    }

    public static int fallTicks(int phase) {
        // Phase is clamped into the table, so phase 0 reads the first entry and phase 3 or higher
        // reads the last (140).
        return FALL_TICKS[Mth.m_14045_(phase - 1, 0, FALL_TICKS.length - 1)];
    }

    public static final float WAVE_START = 12, WAVE_SPEED = 5, WAVE_REACH = 130;
    private static final float WAVE_ONE_DAMAGE = 8.5f;
    private static final float WAVE_TWO_DAMAGE = 28;

    private static final float COVERED = 0.25f;

    /* ---- the hanging ink: bottles gather and fall on your heads ------------------------------ */
    /** How high the bottles hang; the warning shadow starts this far up. */
    public static final float FALL_HEIGHT = 110;
    public static final float FALL_SPEED = 3.0f;
    /** Ticks the shadow is up before the bottle plunges. */
    public static final int FALL_WARN = (int) Math.ceil(FALL_HEIGHT / FALL_SPEED);
    /** Ticks a landed bottle keeps breaking under its owner. */
    public static final int POUR = 36;
    private static final int FALL_EVERY = 10;
    public static final float FALL_RADIUS = 2.4f;
    private static final float FALL_DAMAGE = 5.5f;

    /* ---- the great falls: a cluster of the ink's own bulk, set around her before anyone -------- */
    /* lands (a guess to dodge, unlike the bottles on your head) ----------------------------- */
    private static final int[] GREAT_FALLS = {3, 4};
    public static final float GREAT_RADIUS = 6.5f;
    private static final float GREAT_DAMAGE = 8.5f;

    private final GuidingCreationEntity her;

    private int phantasmIn;
    private int murmursIn, glitchIn, wavesIn;

    /** Whether she casts on her own (off = she casts nothing until told). */
    private boolean autoCast = true;

    /* murmurs */
    private static final int IDLE = 0, FLYING = 1, WINDING = 2, LOCKED = 3, FIRED = 4, RETURNING = 5;
    private int murmur = IDLE;
    private int murmurTime, flight, shotsLeft;
    private UUID murmurTarget;
    private Vec3 aim;
    /** Radius the murmur is currently casting (set per phase) — also sizes the VFX circle. */
    private float circle;

    /* the cast ink timeline: -1 idle, else a running tick clock. */
    private int looseInk = -1;

    /* waves: 0 idle, else which wave of the pair is running */
    private int wave, waveAge;
    private Vec3 waveFrom;
    private final Set<UUID> hitByWave = new HashSet<>();

    /** Deferred actions, run once their tick comes. */
    private final List<Timed> timed = new ArrayList<>();

    private record Timed(long at, Runnable action) {
    }

    public GuidingAttacks(GuidingCreationEntity her) {
        this.her = her;
        phaseStarted();
    }

    /** A new phase opens on a fresh clock — she must not carry over a mostly-spent cooldown. */
    public void phaseStarted() {
        phantasmIn = PHANTASM_FASTEST;
        murmursIn = MURMURS_FIRST;
        glitchIn = GLITCH_FIRST;
        wavesIn = WAVES_FIRST;
    }

    /* ================================ FIGHTING ================================ */

    public void tickFighting(ServerLevel level, int phase, int standingFonts) {
        runDue(level);
        tickMurmurs(level, phase);
        tickWave(level);
        // The cast ink clock ticks even when no fighters remain or auto-casting is off, so a
        // started rain always runs to the end of its stagger and then returns to -1.
        if (looseInk >= 0) {
            tickInk(level, phase, looseInk++);
            // Stops one tick after staggerTicks(phase), so every tick up to and including that age
            // reaches tickInk.
            if (looseInk > staggerTicks(phase)) looseInk = -1;
        }

        List<ServerPlayer> fighters = fighters(level);
        // All pending timers and the running murmur, wave and ink still advance above this line;
        // only new casts and the cooldown countdowns wait for fighters and auto-casting.
        if (fighters.isEmpty() || !autoCast) return;

        // the phantasm timer runs even mid-murmur; the others only count down while no murmur is out.
        if (--phantasmIn <= 0) {
            phantasm(level, phase, fighters);
            // Each standing font trims 6 ticks off the 80-tick recovery, down to a floor of 50:
            // two fonts give 68, and five or more give 50.
            phantasmIn = Math.max(PHANTASM_FASTEST, PHANTASM_EVERY - PHANTASM_PER_FONT * standingFonts);
        }
        // The decrement sits behind the IDLE check so the countdown only runs while no murmur is
        // out. The same short-circuit rule applies to the wave and glitch timers below.
        if (murmur == IDLE && --murmursIn <= 0) {
            startMurmurs(level, phase, fighters);
            murmursIn = MURMURS_EVERY[Mth.m_14045_(phase - 1, 0, 2)];
        }
        // The wave countdown also pauses while a wave is still sweeping, so a new pair never
        // resets hitByWave partway through another.
        if (phase >= 3 && murmur == IDLE && wave == 0 && --wavesIn <= 0) {
            wavesAtWill(level);
            wavesIn = WAVES_EVERY;
        }
        if (phase >= 2 && murmur == IDLE && --glitchIn <= 0) {
            glitch(level, fighters);
            // The table's first entry is only reached for phase 1, which the phase >= 2 guard
            // never lets through.
            glitchIn = GLITCH_EVERY[Mth.m_14045_(phase - 1, 0, 2)];
        }
    }

    /* ================================ DESCENT ================================ */

    /**
     * The descent: the halo relights, the two waves go out, and the hanging ink gathers overhead
     * and falls, all on a fixed timeline by age.
     */
    public void tickDescent(ServerLevel level, int phase, int age) {
        runDue(level);
        tickMurmurs(level, phase);

        Vec3 halo = her.halo();
        if (age == RELIGHT) {
            sound(level, halo, SoundEvents.f_215772_, 10f, 0.5f); // unfurled overhead
            sound(level, halo, SoundEvents.f_11736_, 10f, 0.5f);
            sound(level, halo, SoundEvents.f_276532_, 10f, 0.4f);
        }
        if (age == WAVE_ONE) startWave(level, 1);
        if (age == WAVE_TWO) startWave(level, 2);
        tickWave(level);
        tickInk(level, phase, age);
    }

    private void tickInk(ServerLevel level, int phase, int age) {
        Vec3 sky = her.m_20182_().m_82520_(0, FALL_HEIGHT, 0);
        int falls = fallTicks(phase);
        if (age == GATHER) {
            send(level, 8, (float) her.m_20185_(), (float) her.m_20186_(), (float) her.m_20189_(),
                    50f, falls, FALL_WARN, POUR);
            sound(level, her.m_20182_(), SoundEvents.f_215781_, 10f, 0.5f);
            sound(level, sky, SoundEvents.f_11776_, 10f, 0.3f);
            sound(level, her.m_20182_().m_82520_(0, 40, 0), SoundEvents.f_11878_, 8f, 0.5f);
        }
        // Plays every 12 ticks strictly between gather and fall: ages 92, 104, 116 and 128.
        if (age > GATHER && age < FALLS && (age - GATHER) % 12 == 0) {
            sound(level, her.m_20182_(), SoundEvents.f_11774_, 8f, 0.35f); // the crock rolling
            sound(level, sky, SoundEvents.f_11777_, 10f, 0.3f);
        }
        if (age == FALLS) {
            sound(level, sky, SoundEvents.f_12090_, 12f, 0.4f); // let go, all at once
            sound(level, sky, SoundEvents.f_215771_, 10f, 0.35f);
            greatFalls(level, phase, falls);
        }
        // A new wave of bottles is thrown every FALL_EVERY ticks for the whole falls: 10 throws in
        // phase 1 (ages 130 to 220) and 14 in phase 2 (ages 130 to 260).
        if (age >= FALLS && age < FALLS + falls && (age - FALLS) % FALL_EVERY == 0) inkFalls(level, phase);
        // Counts from when the first bottle lands (FALLS + FALL_WARN), so this pour sound follows
        // the landings rather than the throws.
        int pouring = age - FALLS - FALL_WARN;
        if (pouring >= 0 && pouring < falls + POUR && pouring % 30 == 0) {
            sound(level, her.m_20182_().m_82520_(0, 20, 0), SoundEvents.f_12542_, 10f, 0.35f);
            sound(level, her.m_20182_(), SoundEvents.f_11776_, 8f, 0.4f);
        }
    }

    /**
     * The great falls: a cluster of the ink's own bulk, set around her BEFORE anyone lands —
     * a guess where it comes down, not the bottle on your head. Each plot warns, then pools.
     */
    private void greatFalls(ServerLevel level, int phase, int falls) {
        RandomSource r = her.m_217043_();
        int n = GREAT_FALLS[Mth.m_14045_(phase - 1, 0, GREAT_FALLS.length - 1)];
        // A great fall pours for the whole falls plus one bottle's pour, so it lasts until the
        // last bottle has finished.
        int pour = falls + POUR;
        float[] data = new float[1 + n * 6];
        data[0] = n;
        double start = r.m_188500_() * Math.PI * 2;
        for (int i = 0; i < n; i++) {
            // spread around her at mid range: far enough to wrong-foot a read, close enough that
            // staying in the open gets you caught.
            double a = start + (i + 0.2 + r.m_188500_() * 0.6) / n * Math.PI * 2;
            // The distance is between 30 and 58 blocks from her.
            double d = 30 + r.m_188500_() * 28;
            double x = her.m_20185_() + Math.cos(a) * d, z = her.m_20189_() + Math.sin(a) * d;
            double y = groundY(level, x, her.m_20186_() + 8, z);
            // The packet holds a count followed by 6 floats per plot: x, y, z, radius, warn and
            // pour.
            int k = 1 + i * 6;
            data[k] = (float) x;
            data[k + 1] = (float) y;
            data[k + 2] = (float) z;
            data[k + 3] = GREAT_RADIUS;
            data[k + 4] = FALL_WARN;
            data[k + 5] = pour;
            Vec3 at = new Vec3(x, y, z);
            later(level, FALL_WARN, () -> {
                sound(level, at, SoundEvents.f_11917_, 8f, 0.3f); // it lands, spreads
                sound(level, at, SoundEvents.f_11913_, 5f, 0.4f);
                sound(level, at, SoundEvents.f_11964_, 6f, 0.3f);
            });
            // Damage ticks every 10 ticks from the landing on. With pour = 136 that is 14 hits, at
            // t = 0 through 130.
            for (int t = 0; t < pour; t += 10) {
                final int tt = t;
                later(level, FALL_WARN + t, () -> {
                    for (LivingEntity e : victimsIn(level, x, y, z, GREAT_RADIUS, 1, 60)) {
                        if (e.m_6469_(source(level, INK), dmg(GREAT_DAMAGE))) CorrodeEffect.addStack(e);
                    }
                    // True at t = 20, 60, 100, so this sound plays once every 40 ticks of pouring.
                    if (tt % 40 == 20) sound(level, at, SoundEvents.f_11776_, 4f, 0.5f);
                });
            }
        }
        send(level, 9, data);
    }

    /** The seer was hit: a murmur in progress is called home. */
    public void staggered(ServerLevel level) {
        // A murmur already heading home is left alone, so being hit again does not restart the
        // return clock.
        if (murmur != IDLE && murmur != RETURNING) goHome(level);
    }

    /** Everything stops where it is. */
    public void stop() {
        // Dropping the deferred actions also cancels any bursts, glitch lines, second waves or
        // pours that were still scheduled. looseInk is not reset here.
        timed.clear();
        murmur = IDLE;
        wave = 0;
    }

    /* ================================ timing ================================ */

    private void later(ServerLevel level, int ticks, Runnable action) {
        timed.add(new Timed(level.m_46467_() + ticks, action));
    }

    private void runDue(ServerLevel level) {
        long now = level.m_46467_();
        // Removes a due entry before running it, so an action that schedules another via later()
        // appends to the list and is checked later in this same pass; a zero-delay follow-up runs
        // this tick. The index only advances when nothing is removed, so no entry is skipped.
        for (int i = 0; i < timed.size(); ) {
            Timed t = timed.get(i);
            if (t.at <= now) {
                timed.remove(i);
                t.action.run();
            } else {
                i++;
            }
        }
    }

    /* ================================ PHANTASM ================================ */

    private void phantasm(ServerLevel level, int phase, List<ServerPlayer> fighters) {
        RandomSource r = her.m_217043_();
        if (phase < 2) {
            // phase 1: lessons, not an arena. You learn to read the ring AND that a flare doesn't hurt.
            volley(level, pick(fighters, null), 3 + r.m_188503_(3), 0);
            return;
        }

        List<ServerPlayer> targets = new ArrayList<>(fighters);
        java.util.Collections.shuffle(targets, new java.util.Random(r.m_188505_()));
        // Up to 2 targets in phase 2 and up to 3 in phase 3, never more than there are fighters;
        // each is hit only once because the list is shuffled and taken in order.
        int n = Math.min(targets.size(), phase >= 3 ? 3 : 2);
        for (int i = 0; i < n; i++) {
            // a stagger between strikee's volleys staggers the panic too.
            volley(level, targets.get(i), 4 + r.m_188503_(3), i * 4);
        }
        // Only happens when exactly one fighter is in range.
        if (phase >= 3 && n == 1) {
            // a lone fighter gets a second volley, later
            volley(level, targets.get(0), 3 + r.m_188503_(3), 12);
        }
    }

    private void volley(ServerLevel level, ServerPlayer target, int count, int wait) {
        RandomSource r = her.m_217043_();
        List<Vec3> spots = new ArrayList<>();
        spots.add(target.m_20182_());
        // Each try places a candidate 2.5 to 6 blocks out from the target. It is rejected if it
        // falls within 2.6 blocks of a spot already taken. The 60 tries cap the loop, so a volley
        // can come up with fewer spots than count.
        for (int tries = 0; spots.size() < count && tries < 60; tries++) {
            double a = r.m_188500_() * Math.PI * 2;
            double d = 2.5 + r.m_188500_() * 3.5;
            Vec3 s = target.m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
            boolean crowded = false;
            for (Vec3 o : spots) {
                if (Mth.m_211589_(o.f_82479_ - s.f_82479_, o.f_82481_ - s.f_82481_) < 2.6 * 2.6) {
                    crowded = true;
                    break;
                }
            }
            if (!crowded) spots.add(s);
        }
        // SHUFFLE. The spots above start with the player's own; left in that order the first
        // burst would always land right on the target.
        for (int i = spots.size() - 1; i > 0; i--) {
            int j = r.m_188503_(i + 1);
            Vec3 t = spots.get(i);
            spots.set(i, spots.get(j));
            spots.set(j, t);
        }

        // The packet holds a count followed by 5 floats per spot: x, y, z, ignite tick and burst
        // tick.
        float[] data = new float[1 + spots.size() * 5];
        data[0] = spots.size();
        for (int i = 0; i < spots.size(); i++) {
            Vec3 s = spots.get(i);
            double y = groundY(level, s.f_82479_, target.m_20186_() + 2, s.f_82481_);
            // Each flare bursts FLARE_TICKS after its volley starts, with the flares spaced
            // BURST_GAP ticks apart. With wait 4, the third spot (i = 2) bursts at 4 + 16 + 6 =
            // 26.
            int burstAt = wait + FLARE_TICKS + i * BURST_GAP;
            int k = 1 + i * 5;
            data[k] = (float) s.f_82479_;
            data[k + 1] = (float) y;
            data[k + 2] = (float) s.f_82481_;
            data[k + 3] = wait; // when this one ignites
            data[k + 4] = burstAt;
            later(level, burstAt, () -> burst(level, s.f_82479_, y, s.f_82481_));
        }
        send(level, 0, data);

        Vec3 at = target.m_20182_();
        Runnable spark = () -> {
            sound(level, at, SoundEvents.f_276532_, 1.6f, 1.5f);
            sound(level, at, SoundEvents.f_11739_, 0.8f, 2.0f);
            sound(level, at, SoundEvents.f_144243_, 1.5f, 0.8f);
        };
        // With no wait the spark plays right away. Otherwise it is deferred and plays at the
        // target's position as it was when the volley was cast.
        if (wait > 0) later(level, wait, spark);
        else spark.run();
    }

    private void burst(ServerLevel level, double x, double y, double z) {
        for (LivingEntity e : victimsIn(level, x, y, z, BURST_RADIUS, 1, 3)) {
            if (e.m_6469_(source(level, LIGHT), dmg(BURST_DAMAGE))) push(e, x, z, 0.45, 0.25);
        }
        RandomSource r = her.m_217043_();
        Vec3 at = new Vec3(x, y + 1, z);
        sound(level, at, SoundEvents.f_11930_, 2.2f, 0.7f + r.m_188501_() * 0.2f);
        sound(level, at, SoundEvents.f_144050_, 1.8f, 0.55f + r.m_188501_() * 0.2f);
        sound(level, at, SoundEvents.f_11983_, 0.7f, 1.5f + r.m_188501_() * 0.3f);
        sound(level, at, SoundEvents.f_11913_, 0.8f, 1.8f);
    }

    /* ================================ THE MURMURS ================================ */

    /**
     * The murmurs: a shot flies to a fighter, winds up while tracking them, locks its circle, strikes
     * thin then big, then retargets another fighter or goes home. Phase 2+ gets two shots per cast;
     * windup and circle are phase-scaled.
     */
    private void startMurmurs(ServerLevel level, int phase, List<ServerPlayer> fighters) {
        shotsLeft = phase >= 2 ? 2 : 1;
        circle = CIRCLE[Mth.m_14045_(phase - 1, 0, 2)];
        Vec3 halo = her.halo();
        sound(level, halo, SoundEvents.f_11738_, 10f, 0.5f);
        sound(level, halo, SoundEvents.f_276532_, 10f, 0.5f);
        sound(level, halo, SoundEvents.f_11893_, 6f, 0.6f);
        goFor(level, pick(fighters, null), FLIGHT);
    }

    private void goFor(ServerLevel level, ServerPlayer target, int ticks) {
        murmurTarget = target.m_20148_();
        // The aim starts on the ground under the target. The scan begins half a block above their
        // feet.
        aim = new Vec3(target.m_20185_(), groundY(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_()),
                target.m_20189_());
        murmur = FLYING;
        murmurTime = 0;
        flight = ticks;
        send(level, 1, target.m_19879_(), (float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_, ticks);
    }

    private void goHome(ServerLevel level) {
        murmur = RETURNING;
        murmurTime = 0;
        send(level, 4, HOVER);
        if (aim != null) sound(level, aim.m_82520_(0, HOVER, 0), SoundEvents.f_11738_, 6f, 0.8f);
    }

    private void tickMurmurs(ServerLevel level, int phase) {
        if (murmur == IDLE) return;
        murmurTime++;
        ServerPlayer target = murmurTarget == null ? null : (ServerPlayer) level.m_46003_(murmurTarget);

        // the shot tracks the player's CURRENT ground plane while it's still flying or winding up,
        // otherwise strafing the whole windup puts you out of the circle and the shot hits nothing.
        if ((murmur == FLYING || murmur == WINDING) && target != null && target.m_6084_() && aim != null) {
            double gy = groundY(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_());
            // Each tick closes 12% of the gap to the target. After 10 ticks about 72% of a fixed
            // offset is gone, since 1 - 0.88^10 ≈ 0.72.
            aim = aim.m_82520_((target.m_20185_() - aim.f_82479_) * AIM_FOLLOW,
                    (gy - aim.f_82480_) * AIM_FOLLOW,
                    (target.m_20189_() - aim.f_82481_) * AIM_FOLLOW);
        }

        int windup = WINDUP[Mth.m_14045_(phase - 1, 0, 2)];
        switch (murmur) {
            case FLYING -> {
                if (murmurTime >= flight) {
                    murmur = WINDING;
                    murmurTime = 0;
                    sound(level, aim, SoundEvents.f_215772_, 3f, 1.1f); // the brief hesitation
                    sound(level, aim.m_82520_(0, HOVER, 0), SoundEvents.f_11737_, 6f, 0.6f);
                }
            }
            case WINDING -> {
                // Locks 10 ticks before the windup ends: 20 ticks into winding in phases 1 and 2,
                // and 10 ticks in phase 3.
                if (murmurTime >= windup - 10) {
                    // re-snap the aim to the ground under it, then freeze.
                    aim = new Vec3(aim.f_82479_, groundY(level, aim.f_82479_, aim.f_82480_ + 2, aim.f_82481_),
                            aim.f_82481_);
                    murmur = LOCKED;
                    murmurTime = 0;
                    send(level, 2, (float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_, circle);
                    sound(level, aim, SoundEvents.f_12210_.get(), 3f, 1.2f); // it LOCKS
                    sound(level, aim, SoundEvents.f_144243_, 3f, 0.6f);
                    sound(level, aim, SoundEvents.f_11739_, 2f, 1.5f);
                }
            }
            case LOCKED -> {
                // Exact equality is safe here because murmurTime goes up by one each tick after
                // being reset to 0 on lock.
                if (murmurTime == LOCKED_TICKS) {
                    // the thin strike inside the locked circle; the big one follows BIG_AFTER ticks later.
                    for (LivingEntity e : victimsIn(level, aim.f_82479_, aim.f_82480_, aim.f_82481_, circle, 1, 22)) {
                        e.m_6469_(source(level, LIGHT), dmg(THIN_DAMAGE));
                    }
                    send(level, 3, (float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_, circle, 0);
                    sound(level, aim, SoundEvents.f_11736_, 3f, 1.8f);
                    sound(level, aim, SoundEvents.f_12049_, 2.5f, 1.4f);
                    sound(level, aim, SoundEvents.f_144050_, 2f, 1.3f);
                }
                if (murmurTime == LOCKED_TICKS + BIG_AFTER) {
                    for (LivingEntity e : victimsIn(level, aim.f_82479_, aim.f_82480_, aim.f_82481_, circle, 1, 22)) {
                        if (e.m_6469_(source(level, LIGHT), dmg(BIG_DAMAGE))) push(e, aim.f_82479_, aim.f_82481_, 1.1, 0.55);
                    }
                    send(level, 3, (float) aim.f_82479_, (float) aim.f_82480_, (float) aim.f_82481_, circle, 1);
                    sound(level, aim, SoundEvents.f_215771_, 6f, 0.7f);
                    sound(level, aim, SoundEvents.f_12089_, 6f, 0.6f); // THE BIG ONE
                    sound(level, aim, SoundEvents.f_11913_, 5f, 0.55f);
                    sound(level, aim, SoundEvents.f_12513_, 2f, 1.4f);
                    sound(level, aim.m_82520_(0, HOVER, 0), SoundEvents.f_12090_, 4f, 1.3f);
                    murmur = FIRED;
                    murmurTime = 0;
                }
            }
            case FIRED -> {
                if (murmurTime >= AFTER_BIG) {
                    // a second shot out of the same cast, on a different fighter, or home.
                    List<ServerPlayer> fighters = fighters(level);
                    // Both shots in a cast use up shotsLeft, so a one-shot cast goes home on the
                    // first check. pick avoids the last target when another fighter is present;
                    // otherwise it may pick the same one again.
                    if (--shotsLeft > 0 && !fighters.isEmpty()) {
                        sound(level, aim.m_82520_(0, HOVER, 0), SoundEvents.f_276532_, 6f, 0.7f);
                        goFor(level, pick(fighters, target), RETARGET_FLIGHT);
                    } else {
                        goHome(level);
                    }
                }
            }
            case RETURNING -> {
                // Only the server state waits HOME_FLIGHT ticks; the return itself was sent to
                // clients in goHome.
                if (murmurTime >= HOME_FLIGHT) murmur = IDLE;
            }
            // Any unknown state falls back to IDLE so the murmur can never get stuck.
            default -> murmur = IDLE;
        }
    }

    /* ================================ GLITCH ================================ */

    /**
     * GLITCH_LINES light-scars, GLITCH_LENGTH blocks long, open one after another across the target's
     * position and burn GLITCH_WARN ticks after each one shows.
     */
    private void glitch(ServerLevel level, List<ServerPlayer> fighters) {
        ServerPlayer target = pick(fighters, null);
        for (int i = 0; i < GLITCH_LINES; i++) {
            later(level, i * GLITCH_GAP, () -> glitchLine(level, target));
        }
    }

    private void glitchLine(ServerLevel level, ServerPlayer target) {
        // The target is captured when the glitch is cast. Lines scheduled later are skipped if
        // that player has died or left this level.
        if (!target.m_6084_() || target.m_9236_() != level) return;
        RandomSource r = her.m_217043_();
        // The angle only needs half a turn, because a line is the same both ways.
        double a = r.m_188500_() * Math.PI; // the line's heading
        double ca = Math.cos(a), sa = Math.sin(a);
        // The centre is shifted along the line by up to a quarter of its length (±6 blocks), so
        // the target is always on the line somewhere within its middle half.
        double off = (r.m_188500_() - 0.5) * GLITCH_LENGTH * 0.5; // how far off-centre
        double cx = target.m_20185_() + ca * off, cz = target.m_20189_() + sa * off;
        double x0 = cx - ca * GLITCH_LENGTH / 2, z0 = cz - sa * GLITCH_LENGTH / 2;
        double x1 = cx + ca * GLITCH_LENGTH / 2, z1 = cz + sa * GLITCH_LENGTH / 2;
        double y = groundY(level, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_());

        send(level, 7, 1, (float) x0, (float) z0, (float) x1, (float) z1, (float) y, GLITCH_LENGTH);
        Vec3 mid = new Vec3(cx, y + 1, cz);
        sound(level, mid, SoundEvents.f_11852_, 1.6f, 0.5f); // the TELL
        sound(level, mid, SoundEvents.f_11738_, 1.6f, 2.0f);

        later(level, GLITCH_WARN, () -> {
            // The box is only a broad filter: it is padded by the width on both horizontal axes,
            // and the exact distance test to the segment below decides each hit.
            AABB line = new AABB(Math.min(x0, x1), y - 1, Math.min(z0, z1),
                    Math.max(x0, x1), y + 10, Math.max(z0, z1)).m_82377_(GLITCH_WIDTH, 0, GLITCH_WIDTH);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, line, this::hittable)) {
                if (distanceToSegment(e.m_20185_(), e.m_20189_(), x0, z0, x1, z1) <= GLITCH_WIDTH) {
                    e.m_6469_(source(level, LIGHT), dmg(GLITCH_DAMAGE));
                }
            }
            sound(level, mid, SoundEvents.f_11897_, 2.5f, 0.6f); // the arena TEARS
            sound(level, mid, SoundEvents.f_12410_, 2.5f, 0.5f);
            sound(level, mid, SoundEvents.f_11913_, 1.2f, 2.0f);
            sound(level, mid, SoundEvents.f_11852_, 2.0f, 1.6f);
        });
    }

    private static double distanceToSegment(double px, double pz,
            double x0, double z0, double x1, double z1) {
        double dx = x1 - x0, dz = z1 - z0;
        double len2 = dx * dx + dz * dz;
        // If the segment has zero length, the distance falls back to x0/z0; otherwise the
        // projection is clamped so the distance is measured to the nearest endpoint beyond the
        // ends.
        double t = len2 < 1e-6 ? 0 : Mth.m_14008_(((px - x0) * dx + (pz - z0) * dz) / len2, 0, 1);
        return Math.sqrt(Mth.m_211589_(px - (x0 + dx * t), pz - (z0 + dz * t)));
    }

    /* ================================ THE WAVES ================================ */

    /** Two light waves from the halo after a WAVES_TELL warning -- phase 3 throws them any time. */
    private void wavesAtWill(ServerLevel level) {
        Vec3 halo = her.halo();
        sound(level, halo, SoundEvents.f_215772_, 10f, 0.6f); // the tell
        sound(level, halo, SoundEvents.f_11736_, 10f, 0.6f);
        later(level, WAVES_TELL, () -> startWave(level, 1));
        // The second wave keeps the same 20-tick gap after the first that the descent timeline
        // uses.
        later(level, WAVES_TELL + WAVE_TWO - WAVE_ONE, () -> startWave(level, 2));
    }

    private void startWave(ServerLevel level, int n) {
        wave = n;
        waveAge = 0;
        // Each wave hits an entity at most once. Clearing the set here means wave two can hit
        // someone wave one already hit.
        hitByWave.clear();
        waveFrom = her.halo();
        send(level, 5, n, (float) waveFrom.f_82479_, (float) waveFrom.f_82480_, (float) waveFrom.f_82481_,
                (float) her.m_20186_());
        if (n == 1) {
            sound(level, waveFrom, SoundEvents.f_215771_, 12f, 0.6f);
            sound(level, waveFrom, SoundEvents.f_12090_, 10f, 1.6f);
            sound(level, her.m_20182_(), SoundEvents.f_11983_, 10f, 0.5f);
        } else {
            sound(level, waveFrom, SoundEvents.f_11736_, 12f, 1.5f);
            sound(level, waveFrom, SoundEvents.f_12513_, 6f, 0.8f);
            sound(level, waveFrom, SoundEvents.f_12089_, 12f, 0.6f);
            sound(level, waveFrom, SoundEvents.f_215771_, 12f, 0.9f);
            sound(level, her.m_20182_(), SoundEvents.f_144050_, 10f, 0.5f);
        }
    }

    private void tickWave(ServerLevel level) {
        if (wave == 0) return;
        waveAge++;
        // The ring starts at 12 blocks and grows 5 blocks a tick, capped at 130. It reaches the
        // cap on the 24th tick, since 12 + 5·24 = 132.
        double reach = Math.min(WAVE_REACH, WAVE_START + WAVE_SPEED * waveAge);
        AABB swept = new AABB(waveFrom.f_82479_ - reach, her.m_20186_() - 8, waveFrom.f_82481_ - reach,
                waveFrom.f_82479_ + reach, her.m_20186_() + 48, waveFrom.f_82481_ + reach);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, swept, this::hittable)) {
            if (hitByWave.contains(e.m_20148_())) continue;
            // This is a filled disc, not a thin ring, so anyone inside the reach who has not been
            // hit yet is hit, including people standing near the centre.
            if (Mth.m_211589_(e.m_20185_() - waveFrom.f_82479_, e.m_20189_() - waveFrom.f_82481_) > reach * reach) continue;
            hitByWave.add(e.m_20148_());
            float damage = wave == 1 ? WAVE_ONE_DAMAGE : WAVE_TWO_DAMAGE;
            if (covered(level, e, waveFrom)) damage *= COVERED;
            if (e.m_6469_(source(level, LIGHT), dmg(damage))) {
                push(e, waveFrom.f_82479_, waveFrom.f_82481_, wave == 1 ? 0.3 : 0.6, 0.2);
            }
        }
        // The wave ends on the tick it reaches full reach, after that tick's hits have been
        // applied.
        if (reach >= WAVE_REACH) wave = 0;
    }

    /**
     * Behind cover: rays go from the eye to the halo and to four points r blocks around it (either
     * side and above/below, across the line of sight). If at least four of the five are blocked, by
     * blocks or by her own parts, the target counts as covered.
     */
    private boolean covered(ServerLevel level, LivingEntity p, Vec3 halo) {
        Vec3 eye = p.m_146892_();
        Vec3 toHalo = halo.m_82546_(eye).m_82541_();
        Vec3 side = toHalo.m_82537_(new Vec3(0, 1, 0));
        // When looking straight up or down the cross product vanishes, so a fixed x axis stands in
        // for the side direction.
        side = side.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(toHalo).m_82541_();
        double r = 15.280000305175783;
        Vec3[] points = {
                halo,
                halo.m_82549_(side.m_82490_(r)), halo.m_82546_(side.m_82490_(r)),
                halo.m_82549_(up.m_82490_(r)),   halo.m_82546_(up.m_82490_(r))
        };
        int hidden = 0;
        for (Vec3 point : points) {
            if (blocked(level, p, eye, point)) hidden++;
        }
        // Four of the five rays must be blocked; a clear line to the centre alone still counts as
        // covered if all four outer rays are blocked.
        return hidden >= 4;
    }

    private boolean blocked(ServerLevel level, LivingEntity p, Vec3 from, Vec3 to) {
        if (level.m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p)).m_6662_()
                != net.minecraft.world.phys.HitResult.Type.MISS) {
            return true;
        }
        for (net.minecraftforge.entity.PartEntity<?> part : her.getParts()) {
            // Her own part hitboxes count as cover even though block clipping ignores entities.
            if (part.m_20191_().m_82371_(from, to).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /* ================================ THE HANGING INK ================================ */

    /**
     * It falls ON THEM: ink drops on and around every fighter, plus a couple at random around her.
     * Each pool hurts and adds a CORRODE stack every FALL_EVERY ticks while it pours.
     */
    private void inkFalls(ServerLevel level, int phase) {
        RandomSource r = her.m_217043_();
        List<double[]> falls = new ArrayList<>();
        for (ServerPlayer p : fighters(level)) {
            falls.add(new double[] {p.m_20185_() + (r.m_188500_() - 0.5) * 1.6,
                    p.m_20186_() + 2, p.m_20189_() + (r.m_188500_() - 0.5) * 1.6});
            // Each fighter gets one bottle within ±0.8 blocks, plus one near miss 4 to 9 blocks
            // away in phase 1, or two from phase 2 on.
            int near = phase >= 2 ? 2 : 1;
            for (int i = 0; i < near; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = 4 + r.m_188500_() * 5;
                falls.add(new double[] {p.m_20185_() + Math.cos(a) * d, p.m_20186_() + 2,
                        p.m_20189_() + Math.sin(a) * d});
            }
        }
        // Two strays land 12 to 70 blocks around her whatever the number of fighters, so a throw
        // with nobody in range still drops bottles.
        for (int i = 0; i < 2; i++) {
            double a = r.m_188500_() * Math.PI * 2, d = 12 + r.m_188500_() * 58;
            falls.add(new double[] {her.m_20185_() + Math.cos(a) * d, her.m_20186_() + 8,
                    her.m_20189_() + Math.sin(a) * d});
        }
        float[] data = new float[1 + falls.size() * 5];
        data[0] = falls.size();
        for (int i = 0; i < falls.size(); i++) {
            double[] f = falls.get(i);
            double x = f[0], z = f[2], y = groundY(level, x, f[1], z);
            int k = 1 + i * 5;
            data[k] = (float) x;
            data[k + 1] = (float) y;
            data[k + 2] = (float) z;
            data[k + 3] = FALL_WARN;
            data[k + 4] = POUR;
            // Ticks at 0, 10, 20, 30 of the 36-tick pour: four hits per bottle. Only the first
            // plays the landing sound.
            for (int t = 0; t < POUR; t += FALL_EVERY) {
                boolean landing = t == 0;
                later(level, FALL_WARN + t, () -> pour(level, x, y, z, landing));
            }
        }
        send(level, 6, data);
    }

    private void pour(ServerLevel level, double x, double y, double z, boolean landing) {
        for (LivingEntity e : victimsIn(level, x, y, z, FALL_RADIUS, 1, 40)) {
            if (e.m_6469_(source(level, INK), dmg(FALL_DAMAGE))) CorrodeEffect.addStack(e);
        }
        if (landing) {
            RandomSource r = her.m_217043_();
            Vec3 at = new Vec3(x, y, z);
            sound(level, at, SoundEvents.f_11917_, 2.2f, 0.35f + r.m_188501_() * 0.15f); // the crock SHATTERING
            sound(level, at, SoundEvents.f_11964_, 2.2f, 0.35f);
            sound(level, at, SoundEvents.f_12390_, 2.0f, 0.4f);
        }
    }

    /* ================================ shared ================================ */

    /** A player she may target or damage: alive, not a spectator, not in creative. */
    private static boolean targetable(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_() && !p.m_7500_();
    }

    private List<ServerPlayer> fighters(ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            // Range is measured flat on x/z, so height difference never puts a player out of
            // range.
            if (targetable(p) && Mth.m_211589_(p.m_20185_() - her.m_20185_(), p.m_20189_() - her.m_20189_()) < RANGE * RANGE) {
                out.add(p);
            }
        }
        return out;
    }

    private ServerPlayer pick(List<ServerPlayer> fighters, ServerPlayer not) {
        RandomSource r = her.m_217043_();
        // Avoids repeating the last target only when there is a choice. The caller must pass a
        // non-empty list, because an empty one has no index to pick.
        if (fighters.size() > 1 && not != null) {
            List<ServerPlayer> others = new ArrayList<>(fighters);
            others.remove(not);
            if (!others.isEmpty()) return others.get(r.m_188503_(others.size()));
        }
        return fighters.get(r.m_188503_(fighters.size()));
    }

    private boolean hittable(LivingEntity e) {
        // Excludes her, her fonts and armor stands, plus any player who is dead, spectating or in
        // creative, so only real fighters and other mobs take hits.
        if (!e.m_6084_() || e instanceof GuidingCreationEntity || e instanceof GuidingFontEntity || e instanceof ArmorStand) return false;
        return !(e instanceof ServerPlayer p && !targetable(p));
    }

    private List<LivingEntity> victimsIn(ServerLevel level, double x, double y, double z,
            double radius, double below, double above) {
        AABB box = new AABB(x - radius, y - below, z - radius, x + radius, y + above, z + radius);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, this::hittable)) {
            // The box is tall (from below to above) but the hit test is a flat circle on x/z.
            if (Mth.m_211589_(e.m_20185_() - x, e.m_20189_() - z) <= radius * radius) out.add(e);
        }
        return out;
    }

    private static void push(LivingEntity p, double x, double z, double strength, double up) {
        double dx = p.m_20185_() - x, dz = p.m_20189_() - z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Someone standing almost on the centre is pushed in a random direction, which avoids
        // dividing by a near-zero length.
        if (len < 0.05) {
            double a = p.m_217043_().m_188500_() * Math.PI * 2;
            dx = Math.cos(a);
            dz = Math.sin(a);
            len = 1;
        }
        p.m_5997_(dx / len * strength, up, dz / len * strength);
        // Flags the motion change so the new velocity reaches the client.
        p.f_19864_ = true;
    }

    /**
     * The floor height under (x, z): scans down from fromY, up to 24 blocks, for the first block with
     * a collision shape and returns the top of that shape; otherwise one below fromY.
     */
    static double groundY(ServerLevel level, double x, double fromY, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(x), Mth.m_14107_(fromY), Mth.m_14107_(z));
        // Scans down 24 blocks at most. If no floor turns up, it falls back to one block below the
        // starting height, rounded down.
        for (int i = 0; i < 24; i++) {
            net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (!shape.m_83281_()) return pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            pos.m_122173_(Direction.DOWN);
        }
        return Math.floor(fromY) - 1;
    }

    private float dmg(float amount) {
        int phase = her.phase();
        // Every hit is scaled by the current phase: ×1.0, ×1.2, or ×1.5 from phase 3. The big
        // strike's 39 becomes 58.5 in phase 3.
        return amount * (phase >= 3 ? 1.5f : phase == 2 ? 1.2f : 1.0f);
    }

    private DamageSource source(ServerLevel level, ResourceKey<DamageType> type) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), her);
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void send(ServerLevel level, int kind, float... data) {
        ModNetwork.sendToNear(level, her.m_20183_(), VFX_RANGE, new GuidingVfxPacket(her.m_19879_(), kind, data));
    }

    /* ================================ COMMANDS ================================ */

    /**
     * Cast an attack on the spot, OBEYING its real conditions (a murmur won't layer on one in flight,
     * everything needs a living target). "pause" and "resume" switch her own casting off and on.
     */
    public boolean cast(ServerLevel level, String name, int phase) {
        if (name.equals("pause") || name.equals("resume")) {
            // Always succeeds, even with no fighters in range.
            autoCast = name.equals("resume");
            return true;
        }

        List<ServerPlayer> fighters = fighters(level);
        if (fighters.isEmpty()) return false;
        switch (name) {
            case "phantasm" -> phantasm(level, phase, fighters);
            case "glitch" -> glitch(level, fighters);
            case "wave" -> { // both pulses NOW, for seeing / hearing them at your leisure
                startWave(level, 1);
                // Mirrors the descent gap, 70 - 50 = 20 ticks, but skips the WAVES_TELL warning.
                later(level, WAVE_TWO - WAVE_ONE, () -> startWave(level, 2));
            }

            // Sets the clock to GATHER so the rain starts at once, skipping the earlier part of
            // its timeline. tickFighting then runs it through the stagger.
            case "falls" -> looseInk = GATHER; // the rain, NOW, for seeing it at your leisure
            case "murmurs" -> {
                // Rejects the command while a murmur is out, so two casts never share the single
                // murmur state.
                if (murmur != IDLE) return false;
                startMurmurs(level, phase, fighters);
            }

            default -> {
                return false;
            }
        }
        return true;
    }
}
