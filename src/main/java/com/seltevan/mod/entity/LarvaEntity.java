/*
 * Scripts a heavy melee monster whose four moves are listed in MOVES and played out in moveTick.
 * moveTick receives a move index, that move's tick count and the target, and its branches act on
 * exact tick numbers. lungeDir, lungeHit and aimPoint carry state from one tick of a move to the
 * next. Natural spawns add an escort of Lantern Bearers, and melee swings trigger the attack
 * animation.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.item.ModItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Manus Larva: the brute, fighting with four scripted moves.
 *
 * <p>The <b>flurry</b> is three gauntlet swipes, the last one hitting harder
 * and poisoning. The <b>lunge</b> drives forward along a locked direction,
 * hitting each foe once. The <b>slam</b> damages, knocks away and slows every
 * foe within {@link #SLAM_RADIUS} blocks. The <b>seize</b> throws an ink orb
 * from the hand at a locked aim point.
 *
 * <p>Natural spawns bring {@link #ESCORT} Lantern Bearers along.
 */
public class LarvaEntity extends ManusFighter {

    /**
     * These are indices into MOVES and into MOVES[SEIZE], so the table order must stay flurry,
     * lunge, slam, seize.
     */
    public static final int FLURRY = 0, LUNGE = 1, SLAM = 2, SEIZE = 3;

    /**
     * Each entry is handed to the base class through moves(). The only field read in this class is
     * aimUntil, on the seize entry.
     */
    private static final Move[] MOVES = {
            new Move("flurry", 30, 20, 120, 0.0, 3.2, 3, true),
            new Move("lunge", 30, 12, 160, 4.0, 12.0, 4, true),
            new Move("slam", 36, 10, 240, 0.0, 4.5, 2, true),
            new Move("seize", 26, 8, 200, 4.5, 11.0, 3, true)
    };
    /**
     * Swipe ticks within the flurry. Tick 15 matches index 1, a light swipe; tick 22 matches the
     * last index, the heavy poisoning one.
     */
    public static final int[] FLURRY_HITS = {8, 15, 22};
    /**
     * The drive runs on ticks 13 through 20, eight ticks in all. Tick 21 then damps the horizontal
     * speed.
     */
    public static final int LUNGE_GO = 12, LUNGE_END = 20;
    /**
     * The sigil is opened on tick 1 and passed SLAM_IMPACT - 1 = 17, so that value ends one tick
     * before the stomp lands.
     */
    public static final int SLAM_IMPACT = 18;
    public static final int SEIZE_THROW = 10;
    public static final double SLAM_RADIUS = 4.0;
    public static final int ESCORT = 2;

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.larva.idle");
    private static final RawAnimation WALK =
            RawAnimation.begin().thenLoop("animation.larva.walk");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.larva.attack");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Direction locked when the lunge starts its drive. */
    private Vec3 lungeDir = Vec3.f_82478_;
    /** Point the seize throws at, tracked until the move's aim window closes. */
    private Vec3 aimPoint = Vec3.f_82478_;
    /**
     * Ids of entities already struck in the current drive. The set is cleared when a new drive
     * locks its direction.
     */
    private final Set<Integer> lungeHit = new HashSet<>();

