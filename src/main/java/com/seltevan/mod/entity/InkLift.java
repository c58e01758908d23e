package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.network.InkFxPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ink lift. Jumping on one's own lift sigil launches the player to the
 * height the sigil carries: {@link #velocityFor} solves the vanilla jump arc
 * backward (simulating it, binary search).
 *
 * While lifted: no fall damage (the fall is cancelled), and within the last
 * five blocks above ground the descent slows to a glide under slow falling.
 *
 * A lift runs from takeoff to the first landing (after more than 5 ticks),
 * and ends early in water, when flying, when fall-flying, on death, or after
 * {@link #MAX_TICKS}.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InkLift {

    public static final int LINGER = 80;
    /** The glide engages within this many blocks above ground. */
    public static final double GLIDE_HEIGHT = 5.0;
    /** Clamped descent speed while gliding, blocks/tick. */
    private static final double GLIDE_SPEED = 0.16;
    /** Safety cut: nothing lifts longer than half a minute, landing or not. */
    private static final int MAX_TICKS = 600;

    private InkLift() {}

    private static final class Lift {
        final long at;
        double lastY;
        boolean gliding;
        /** Ink colour, taken from the well. */
        final int tint;

        Lift(long at, double y, int tint) {
            this.at = at;
            this.lastY = y;
            this.tint = tint;
        }
    }

    // uuid -> lift; removed on landing, lift end, fall and logout
    private static final Map<UUID, Lift> LIFTS = new HashMap<>();

    /**
     * Jump velocity whose vanilla arc peaks at {@code blocks}. Simulates the
     * gravity integrator (v' = (v - 0.08) * 0.98) and inverts it by binary
     * search.
     */
    public static double velocityFor(double blocks) {
        double lo = 0.0;
        double hi = 5.0; // search upper bound
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            // Apex rises with v, so bisection works; 30 halvings of 0 to 5 leave an error of about
            // 5e-9.
            if (apex(mid) < blocks) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // Returns the upper bound so the arc reaches at least the requested height; heights above
        // apex(5) come back as 5.
        return hi;
    }

    private static double apex(double v) {
        double y = 0;
        // Sums per-tick rise until vertical speed reaches zero, following the same update as the
        // gravity step.
        while (v > 0) {
            y += v;
            v = (v - 0.08) * 0.98;
        }
        return y;
    }

    /** The rider's own lift sigil whose radius the rider stands in, or null. */
    private static InkSigilEntity underLift(ServerPlayer rider, ServerLevel level) {
        for (var s : level.m_6443_(InkSigilEntity.class,
                rider.m_20191_().m_82377_(4, 1.5, 4),
                s -> s.kind() == 0 && s.lift() > 0f
                        && s.ownedBy(rider))) {
            double dx = rider.m_20185_() - s.m_20185_();
            double dz = rider.m_20189_() - s.m_20189_();
            double r = s.radius();
            // The sigil is a horizontal disc; the rider must also be within 1.2 blocks of its
            // height.
            if (dx * dx + dz * dz <= r * r && Math.abs(rider.m_20186_() - s.m_20186_()) < 1.2) {
                return s;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)
                || !(p.m_9236_() instanceof ServerLevel server)) return;
        var well = underLift(p, server);
        if (well == null) return;
        well.spring(server);
        Vec3 v = p.m_20184_();
        p.m_20334_(v.f_82479_, velocityFor(well.lift()), v.f_82481_);
        // Marks the velocity for sending to the client, which otherwise keeps its own jump speed.
        p.f_19864_ = true;
        p.m_183634_(); // reset fall distance
        LIFTS.put(p.m_20148_(), new Lift(server.m_46467_(), p.m_20186_(), well.tint()));
        ModNetwork.sendToTrackingAndSelf(p,
                new InkFxPacket((byte) 5,
                        p.m_19879_(), Math.round(well.lift()), well.m_20182_(), Vec3.f_82478_, -1,
                        well.tint()));
        server.m_6263_(null, well.m_20185_(), well.m_20186_(), well.m_20189_(),
                ModSounds.MANUS_INK_LIFT.get(), SoundSource.PLAYERS, 1.2f,
                0.95f + server.f_46441_.m_188501_() * 0.1f);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Lift l = LIFTS.get(p.m_20148_());
        if (l == null) return;
        ServerLevel level = p.m_284548_();
        // the first landing after takeoff ends the lift
        long since = level.m_46467_() - l.at;
        // The first 5 ticks are skipped because the player is still on the ground at takeoff.
        boolean landed = since > 5 && p.m_20096_();
        if (landed || since > MAX_TICKS || p.m_20069_()
                || p.m_150110_().f_35935_ || p.m_21255_() || !p.m_6084_()) {
            LIFTS.remove(p.m_20148_());
            return;
        }
        double dy = p.m_20186_() - l.lastY;
        l.lastY = p.m_20186_();
        p.m_183634_(); // keep fall distance at zero while lifted
        // A drop of 0.05 or less per tick counts as level, which absorbs small jitter at the apex.
        if (dy >= -0.05) return; // still rising (or level), nothing to brake
        if (!nearGround(p)) return; // still high: free fall
        // slow falling near the ground
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, false, false, true));
        // The speed is clamped only above 0.24 blocks a tick; slower descents are left to slow
        // falling.
        if (dy < -0.24) {
            Vec3 v = p.m_20184_();
            // clamp the descent and damp the horizontal drift
            p.m_20334_(v.f_82479_ * 0.6, -GLIDE_SPEED, v.f_82481_ * 0.6);
            p.f_19864_ = true;
        }
        // Effects and sound fire once per lift, on the first glide tick.
        if (!l.gliding) {
            l.gliding = true;
            ModNetwork.sendToTrackingAndSelf(p,
                    new InkFxPacket((byte) 6,
                            p.m_19879_(), 50, p.m_20182_(), Vec3.f_82478_, -1, l.tint));
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    ModSounds.MANUS_INK_GLIDE.get(), SoundSource.PLAYERS, 1f, 1f);
        }
    }

    private static boolean nearGround(ServerPlayer p) {
        Vec3 from = p.m_20182_();
        Vec3 to = from.m_82492_(0, GLIDE_HEIGHT, 0);
        // Fluids count as ground, so gliding also starts above water.
        return p.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, p))
                .m_6662_() != HitResult.Type.MISS;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFall(LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Cancels fall damage only for players with an active lift, and the landing also ends the
        // lift.
        if (LIFTS.remove(p.m_20148_()) == null) return;
        e.setDistance(0);
        e.setDamageMultiplier(0);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        LIFTS.remove(e.getEntity().m_20148_());
    }
}
