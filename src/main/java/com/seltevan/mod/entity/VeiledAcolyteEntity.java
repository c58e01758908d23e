/*
 * Defines a ranged Manus caster with three moves run through the ManusFighter move hooks: a dart
 * fired as an orb, a close splash that strikes those in front, and a mend that heals a wounded
 * Manus ally. canUseMove picks and stores the mend target, and moveTick drives each move on the
 * server from its tick count t. moveEnded clears the synced mend id and the cached target, and
 * taking damage interrupts a mend in progress. During each move's aim window the target's position
 * is copied into aimPoint, and the dart later flies toward that point.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Veiled Acolyte — a Manus ranged caster. Dart, Splash and Mend: Mend heals
 * the nearest visible wounded fellow Manus fighter in range.
 */
public class VeiledAcolyteEntity extends ManusFighter {

    /**
     * Indexes into MOVES, so the entries there must stay in this order; moveTick reads MOVES[move]
     * directly.
     */
    public static final int DART = 0, SPLASH = 1, MEND = 2;

    /**
     * One entry per move index; moveTick reads aimUntil from the entry to decide how long aimPoint
     * keeps following the target.
     */
    private static final Move[] MOVES = {
            new Move("dart", 22, 12, 60, 3.0, 16.0, 4, true),
            new Move("splash", 20, 8, 160, 0.0, 3.5, 3, true),
            new Move("mend", 36, 0, 200, 0.0, 32.0, 6, true)
    };

    /**
     * The dart leaves the hand on tick 14; the charge sound plays on tick 2, so the gap between
     * them is the wind-up.
     */
    public static final int DART_RELEASE = 14;
    public static final int SPLASH_IMPACT = 10;

    /**
     * Used to inflate the search box, so the search area is a cube around the acolyte; the
     * best-distance start value in canUseMove trims it to 10 blocks.
     */
    public static final double MEND_RANGE = 10.0;
    /**
     * Only allies below 70% of max health qualify, e.g. under 14 health out of 20.
     */
    public static final float MEND_BELOW = 0.7f;
    public static final float MEND_HEAL = 1.5f;
    /**
     * With t > 4 and t % 6 == 0, heals land at t = 6, 12, 18 and so on, each adding MEND_HEAL.
     */
    public static final int MEND_EVERY = 6;