    public LarvaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LARVA_GAUNTLET.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 90.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22277_, 28.0)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    @Override
    protected Move[] moves() {
        return MOVES;
    }

    @Override
    protected int gapBase() {
        return 16;
    }

    @Override
    protected int gapSpread() {
        return 24;
    }

    @Override
    protected void moveTick(int move, int tick, LivingEntity target) {
        // Nothing in any move runs unless the level is a ServerLevel.
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        if (move == FLURRY) {
            // At most one entry matches a given tick, so a swipe fires once on each of its three
            // ticks.
            for (int i = 0; i < FLURRY_HITS.length; i++) {
                if (tick != FLURRY_HITS[i]) continue;
                boolean last = i == FLURRY_HITS.length - 1;
                double push = last ? 0.9 : 0.2;
                // Each swipe adds 0.22 times the forward vector to the current velocity, stepping
                // the larva into the swing.
                m_20256_(m_20184_().m_82549_(forward().m_82490_(0.22)));
                for (LivingEntity e : inFront(3.0, 0.3)) {
                    // The last swipe deals 7.0 with push 0.9 and the others 4.0 with 0.2. Poison
                    // is applied only if strike reports success on that last swipe.
                    if (strike(e, last ? 7.0f : 4.0f, push) && last) {
                        e.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this);
                    }
                }
                sound(last ? SoundEvents.f_12316_ : SoundEvents.f_12318_, 1.0f, last ? 0.7f : 1.0f);
                vfx(last ? (byte) 91 : (byte) 90);
            }
            return;
        }

        if (move == LUNGE) {
            if (tick == 1) sound(SoundEvents.f_12363_, 0.5f, 1.6f);
            if (tick == LUNGE_GO) {
                // The direction is fixed here, so turning during the drive does not bend the
                // lunge.
                lungeDir = forward();
                lungeHit.clear();
                vfx((byte) 92);
                sound(ModSounds.LARVA_LUNGE.get(), 1.0f, 0.95f + f_19796_.m_188501_() * 0.1f);
            }
            if (tick > LUNGE_GO && tick <= LUNGE_END) {
                // Horizontal velocity is overwritten with 0.95 times the locked direction each
                // drive tick, while vertical velocity is kept.
                m_20334_(lungeDir.f_82479_ * 0.95, m_20184_().f_82480_, lungeDir.f_82481_ * 0.95);
                this.f_19864_ = true;
                for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                        m_20191_().m_82400_(0.7), this::isFoe)) {
                    // add returns false for an id already present, so each foe takes the 8.0 hit
                    // at most once per lunge.
                    if (lungeHit.add(e.m_19879_())) strike(e, 8.0f, 1.1);
                }
            }
            // Cuts horizontal velocity to 20% on the tick after the drive and leaves vertical
            // velocity unchanged.
            if (tick == LUNGE_END + 1) m_20256_(m_20184_().m_82542_(0.2, 1.0, 0.2));
            return;
        }

        if (move == SEIZE) {
            // Tracks the target's mid-height until the aimUntil tick; after that, aimPoint keeps
            // its last value until the throw.
            if (tick <= MOVES[SEIZE].aimUntil) aimPoint = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            if (tick == SEIZE_THROW) {
                // The orb leaves from hand height, offset to the side, toward the locked aim point.
                Vec3 f = forward();
                // (-f.z, 0, f.x) is perpendicular to the facing. With f = (1,0,0), the hand sits
                // at the position plus (0.5, 1.35, 0.4).
                Vec3 hand = m_20182_().m_82520_(0, 1.35, 0)
                        .m_82549_(new Vec3(-f.f_82481_, 0, f.f_82479_).m_82490_(0.4))
                        .m_82549_(f.m_82490_(0.5));
                InkOrbEntity.fire(m_9236_(), this, hand,
                        aimPoint.m_82546_(hand).m_82541_().m_82490_(1.3),
                        (byte) 4, 3.0f, 11, null);
                sound(ModSounds.INK_TETHER.get(), 1.0f, 0.9f + f_19796_.m_188501_() * 0.1f);
            }
            return;
        }

        if (move == SLAM) {
            if (tick == 1) {
                openSigil(m_20182_(), (byte) 1, 4.0, SLAM_IMPACT - 1, 0f, null);
                sound(SoundEvents.f_215769_, 0.35f, 1.8f);
            }
            if (tick == SLAM_IMPACT) slam(sl);
        }
    }

    /** The stomp: damage, knock away and slow every foe in the radius. */
    private void slam(ServerLevel sl) {
        // The box reaches 4 blocks sideways and 2.5 vertically beyond the larva's bounds. The
        // horizontal distance test below trims it to a circle of SLAM_RADIUS.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(SLAM_RADIUS, 2.5, SLAM_RADIUS), this::isFoe)) {
            double dx = e.m_20185_() - m_20185_();
            double dz = e.m_20189_() - m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > SLAM_RADIUS) continue;
            // Damage falls linearly with distance: d = 0 gives 10, d = 2 gives 8, d = 4 gives 6.
            float dmg = (float) (10.0 - 4.0 * d / SLAM_RADIUS);
            // Knockback and slowing apply only when the hurt call returns true.
            if (e.m_6469_(this.m_269291_().m_269333_(this), dmg)) {
                // Below 0.1 blocks the outward direction is unreliable, so such a foe is only
                // lifted by 0.55, not pushed sideways.
                Vec3 out = d < 0.1 ? Vec3.f_82478_ : new Vec3(dx / d, 0, dz / d);
                e.m_20256_(e.m_20184_().m_82520_(out.f_82479_ * 0.7, 0.55, out.f_82481_ * 0.7));
                e.f_19864_ = true;
                e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), this);
            }
        }
        // Reads the block state beneath the larva; when it passes the check, it supplies 60
        // particles spread 1.6 blocks horizontally.
        BlockState floor = m_9236_().m_8055_(m_20183_().m_7495_());
        if (!floor.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, floor),
                    m_20185_(), m_20186_() + 0.1, m_20189_(), 60, 1.6, 0.1, 1.6, 0.15);
        }
        sound(ModSounds.LARVA_SLAM.get(), 1.2f, 0.9f + f_19796_.m_188501_() * 0.15f);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // MoveGoal at priority 2 outranks the melee goal at 3.
        this.f_21345_.m_25352_(2, new MoveGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.15, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        ManusTargets.add(this, this.f_21346_);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor accessor, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(accessor, difficulty, reason, data, tag);
        // Summoned larvae get no escort. The count passed below is 2, the same as ESCORT.
        if (reason != MobSpawnType.MOB_SUMMONED && m_9236_() instanceof ServerLevel sl) {
            // Unless summoned, the larva spawns with two Lantern Bearers.
            ManusTargets.escort(sl, this, ModEntities.LANTERN_BEARER.get(), 2);
        }
        return result;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/larva");
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // The attack animation plays whether or not the swing landed.
        if (!m_9236_().m_5776_()) triggerAnim("main", "attack");
        return hit;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller comes from the base class helper, with the "larva" key and a 4-tick
        // transition; only the attack trigger is added here.
        AnimationController<LarvaEntity> main = mainController(this, "larva", 4, this::pose);
        main.triggerableAnim("attack", ATTACK);
        controllers.add(main);
    }

    private PlayState pose(AnimationState<LarvaEntity> state) {
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
