package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.item.ModItems;

import java.util.EnumSet;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animus — the ink-casting boss. Fires ink darts from his staff, plants slowing ink sigils, sweeps at
 * close range, sends a rolling line of sigils toward his target and raises Veiled Acolytes. He arrives
 * with an acolyte escort and backs away from targets that get too close.
 */
public class AnimusEntity extends ManusFighter {

    // Move indices, in the order of MOVES.
    public static final int ORB = 0, VOLLEY = 1, WELL = 2, SWEEP = 3, RAISE = 4, TIDE = 5;
    /**
     * Array order must match the index constants above; moveTick switches on these indices and
     * aimUntil is read from MOVES[move].
     */
    private static final Move[] MOVES = {
            new Move("orb",    24, 12,  50, 4.0,   22.0, 4, true),   // single dart
            new Move("volley", 30, 16, 160, 6.0,   22.0, 2, true),   // 3-dart fan
            new Move("well",   26, 12, 180, 3.0,   18.0, 3, true),   // slowing ink sigil under the target
            new Move("sweep",  22,  8, 120, 0.0,    3.5, 5, true),   // point-blank sweep
            new Move("raise",  40, 40, 800, 0.0,   24.0, 6, true),   // summon Veiled Acolytes (standing cap)
            // A rolling line of ink sigils racing out toward the target.
            new Move("tide",   34, 14, 260, 3.0,   16.0, 3, true),
    };
    /**
     * Tick within each move at which its effect fires; each must fall within that move's length in
     * MOVES or the effect never fires.
     */
    public static final int ORB_RELEASE = 14, VOLLEY_RELEASE = 18, WELL_PLANT = 14, SWEEP_IMPACT = 11, RAISE_AT = 30, TIDE_AT = 16;
    /** Blocks between successive ink-tide sigils down the line. */
    public static final double TIDE_STEP = 1.6;
    /** Extra ink-tide sigils added on top of the distance-based count. */
    public static final int TIDE_GAP = 3;
    /** Dust colours for ink and crystal effects. */
    public static final DustParticleOptions INK =
            new DustParticleOptions(new Vector3f(0.18F, 0.30F, 1.00F), 1.2F);
    public static final DustParticleOptions CRYSTAL =
            new DustParticleOptions(new Vector3f(0.48F, 0.36F, 1.00F), 1.4F);

    /** Acolyte escort he pulls at spawn; he won't summon past this many standing nearby. */
    public static final int ESCORT_MIN = 2, ESCORT_MAX = 3, RAISE_COUNT = 2, RAISE_CAP = 3;
    /** Distance he backs off to from a target that comes too close. */
    public static final double KEEP_AWAY = 6.0;
    /** Point tracked on the target during a move's aim window; shots and sigils are aimed at it. */
    private Vec3 aimPoint = Vec3.f_82478_;

