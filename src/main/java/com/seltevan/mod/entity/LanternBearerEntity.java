/*
 * Drives a support monster that keeps its target at a distance and uses two timed abilities. Each
 * server tick, the m_8107_ override counts down the flare and reveal cooldowns. A flare first
 * stores a windup count in synched data and roots the bearer while that count runs down, then
 * calls flare, which aims and hands off to the static cone test in flash. Reveal writes an expiry
 * tick into the target's persistent data, which isMarked reads, and sets nearby Manus on that
 * target. Animations are triggered by name on the one controller built in registerControllers, and
 * HoldBackGoal outranks melee while the target is close.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.InkFxPacket;
import com.seltevan.mod.network.LanternRevealPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.EnumSet;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Manus Lantern Bearer: a back-liner that keeps its distance from its target.
 *
 * <p><b>Reveal.</b> Strips invisibility from its target, makes it glow for
 * {@link #MARK_TICKS} ticks and stores the mark under {@link #MARK_KEY}.
 * Nearby Manus without a target take up the marked one.
 *
 * <p><b>Flare.</b> When a visible target is between 3 and 10 blocks away, the
 * lantern winds up for {@link #FLARE_WINDUP} ticks and then flashes a cone
 * that hurts, blinds and highlights whoever faces it.
 */
public class LanternBearerEntity extends Monster implements GeoEntity {

    public static final DustParticleOptions GLOW =
            new DustParticleOptions(new Vector3f(0.72f, 0.35f, 1.0f), 1.0f);

    /**
     * Ticks between reveals. The counter itself starts at 80, so the first reveal can come well
     * before a full cooldown has passed.
     */
    public static final int REVEAL_COOLDOWN = 240;
    public static final int MARK_TICKS = 160;
    public static final double REVEAL_RANGE = 16.0;
    public static final double RALLY_RANGE = 24.0;

    public static final float MARK_DAMAGE = 1.15f;

    /** Persistent-data key holding the game tick at which the lantern mark expires. */
    public static final String MARK_KEY = "seltevan.lanternMarkUntil";

    /**
     * Counts down only on ticks that reach the reveal step. A running flare windup and the tick a
     * flare starts both return early, so they pause this counter.
     */
    private int revealCd = 80;

    public static final int FLARE_COOLDOWN = 280;
    public static final int FLARE_WINDUP = 20;
    public static final double FLARE_RANGE = 10.0;
    /**
     * Half-width in degrees of the flare cone. flash compares against its cosine, about 0.643, so
     * an entity 30 degrees off the aim (cosine 0.866) is inside and one 60 degrees off (0.5) is
     * outside.
     */
    public static final double FLARE_HALF_ANGLE = 50.0;
    /** How directly a target must face the flare to be blinded. */
    public static final double FLARE_GAZE = 0.5;
    /**
     * Starts at 140 and is decremented on every server tick, windup ticks included. A flare
     * started now is back to 260 by the time its windup ends.
     */
    private int flareCd = 140;
    /**
     * Remaining windup ticks, kept in synched entity data rather than a plain field so that
     * flareWindup reports the same count outside the server tick.
     */
    private static final EntityDataAccessor<Integer> DATA_FLARE =
            SynchedEntityData.m_135353_(LanternBearerEntity.class, EntityDataSerializers.f_135028_);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.lantern_bearer.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.lantern_bearer.walk");
    private static final RawAnimation REVEAL = RawAnimation.begin().thenPlay("animation.lantern_bearer.reveal");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.lantern_bearer.attack");
    private static final RawAnimation FLARE = RawAnimation.begin().thenPlay("animation.lantern_bearer.flare");

