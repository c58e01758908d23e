package com.seltevan.mod.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * Fighting body for manus bosses. A subclass supplies a move list of timed
 * moves, each with a geo animation and a per-tick hook.
 *
 * The base runs move selection, cooldowns with a shared rest gap between moves,
 * movement locking, facing, and syncs the current move to clients so the
 * matching triggerable animation plays.
 */
public abstract class ManusFighter extends Monster implements GeoEntity {

    public static final String CONTROLLER = "main";

    /** One move. {@code name} keys the triggerable raw animation
     *  ("animation.&lt;entity&gt;.&lt;name&gt;") in the model json. The mob
     *  tracks the target while {@code tick <= aimUntil}; the move lasts
     *  {@code length} ticks. */
    public static final class Move {
        /**
         * Must match the triggerable animation name in the model json.
         */
        final String name;
        final int length;
        /**
         * A tick number within the move; 0 means the mob never turns to track the target.
         */
        final int aimUntil;
        final int cooldown;
        /**
         * Distance band in blocks; a move is picked only when the target lies between min and max.
         */
        final double min, max;
        /**
         * A relative weight; zero keeps the move from ever being picked.
         */
        final int weight;
        final boolean holdStill;

        public Move(String name, int length, int aimUntil, int cooldown,
                    double min, double max, int weight, boolean holdStill) {
            this.name = name;
            this.length = length;
            this.aimUntil = aimUntil;
            this.cooldown = cooldown;
            this.min = min;
            this.max = max;
            this.weight = weight;
            this.holdStill = holdStill;
        }
    }

    /**
     * Index into moves(), or -1 when idle; synced so clients can read isCasting().
     */
    private static final EntityDataAccessor<Integer> DATA_MOVE = SynchedEntityData
            .m_135353_(ManusFighter.class, EntityDataSerializers.f_135028_);

    /** Per-entity cooldown clocks, ticks remaining. Built lazily, not saved. */
    private int[] cooldowns;
    /**
     * Set by interruptMove() and read by MoveGoal to end the move; cleared when a move starts and
     * when it stops.
     */
    private boolean interrupted;
    /** Ticks until the next move may start - the rest between moves. */
    protected int moveGap = 40;

    protected ManusFighter(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    // ---- spec ----
    /** The move list. */
    protected abstract Move[] moves();
    /** Per-tick work for the current move. */
    protected abstract void moveTick(int move, int tick, LivingEntity target);

    /** Client VFX handler for the VFX_* entity-event ids; does nothing until set. */
    public static BiConsumer<ManusFighter, Byte> VFX_HOOK = (f, id) -> {};

    /**
     * Defaults to false; subclasses override it.
     */
    public boolean standsInInk() { return false; }

    /** Ends the current move early. */
    protected void interruptMove() { this.interrupted = true; }

    /** Called when a move ends, including by interruption. */
    protected void moveEnded(int move) {}

    /** Snap a target position to the ground below it for a sigil to stand on.
     *  Null when there is no floor to mark. */
    @Nullable
    protected Vec3 groundAt(double x, double y, double z) {
        // Starts two blocks above y and steps down six times, scanning y+2 to y-3 for an empty
        // cell resting on a non-empty one.
        BlockPos.MutableBlockPos p =
                BlockPos.m_274561_(x, y + 2.0, z).m_122032_();
        for (int i = 0; i < 6; i++) {
            // Collision shapes are compared, not block states, so grass or flowers count as air
            // and never as floor.
            if (!m_9236_().m_8055_(p.m_7495_()).m_60812_(m_9236_(), p.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                return new Vec3(x, p.m_123342_(), z);
            }
            p.m_122173_(net.minecraft.core.Direction.DOWN);
        }
        return null;
    }

    // ---- overridable hooks ----
    /** Extra per-move legality. */
    protected boolean canUseMove(int move, LivingEntity target) { return true; }
    /** Rest after a move: the base gap plus a random tail. */
    protected int gapBase() {
        return 20;
    }
    protected int gapSpread() {
        return 30;
    }

    // ---- synced state ----
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MOVE, -1);
    }

    public int currentMove() { return this.f_19804_.m_135370_(DATA_MOVE); }
    public boolean isCasting() { return currentMove() >= 0; }

    /** The conventional controller: every move a triggerable raw animation keyed
     *  by the move's name, with {@code pose} handling the rest. */
    protected <E extends ManusFighter> AnimationController<E> mainController(
            E self, String entity, int transition,
            AnimationController.AnimationStateHandler<E> pose) {
        var c = new AnimationController<>(self, CONTROLLER, transition, pose);
        for (Move m : moves()) {
            c.triggerableAnim(m.name, RawAnimation.begin().thenPlay("animation." + entity + "." + m.name));
        }
        return c;
    }