    public AnimusEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience given on death.
        this.f_21364_ = 35;
        // Holds the staff; it never drops.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ANIMUS_STAFF.get()));
        // Drop chance 0 keeps the staff from dropping on death.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 120.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.5);
    }

    @Override protected Move[] moves() { return MOVES; }

    @Override protected int gapBase() { return 25; }
    @Override protected int gapSpread() { return 30; }

    @Override public boolean standsInInk() { return true; }

    /**
     * Only RAISE is gated; every other move is always allowed here.
     */
    @Override
    protected boolean canUseMove(int move, LivingEntity target) {
        // No further raises once his standing cap of acolytes is reached.
        return move != RAISE || standingAcolytes() < RAISE_CAP;
    }

    private int standingAcolytes() {
        // Counts every Veiled Acolyte within 24 blocks, not just his own, so others nearby also
        // fill the cap.
        return this.m_9236_().m_45976_(VeiledAcolyteEntity.class,
                this.m_20191_().m_82400_(24.0)).size();
    }

    /** Casting origin: the staff's crystal, above and to the right of his body. */
    private Vec3 crystal() {
        Vec3 fwd = forward();
        // Perpendicular on the horizontal plane; the code's comment below calls this side his
        // right.
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        return this.m_20182_()
                .m_82520_(0.0, 2.3, 0.0)               // staff crystal height
                .m_82549_(right.m_82490_(0.45))        // to his right
                .m_82549_(fwd.m_82490_(0.4));
    }

    @Override
    protected void moveTick(int move, int t, LivingEntity target) {
        // Effects spawn only on the server; on the client this does nothing.
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // Aim follows the target until aimUntil, then freezes, so a target that moves after that
        // dodges the shot. It aims at 55% of target height, roughly the chest.
        if (t <= MOVES[move].aimUntil) aimPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        switch (move) {
            case ORB -> {
                if (t == 2) sound(ModSounds.MANUS_INK_CHARGE.get(), 1.0F, 1.0F);
                if (t == ORB_RELEASE) {
                    // The aim direction is the raw offset, not normalized; fireOrb gets the speed
                    // as its own argument.
                    fireOrb(crystal(), aimPoint.m_82546_(crystal()), 0.55, (byte) 0, 6.0F, null);
                    sound(ModSounds.MANUS_INK_CAST.get(), 1.0F, 1.0F);
                }
            }
            case VOLLEY -> {
                // A 3-dart fan from the crystal.
                if (t == 2) sound(ModSounds.MANUS_INK_CHARGE.get(), 1.0F, 0.85F);
                if (t == VOLLEY_RELEASE) {
                    Vec3 from = crystal();
                    Vec3 dir = aimPoint.m_82546_(from);
                    for (int i = -1; i <= 1; i++) {
                        // i = -1, 0, 1 gives darts at -14, 0 and +14 degrees around the aim line.
                        fireOrb(from, rotateY(dir, 14.0F * i), 0.5, (byte) 0, 4.0F, null);
                    }
                    sound(ModSounds.MANUS_INK_CAST.get(), 1.0F, 0.8F);
                }
            }
            case WELL -> {
                if (t == 2) sound(ModSounds.MANUS_INK_CHARGE.get(), 0.8F, 0.7F);
                if (t == WELL_PLANT) {
                    // Uses the frozen aim point's X and Z but the target's current Y, so the sigil
                    // lands at the target's present height.
                    openSigil(new Vec3(aimPoint.f_82479_, target.m_20186_(), aimPoint.f_82481_),
                            (byte) 0, 2.2, 24, 7.0F, new MobEffectInstance(MobEffects.f_19597_, 60, 0));
                    sound(ModSounds.MANUS_INK_WELL.get(), 1.0F, 1.0F);
                }
            }
            case SWEEP -> {
                if (t == 3) sound(SoundEvents.f_12315_, 1.0F, 0.6F);
                if (t == SWEEP_IMPACT) {
                    // Every living entity in front within 3.2 is hit, not only the target.
                    for (LivingEntity e : inFront(3.2, 0.0)) strike(e, 5.0F, 1.4);
                    vfx((byte) 91);
                    sound(SoundEvents.f_12317_, 1.0F, 0.7F);
                }
            }
            case TIDE -> {
                if (t == 2) sound(ModSounds.MANUS_INK_CHARGE.get(), 0.9F, 0.6F);
                if (t == TIDE_AT) tide(aimPoint);
            }
            case RAISE -> {
                if (t == 1) {
                    // The summoning rune appears at his feet for the length of the tell.
                    openSigil(m_20182_(), (byte) 2, 2.6, RAISE_AT - 1, 0.0F, null);
                    sound(ModSounds.MANUS_SUMMON.get(), 1.2F, 1.0F);
                }
                if (t == RAISE_AT) raise(server, target);
            }
            default -> { }
        }
    }

    /**
     * The ink tide: a line of sigils laid from just ahead of him toward {@code toward}, each one set
     * to go off a little later than the one before, so the line rolls outward.
     */
    private void tide(Vec3 toward) {
        // Flattened so the line runs along the ground whatever the height difference.
        Vec3 flat = new Vec3(toward.f_82479_ - this.m_20185_(), 0.0, toward.f_82481_ - this.m_20189_());
        double dist = flat.m_82553_();
        // A target almost straight above or below gives no direction; no tide is cast.
        if (dist < 0.001) return;
        Vec3 dir = flat.m_82490_(1.0 / dist);
        // The count scales with distance so the line reaches the target, capped at 10.
        int n = Math.min(10, (int) (dist / TIDE_STEP) + TIDE_GAP);
        for (int i = 0; i < n; i++) {
            // Start ~1.4 blocks ahead so the first sigil isn't at his feet.
            Vec3 point = this.m_20182_().m_82549_(dir.m_82490_(1.4 + i * TIDE_STEP));
            // Anchor each sigil on the ground surface under that point.
            Vec3 ground = groundAt(point.f_82479_, this.m_20186_(), point.f_82481_);
            // Later sigils are skipped as well, so a gap or drop cuts the line short.
            if (ground == null) break;   // no ground found — the line stops there
            // Each sigil goes off 3 ticks after the one before it: 8, 11, 14, ..., which makes the
            // line roll outward.
            openSigil(ground, (byte) 6, 1.3, 8 + 3 * i, 6.0F, null);
        }
        sound(ModSounds.INK_TIDE.get(), 1.2F, 1.0F);
    }

    /** Rotate a horizontal vector about +Y by {@code degrees} (the fan spread). */
    private static Vec3 rotateY(Vec3 v, float degrees) {
        float r = degrees * (float) (Math.PI / 180.0);
        double c = Math.cos(r), s = Math.sin(r);
        // Standard rotation about Y; the Y part is kept as it is.
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /** RAISE: two acolytes from the ink, up to his standing cap of three. */
    private void raise(ServerLevel server, LivingEntity target) {
        // room can be zero or below when the cap is already reached; count is then at most zero
        // and the loop doesn't run.
        int room = RAISE_CAP - standingAcolytes();
        int count = Math.min(RAISE_COUNT, room);
        for (int i = 0; i < count; i++) {
            VeiledAcolyteEntity acolyte = ModEntities.VEILED_ACOLYTE.get().m_20615_(server);
            // A failed create skips that acolyte and doesn't retry, so fewer than count may
            // appear.
            if (acolyte == null) continue;
            Vec3 at = this.m_20182_()
                    .m_82520_((f_19796_.m_188500_() - 0.5) * 4.0, 0.0, (f_19796_.m_188500_() - 0.5) * 4.0);
            acolyte.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, f_19796_.m_188501_() * 360.0F, 0.0F);
            // Finalize spawn before targeting.
            acolyte.m_6518_(server, server.m_6436_(acolyte.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            acolyte.m_6710_(target);
            server.m_7967_(acolyte);
            openSigil(at, (byte) 2, 0.9, 1, 0.0F, null); // summon mark
        }
    }

    @Override
    protected void m_8099_() {
        // Lower number means higher priority: backing off outranks starting moves, and moves
        // outrank keeping range.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new KeepAwayGoal(this));
        this.f_21345_.m_25352_(2, new MoveGoal(this));
        this.f_21345_.m_25352_(4, new KeepRangeGoal(this, 12.0, 1.0));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        ManusTargets.add(this, this.f_21346_);
    }

    /**
     * Unless summoned, Animus spawns with {@link #ESCORT_MIN}..{@link #ESCORT_MAX} Veiled Acolytes.
     * {@link #raise} can still add more mid-fight up to the standing cap.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(accessor, difficulty, reason, data, tag);
        if (reason != MobSpawnType.MOB_SUMMONED && this.m_9236_() instanceof ServerLevel server) {
            // nextInt(2) gives 0 or 1, so the escort is 2 or 3.
            int n = ESCORT_MIN + f_19796_.m_188503_(ESCORT_MAX - ESCORT_MIN + 1);
            ManusTargets.escort(server, this, ModEntities.VEILED_ACOLYTE.get(), n);
        }
        return result;
    }

    @Override protected ResourceLocation m_7582_() { return new ResourceLocation("seltevan", "entities/animus"); }

    // ---- Animation ----
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.animus.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.animus.walk");
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(mainController(this, "animus", 6, this::pose));
    }

    private PlayState pose(AnimationState<AnimusEntity> s) {
        return s.setAndContinue(s.isMoving() ? WALK : IDLE);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }

    /**
     * Backs away from a live target closer than {@link #KEEP_AWAY} while not casting: runs for
     * {@code RETREAT} ticks toward a point {@link #KEEP_AWAY} blocks away from the target, then rests
     * for {@code REST} ticks before it can start again.
     */
    static class KeepAwayGoal extends Goal {
        private final AnimusEntity mob;
        private int retreat;
        private int rest;
        private static final int RETREAT = 30;
        private static final int REST = 40;

        KeepAwayGoal(AnimusEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // rest only counts down while canUse is polled, and each poll costs one tick of rest.
            if (rest > 0) { rest--; return false; }
            LivingEntity t = mob.m_5448_();
            return t != null && t.m_6084_() && !mob.isCasting()
                    && mob.m_20280_(t) < KEEP_AWAY * KEEP_AWAY;
        }

        /**
         * Stops once the retreat time is up, the target is lost, or he starts casting.
         */
        @Override public boolean m_8045_() { return retreat > 0 && mob.m_5448_() != null && !mob.isCasting(); }
        @Override public void m_8056_() { retreat = RETREAT; }
        /**
         * Clears the path so he doesn't keep walking to the retreat point once the goal ends.
         */
        @Override public void m_8041_() { rest = REST; mob.m_21573_().m_26573_(); }

        @Override
        public void m_8037_() {
            retreat--;
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);   // keep facing the target while backing off
            Vec3 away = mob.m_20182_().m_82546_(t.m_20182_());
            // Target on top of him gives no direction to flee; he only turns to face it.
            if (away.m_82556_() < 1.0E-4) return;
            // Aims 6 blocks from his own position, not from the target, so each tick pushes the
            // goal point further away.
            Vec3 to = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(KEEP_AWAY));
            mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.2);
        }
    }
}