    /**
     * Every triggerAnim call uses this name together with a trigger key, so it must match the
     * controller created in registerControllers.
     */
    private static final String CONTROLLER = "main";
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public LanternBearerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 6;
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MANUS_LANTERN.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    /** Whether the entity carries a live lantern mark. */
    public static boolean isMarked(LivingEntity e) {
        // Compares the stored expiry tick with the current game time. A mark applied at tick 1000
        // stores 1160 and reads as live through tick 1159.
        return e.getPersistentData().m_128454_(MARK_KEY) > e.m_9236_().m_46467_();
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Priority 1 runs ahead of the melee goal at 3, so while HoldBackGoal applies, the bearer
        // retreats instead of closing in.
        this.f_21345_.m_25352_(1, new HoldBackGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        ManusTargets.add(this, this.f_21346_);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only when m_5776_() is false, so the cooldowns, the synched windup
        // and the animation triggers advance in a single place.
        if (m_9236_().m_5776_()) return;
        if (flareCd > 0) flareCd--;
        // A flare windup in progress roots the bearer and fires when it runs out.
        LivingEntity flareTarget = m_5448_();
        // Trace: a flare start writes 20; each later tick writes one less. The tick that reads 1
        // writes 0 and fires, 20 ticks after the start, using whatever target exists at that
        // moment, possibly null.
        int windup = f_19804_.m_135370_(DATA_FLARE);
        if (windup > 0) {
            m_21573_().m_26573_();
            if (flareTarget != null) m_21563_().m_24960_(flareTarget, 30f, 30f);
            f_19804_.m_135381_(DATA_FLARE, windup - 1);
            if (windup - 1 == 0) flare(flareTarget);
            return;
        }
        // 9.0 and 100.0 are squared distances, matching the 3-to-10-block band. revealCd > 40
        // keeps a flare from starting when a reveal is due within 40 ticks.
        if (flareCd <= 0 && revealCd > 40 && flareTarget != null && flareTarget.m_6084_()
                && m_142582_(flareTarget) && m_20280_(flareTarget) >= 9.0
                && m_20280_(flareTarget) <= 100.0) {
            f_19804_.m_135381_(DATA_FLARE, FLARE_WINDUP);
            flareCd = FLARE_COOLDOWN;
            triggerAnim(CONTROLLER, "flare");
            m_5496_(ModSounds.LANTERN_FLARE.get(), 1.2f, 1.0f);
            // Returning here skips the reveal countdown for this tick, so a flare and a reveal
            // never start on the same tick.
            return;
        }
        if (revealCd > 0) revealCd--;
        LivingEntity revealTarget = m_5448_();
        // 256.0 is REVEAL_RANGE squared, so a reveal needs a live, visible target within 16
        // blocks.
        if (revealCd <= 0 && revealTarget != null && revealTarget.m_6084_()
                && m_142582_(revealTarget) && m_20280_(revealTarget) <= 256.0) {
            reveal(revealTarget);
            revealCd = REVEAL_COOLDOWN;
        }
    }

    /** Remaining flare windup ticks; 0 when idle. */
    public int flareWindup() {
        return f_19804_.m_135370_(DATA_FLARE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the windup at 0, so a newly created bearer is not mid-flare.
        f_19804_.m_135372_(DATA_FLARE, 0);
    }

    /** Fires the flare toward the target's eyes, or along the head's facing without a target. */
    private void flare(@Nullable LivingEntity target) {
        if (m_9236_() instanceof ServerLevel sl) {
            // The cone starts 1.2 above the entity position. The aim is a unit vector, either
            // toward the target's eyes or built from the entity's two angle values.
            Vec3 origin = m_20182_().m_82520_(0, 1.2, 0);
            Vec3 dir = target != null
                    ? target.m_146892_().m_82546_(origin).m_82541_()
                    : Vec3.m_82498_(m_146909_(), m_6080_());
            // The bearer's own flare deals 2.0 and passes tint 0 to the effect packet.
            flash(sl, this, origin, dir, FLARE_RANGE, 2.0f, this.m_269291_().m_269333_(this), 0);
        }
    }

    /**
     * Flashes a cone from {@code origin} along {@code dir}. Every hurtable entity
     * inside it that can see the source takes {@code hurtAmount}; those facing
     * the flash are also blinded and made to glow.
     */
    public static void flash(ServerLevel sl, LivingEntity source, Vec3 origin,
            Vec3 dir, double range, float hurtAmount, DamageSource live, int tint) {
        double cos = Math.cos(Math.toRadians(FLARE_HALF_ANGLE));
        // The box query is only a coarse filter: the box is grown by range around the source, and
        // the exact distance from origin is checked next.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                source.m_20191_().m_82400_(range),
                x -> InkMagic.canHurt(source, x))) {
            Vec3 to = e.m_146892_().m_82546_(origin);
            double d = to.m_82553_();
            // The d < 0.001 test guards the division by d. Entities that cannot see the source are
            // skipped even if they are inside the cone.
            if (d > range || d < 0.001
                    || to.m_82490_(1.0 / d).m_82526_(dir) < cos || !e.m_142582_(source)) {
                continue;
            }
            // A hurtAmount of 0 gives a flash that only applies the facing effects, with no
            // damage.
            if (hurtAmount > 0.0f) e.m_6469_(live, hurtAmount);
            // Compares the entity's facing with the unit vector from the entity back to the
            // origin. For unit vectors, a result above 0.5 means a facing within 60 degrees of the
            // flash.
            boolean fwd = e.m_20154_().m_82526_(to.m_82490_(-1.0 / d)) > FLARE_GAZE;
            if (fwd) {
                e.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 50, 0), source);
                e.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false, true), source);
            }
        }
        // Sent once per flash, whether or not anything was caught. dir scaled by range is the
        // vector from origin to the cone's far end.
        ModNetwork.sendToTrackingAndSelf(source,
                new InkFxPacket((byte) 4, source.m_19879_(), 0, origin, dir.m_82490_(range), -1, tint));
    }

    private void reveal(LivingEntity target) {
        if (m_9236_() instanceof ServerLevel sl) {
            triggerAnim(CONTROLLER, "reveal");
            // Strip invisibility, make the target glow and record when the mark expires.
            target.m_21195_(MobEffects.f_19609_);
            target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, MARK_TICKS, 0, false, true, true), this);
            // Stores the expiry as an absolute game tick, for example 5000 + 160 = 5160, which
            // isMarked then tests against the live time.
            target.getPersistentData().m_128356_(MARK_KEY, sl.m_46467_() + MARK_TICKS);
            // Nearby Manus without a target take up the marked one.
            for (Mob m : sl.m_6443_(Mob.class,
                    this.m_20191_().m_82400_(RALLY_RANGE),
                    e -> e != this && Manus.is(e)
                            && e.m_5448_() == null)) {
                m.m_6710_(target);
            }
            ModNetwork.sendToTracking(this, new LanternRevealPacket(this.m_19879_(), target.m_19879_(), MARK_TICKS));
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.LANTERN_LIGHT.get(), SoundSource.HOSTILE, 0.9f, 0.85f);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // The animation plays whether or not the swing landed, since hit is only passed through.
        if (!m_9236_().m_5776_()) triggerAnim(CONTROLLER, "attack");
        return hit;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the two cooldowns are written; the windup in DATA_FLARE is not part of this tag.
        tag.m_128405_("RevealCd", revealCd);
        tag.m_128405_("FlareCd", flareCd);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        revealCd = tag.m_128451_("RevealCd");
        flareCd = tag.m_128451_("FlareCd");
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/lantern_bearer");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<LanternBearerEntity> main =
                new AnimationController<>(this, CONTROLLER, 4, this::pose);
        // These keys must match the strings passed to triggerAnim in the methods above.
        main.triggerableAnim("reveal", REVEAL);
        main.triggerableAnim("attack", ATTACK);
        main.triggerableAnim("flare", FLARE);
        controllers.add(main);
    }

    private PlayState pose(AnimationState<LanternBearerEntity> state) {
        // Loops WALK while the animation state reports movement and IDLE otherwise; the triggered
        // animations play over it.
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** Backs away from a target closer than six blocks while the bearer is healthy enough. */
    static class HoldBackGoal extends Goal {
        private final LanternBearerEntity mob;

        HoldBackGoal(LanternBearerEntity mob) {
            this.mob = mob;
            // Claiming the MOVE flag means the goal selector will not run this goal alongside
            // another goal that also holds MOVE.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            // 36.0 is 6 squared, so the goal applies inside six blocks. Once m_21223_() drops to
            // 6.0 or below, it stops applying and lower-priority movement can take over.
            return target != null && target.m_6084_() && mob.m_20280_(target) < 36.0
                    && mob.m_21223_() > 6.0f;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;
            mob.m_21563_().m_24960_(target, 30f, 30f);
            Vec3 away = mob.m_20182_().m_82546_(target.m_20182_());
            // A near-zero offset cannot be normalised, so the tick does nothing when bearer and
            // target share a position.
            if (away.m_82556_() < 1.0E-4) return;
            // Example: with the target at (0,0,0) and the bearer at (3,0,0), the destination is
            // (8,0,0), five blocks further out, reached at speed 1.1.
            Vec3 to = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(5));
            mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.1);
        }
    }
}
