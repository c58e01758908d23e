/*
 * Defines a hostile mob that fights in melee and also casts a short-range bolt spell. A synced
 * casting flag and a spell cooldown counter tie the entity to its inner ThrallCastGoal. The entity
 * counts the cooldown down each m_8107_ call. The goal starts only when the cooldown is spent and
 * the target is within range and in sight. It then holds the mob still for sixteen ticks, fires
 * castBolt and sets a new cooldown. The cooldown is written to and read from the saved tag so it
 * survives reloads.
 */
package com.seltevan.mod.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class MaskedFollowerThrallEntity extends Monster {

    /**
     * Boolean shared through the entity data so both sides can read whether a cast is in progress;
     * it is registered with false in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING =
            SynchedEntityData.m_135353_(MaskedFollowerThrallEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks left before another cast may start; starting at 40 keeps a newly created thrall from
     * casting at once.
     */
    private int spellCooldown = 40;

    public MaskedFollowerThrallEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Ignores the entity type and leaves the spawn decision entirely to StormSpawns.checkSpawn.
     */
    public static boolean checkThrallSpawnRules(EntityType<MaskedFollowerThrallEntity> type,
                                                ServerLevelAccessor level, MobSpawnType reason,
                                                BlockPos pos, RandomSource random) {
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CASTING, false);
    }

    public boolean isCasting() {
        return this.f_19804_.m_135370_(DATA_CASTING);
    }

    private void setCasting(boolean value) {
        this.f_19804_.m_135381_(DATA_CASTING, value);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ThrallCastGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Passes the target selector and the value 3 to ManusTargets so it can add its own
        // targeting on top of the two goals above.
        ManusTargets.huntNpcs(this, this.f_21346_, 3);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counts down only when m_5776_ is false, and stops at zero, which is the value
        // ThrallCastGoal waits for.
        if (!this.m_9236_().m_5776_() && this.spellCooldown > 0) this.spellCooldown--;
    }

    /**
     * Does nothing unless the level is a ServerLevel, since the particles and sound below need the
     * server level.
     */
    private void castBolt(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        this.m_6674_(InteractionHand.MAIN_HAND);
        faceTargetInstant(target);
        Vec3 start = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 delta = target.m_146892_().m_82546_(start);
        double dist = delta.m_82553_();
        Vec3 step = delta.m_82541_().m_82490_(0.5);
        Vec3 p = start;
        // Particle trail from the eyes to the target's eyes.
        for (double d = 0; d < dist; d += 0.5) {
            server.m_8767_(ParticleTypes.f_123771_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            p = p.m_82549_(step);
        }
        // The damage is a fixed 3.0, and the same mob is passed as both entities of the damage
        // source.
        target.m_6469_(this.m_269291_().m_269104_(this, this), 3.0F);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11862_, SoundSource.HOSTILE, 0.7F, 1.3F);
    }

    /**
     * Turns the mob straight at the target in one call rather than easing toward it.
     */
    private void faceTargetInstant(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20188_() - this.m_20188_();
        // atan2 gives the angle from the x axis, and subtracting 90 maps it onto yaw; for example
        // dx = 0 and dz = 1 give 90° and a yaw of 0, while dx = 1 and dz = 0 give a yaw of −90.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // Negated so a target above the eyes (dy > 0) gives a negative pitch; the horizontal
        // distance is used as the second atan2 argument.
        float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
        this.m_146922_(yaw);
        // The same yaw and pitch are copied into every rotation field below so none of them lags
        // behind the new facing.
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SpellCooldown", this.spellCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads the same key that m_7380_ writes, so the remaining cooldown carries across a save.
        this.spellCooldown = tag.m_128451_("SpellCooldown");
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/masked_follower_thrall");
    }

    /**
     * Drives the spell: a sixteen-tick wind-up with the mob held in place, then the bolt. Claiming
     * MOVE and LOOK at priority 2 keeps the priority-3 melee goal from steering the mob during the
     * wind-up.
     */
    static class ThrallCastGoal extends Goal {
        /**
         * Kept squared so it compares directly with the squared distance from m_20280_; this gives
         * a cast range of more than 3 and at most 16 blocks.
         */
        private static final double ENGAGE_SQ = 16.0 * 16.0;
        private final MaskedFollowerThrallEntity mob;
        /**
         * −1 means no cast is running; m_8045_ keeps the goal alive only while the timer is 0 or
         * more.
         */
        private int castTimer = -1;

        ThrallCastGoal(MaskedFollowerThrallEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = this.mob.m_5448_();
            return t != null && t.m_6084_()
                    && this.mob.spellCooldown <= 0
                    && this.mob.m_20280_(t) <= ENGAGE_SQ
                    && this.mob.m_20280_(t) > 3.0 * 3.0
                    && this.mob.m_142582_(t);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity t = this.mob.m_5448_();
            return t != null && t.m_6084_() && this.castTimer >= 0;
        }

        @Override
        public void m_8056_() {
            this.castTimer = 16;
            this.mob.setCasting(true);
        }

        @Override
        public void m_8037_() {
            LivingEntity t = this.mob.m_5448_();
            if (t == null) return;
            this.mob.m_21573_().m_26573_();
            this.mob.faceTargetInstant(t);
            // Particles appear only on ticks where the tick count is divisible by 3, which is
            // roughly one puff every three ticks.
            if (this.mob.m_9236_() instanceof ServerLevel server && this.mob.f_19797_ % 3 == 0) {
                server.m_8767_(ParticleTypes.f_123771_, this.mob.m_20185_(), this.mob.m_20186_() + 1.2, this.mob.m_20189_(),
                        1, 0.2, 0.2, 0.2, 0);
            }
            // Starting from 16, the sixteenth tick brings the timer to 0 and fires. Resetting it
            // to −1 then ends the goal through m_8045_.
            if (--this.castTimer <= 0) {
                this.castTimer = -1;
                this.mob.setCasting(false);
                this.mob.castBolt(t);
                // The new cooldown is 40 plus a random 0–39, so 40 to 79 ticks pass before the
                // next cast.
                this.mob.spellCooldown = 40 + this.mob.m_217043_().m_188503_(40);
            }
        }

        @Override
        public void m_8041_() {
            // Also runs when the goal is cut short, such as when the target dies, so the casting
            // flag never stays set without a cast in progress.
            this.castTimer = -1;
            this.mob.setCasting(false);
        }
    }
}