    /** Server-side: emit a VFX id around the mob to tracking clients. */
    protected void vfx(byte id) {
        // Server only; the entity event reaches tracking clients through m_7822_.
        if (!m_9236_().m_5776_()) m_9236_().m_7605_(this, id);
    }

    /** Entity-event ids for client VFX: arcs, lunges, splashes. */
    public static final byte VFX_ARC = 90;
    public static final byte VFX_ARC_HEAVY = 91;
    public static final byte VFX_LUNGE = 92;
    public static final byte VFX_SPLASH = 93;

    @Override
    public void m_7822_(byte id) {
        // Ids 90 to 93 go to the hook and never reach vanilla handling; a new VFX id must stay in
        // this range or the check must grow.
        if (id >= VFX_ARC && id <= VFX_SPLASH) { VFX_HOOK.accept(this, id); return; }
        super.m_7822_(id);
    }

    // ---- the loop ----
    @Override
    public void m_8107_() {
        super.m_8107_();
        // Cooldowns and the gap run on the server only; clients see only DATA_MOVE.
        if (m_9236_().m_5776_()) return;
        if (moveGap > 0) moveGap--;
        int[] cd = cooldowns();
        // Each clock counts down to zero and stops there.
        for (int i = 0; i < cd.length; i++) if (cd[i] > 0) cd[i]--;
    }

    private int[] cooldowns() {
        if (cooldowns == null) {
            // Sized from moves() on first use, so the move list must keep the same length for the
            // whole life of the entity.
            cooldowns = new int[moves().length];
            // stagger first casts so a group doesn't open in unison
            for (int i = 0; i < cooldowns.length; i++)
                cooldowns[i] = f_19796_.m_188503_(moves()[i].cooldown / 2 + 1);
        }
        return cooldowns;
    }

    /** Weighted pick among legal moves, -1 if none. */
    private int pick(LivingEntity target) {
        Move[] m = moves();
        int[] cd = cooldowns();
        double dist = m_20270_(target);
        boolean sight = m_142582_(target);
        int total = 0;
        int[] w = new int[m.length];
        for (int i = 0; i < m.length; i++) {
            // Without line of sight nothing is legal, so the mob closes in through KeepRangeGoal
            // instead.
            if (cd[i] > 0 || dist < m[i].min || dist > m[i].max || !sight) continue;
            if (!canUseMove(i, target)) continue;
            w[i] = m[i].weight;
            total += w[i];
        }
        if (total <= 0) return -1;
        // Weighted roll: with weights 3 and 1, r in 0..2 picks the first move and 3 picks the
        // second.
        int r = f_19796_.m_188503_(total);
        for (int i = 0; i < m.length; i++) {
            r -= w[i];
            if (r < 0) return i;
        }
        return -1;
    }

    protected void face(LivingEntity target) {
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        // atan2 gives the angle from +X; subtracting 90 converts it to the Minecraft yaw, where 0
        // faces +Z.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0f;
        m_146922_(yaw);
        // Body, head and their previous-tick values are all set together, so the turn snaps
        // without interpolation.
        f_20883_ = yaw;
        f_20885_ = yaw;
        f_19859_ = yaw;
        f_20884_ = yaw;
        f_20886_ = yaw;
        m_21563_().m_24960_(target, 30.0f, 30.0f);
    }

    /** Direction the mob is facing, horizontal unit vector. */
    protected Vec3 forward() {
        float yaw = this.f_20883_ * (float) (Math.PI / 180.0);
        // Yaw 0 gives (0, 0, 1), facing +Z, which matches the convention used in face().
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }

    /** Is this entity a valid strike target: alive, not a manus (no fighting your
     *  own kind) and not a creative or spectator player. */
    protected boolean isFoe(Entity e) {
        return e != this && e instanceof LivingEntity l && l.m_6084_()
                && !Manus.is(e) && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** Living targets within reach AND roughly in front: the shared blade-arc
     *  read. {@code dotMin} is the forward-dot floor; anything closer than 0.8
     *  blocks counts on any side. */
    protected List<LivingEntity> inFront(double reach, double dotMin) {
        Vec3 f = forward();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(reach), this::isFoe)) {
            Vec3 d = e.m_20182_().m_82546_(m_20182_());
            d = new Vec3(d.f_82479_, 0.0, d.f_82481_);
            double len = d.m_82553_();
            // Boxes within reach are filtered again by true horizontal distance, plus half the
            // target's width.
            if (len > reach + e.m_20205_() * 0.5) continue;
            // A dotMin of 0 keeps the front half-plane; targets within 0.8 blocks pass from any
            // side.
            if (len < 0.8 || d.m_82490_(1.0 / len).m_82526_(f) >= dotMin) out.add(e);
        }
        return out;
    }

    /** Damage + knock a target away from the boss. Returns whether it landed. */
    protected boolean strike(LivingEntity e, float damage, double knock) {
        boolean hit = e.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit && knock > 0.0) {
            Vec3 d = e.m_20182_().m_82546_(m_20182_());
            // knockback pushes opposite the given vector, so negating the boss-to-target offset
            // sends the target away from the boss.
            e.m_147240_(knock, -d.f_82479_, -d.f_82481_);
        }
        return hit;
    }

    /** Plays a hostile sound at the mob's position. */
    protected void sound(SoundEvent s, float volume, float pitch) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), s,
                SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Fire an ink orb from {@code from} along {@code dir} at {@code speed}.
     */
    protected void fireOrb(Vec3 from,
                           Vec3 dir,
                           double speed, byte kind, float damage,
                           @Nullable MobEffectInstance effect) {
        // The direction is normalised, so speed alone sets the velocity; 60 is passed to fire()
        // unchanged.
        InkOrbEntity.fire(m_9236_(), this, from, dir.m_82541_().m_82490_(speed),
                kind, damage, 60, effect);
    }

    /**
     * Open an ink sigil at {@code at}.
     */
    protected void openSigil(Vec3 at,
                             byte kind, double radius, int blastDelay,
                             float damage,
                             @Nullable MobEffectInstance effect) {
        InkSigilEntity.open(m_9236_(), this, at, kind, (float) radius,
                blastDelay, damage, effect);
    }

    /**
     * KeepRangeGoal: stays put while the target is within {@code range} blocks
     * and in sight, otherwise paths toward it.
     */
    public static class KeepRangeGoal extends Goal {
        private final ManusFighter mob;
        private final double range;
        private final double speed;
        public KeepRangeGoal(ManusFighter mob, double range, double speed) {
            this.mob = mob;
            this.range = range;
            this.speed = speed;
            // MOVE and LOOK are shared with MoveGoal, so this goal pauses while a move runs.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        @Override
        public boolean m_8036_() {
            LivingEntity t = mob.m_5448_();
            // Yields while casting so it never moves the mob during a move.
            return t != null && t.m_6084_() && !mob.isCasting();
        }
        @Override
        public boolean m_183429_() { return true; }
        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            mob.m_21563_().m_24960_(t, 30f, 30f);
            // hold still while close and in sight
            boolean inRange = !(mob.m_20280_(t) > range * range)
                    && mob.m_21574_().m_148306_(t);
            if (inRange) {
                mob.m_21573_().m_26573_();
                return;
            }
            // re-path when idle or every 10 ticks
            if (mob.m_21573_().m_26571_() || mob.f_19797_ % 10 == 0) {
                // Repaths at most every 10 ticks while a path runs, so a moving target is followed
                // without pathing every tick.
                mob.m_21573_().m_5624_(t, speed);
            }
        }
        @Override
        public void m_8041_() { mob.m_21573_().m_26573_(); }
    }

    // ---- the move goal ----
    public static class MoveGoal extends Goal {

        private final ManusFighter mob;
        private int move = -1;
        private int tick;
        @Nullable private LivingEntity target;

        public MoveGoal(ManusFighter mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = mob.m_5448_();
            // Move selection happens here, so canUse has a side effect: move holds the pick.
            if (t == null || !t.m_6084_() || mob.moveGap > 0) return false;
            move = mob.pick(t);
            return move >= 0;
        }

        @Override
        public boolean m_8045_() {
            // Ends at the move's length, on death or on interruption.
            return move >= 0 && tick < mob.moves()[move].length && mob.m_6084_()
                    && !mob.interrupted;
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8056_() {
            target = mob.m_5448_();
            tick = 0;
            mob.interrupted = false;
            Move m = mob.moves()[move];
            // The cooldown starts when the move does, not when it ends.
            mob.cooldowns()[move] = m.cooldown;
            mob.f_19804_.m_135381_(DATA_MOVE, move);
            mob.triggerAnim(CONTROLLER, m.name);
            if (m.holdStill) mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            // Falls back to the target saved at start so a move keeps going if the mob loses its
            // target mid-cast.
            LivingEntity t = mob.m_5448_() != null ? mob.m_5448_() : target;
            // Setting move to -1 makes canContinueToUse fail, so stop() runs on the next check.
            if (t == null) { move = -1; return; }
            Move m = mob.moves()[move];
            tick++;
            // The stop is repeated each tick because other code may start a path during the move.
            if (m.holdStill) mob.m_21573_().m_26573_();
            if (tick <= m.aimUntil) mob.face(t);
            mob.moveTick(move, tick, t);
        }

        @Override
        public void m_8041_() {
            if (move >= 0) mob.moveEnded(move);
            mob.interrupted = false;
            move = -1;
            target = null;
            mob.f_19804_.m_135381_(DATA_MOVE, -1);
            // The rest runs gapBase to gapBase+gapSpread-1 ticks, 20 to 49 by default; max(1, ...)
            // keeps nextInt from getting zero.
            mob.moveGap = mob.gapBase() + mob.m_217043_().m_188503_(Math.max(1, mob.gapSpread()));
        }
    }
}