    /** Entity id of the Manus fighter being mended right now (-1 = none). */
    private static final EntityDataAccessor<Integer> DATA_MEND =
            SynchedEntityData.m_135353_(VeiledAcolyteEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side only and not synced; canUseMove sets it, each Mend tick reads it, and moveEnded
     * clears it.
     */
    @Nullable
    private LivingEntity mendTarget;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.veiled_acolyte.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.veiled_acolyte.walk");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Keeps its last value after the aim window closes, so the dart is fired at where the target
     * was then.
     */
    private Vec3 aimPoint = Vec3.f_82478_;

    public VeiledAcolyteEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected Move[] moves() {
        return MOVES;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registered with -1 meaning no ally, the same value moveEnded restores.
        this.f_19804_.m_135372_(DATA_MEND, -1);
    }

    /**
     * Returns the synced entity id of the ally being mended, or -1 when there is none.
     */
    public int mendingId() {
        return this.f_19804_.m_135370_(DATA_MEND);
    }

    @Override
    protected boolean canUseMove(int move, LivingEntity target) {
        // Dart and Splash need no extra check; only Mend needs a qualifying ally.
        if (move != MEND) return true;
        // Lock onto the nearest visible wounded fellow Manus within MEND_RANGE.
        this.mendTarget = null;
        // Starts at MEND_RANGE squared, so an ally in a corner of the box farther than 10 blocks
        // can never win.
        double best = 100.0;
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(MEND_RANGE),
                e -> e != this && e.m_6084_() && Manus.is(e)
                        && e.m_21223_() < e.m_21233_() * MEND_BELOW)) {
            double d = this.m_20280_(e);
            // A nearer ally that is out of sight is skipped, so the chosen target may be farther
            // than the closest candidate.
            if (d < best && this.m_142582_(e)) {
                best = d;
                this.mendTarget = e;
            }
        }
        // Returns false with mendTarget left null when no ally qualifies.
        return this.mendTarget != null;
    }

    @Override
    protected void moveEnded(int move) {
        // Only Mend keeps state; clearing both the synced id and the cached target stops a stale
        // ally from carrying over into the next cast.
        if (move == MEND) {
            this.f_19804_.m_135381_(DATA_MEND, -1);
            this.mendTarget = null;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Damage breaks only a Mend; Dart and Splash keep running when hit.
        if (hurt && currentMove() == MEND) interruptMove();
        return hurt;
    }

    @Override
    public boolean standsInInk() {
        return true;
    }

    @Override
    protected int gapBase() {
        return 40;
    }

    @Override
    protected int gapSpread() {
        return 50;
    }

    /**
     * Builds a point 1.3 up, 0.35 to the side and 0.5 ahead; the side vector is forward turned a
     * quarter turn in the horizontal plane by swapping x and z.
     */
    private Vec3 hand() {
        Vec3 f = forward();
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        return this.m_20182_().m_82520_(0, 1.3, 0)
                .m_82549_(right.m_82490_(0.35))
                .m_82549_(f.m_82490_(0.5));
    }

    @Override
    protected void moveTick(int move, int t, LivingEntity target) {
        // Returns early on the client side, so every move effect below runs on the server.
        if (this.m_9236_().m_5776_()) return;

        // Samples the target at 55% of its height while t is within the aim window; after that the
        // point stays fixed.
        if (t <= MOVES[move].aimUntil) {
            this.aimPoint = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        }

        if (move == DART) {
            if (t == 2) {
                sound(ModSounds.MANUS_INK_CHARGE.get(), 0.5f, 1.5f);
            }
            if (t == DART_RELEASE) {
                // The orb starts 0.4 above the hand point, and its direction is the aim point
                // minus that origin.
                Vec3 from = hand().m_82520_(0, 0.4, 0);
                fireOrb(from, aimPoint.m_82546_(from), 0.6,
                        (byte) 1, 3.0f, null);
                sound(ModSounds.MANUS_INK_CAST.get(), 0.7f, 1.5f);
            }
        } else if (move == MEND) {
            LivingEntity ally = this.mendTarget;
            // Mend stops if the ally is gone or dead, or farther than about 12.2 blocks (squared
            // distance 150), which leaves some slack past MEND_RANGE.
            if (ally == null || !ally.m_6084_() || this.m_20280_(ally) > 150.0) {
                interruptMove();
                return;
            }
            face(ally);
            if (t == 1) {
                // The ally's id is published on the first tick so it is synced; moveEnded resets
                // it to -1.
                this.f_19804_.m_135381_(DATA_MEND, ally.m_19879_());
                sound(ModSounds.INK_MEND.get(), 0.9f, 1.0f);
            }
            if (t > 4 && t % MEND_EVERY == 0) {
                ally.m_5634_(MEND_HEAL);
            }
        } else if (move == SPLASH) {
            if (t == SPLASH_IMPACT) {
                // Strikes everything within 3 blocks in front; only entities that strike reports
                // as hit get the 40-tick effect at amplifier 0.
                for (LivingEntity e : inFront(3.0, 0.3)) {
                    if (strike(e, 2.0f, 0.3)) {
                        e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 0), this);
                    }
                }
                vfx((byte) 93);
                sound(ModSounds.MANUS_INK_BURST.get(), 0.9f, 1.2f);
            }
        }
    }

    @Override
    protected void m_8099_() {
        // Lower numbers run first, so MoveGoal at 2 is checked before KeepRangeGoal at 8 blocks
        // and before wandering.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MoveGoal(this));
        this.f_21345_.m_25352_(4, new KeepRangeGoal(this, 8.0, 1.0));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        ManusTargets.add(this, this.f_21346_);
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/veiled_acolyte");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(mainController(this, "veiled_acolyte", 5, this::pose));
    }

    private PlayState pose(AnimationState<VeiledAcolyteEntity> state) {
        // Picks WALK while the entity moves, otherwise IDLE.
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
