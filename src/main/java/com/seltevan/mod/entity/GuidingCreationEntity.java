/*
 * Boss body of a multipart fight whose synced state, phase and timestamps drive the sinking,
 * melting and ground-fade curves that the renderer can read on either side. A GuidingFight held by
 * the body owns the phase logic, the boss bar, saving and the ending. Each tick places the
 * GuidingPart array around the body, then advances the fight on the server. Damage lands only
 * through hurtByPart, which raises a flag that the immunity override reads, so hits aimed straight
 * at the body are refused. Saving writes the fight's data with the fight state, and loading copies
 * the fight's phase back into the synced value.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.guiding.GuidingFight;
import com.seltevan.mod.guiding.GuidingPart;
import com.seltevan.mod.guiding.GuidingParticles;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * The Guiding Ones' Creation fight body. Multipart: vital-zone parts
 * route hits through this body's phase logic.
 */
public class GuidingCreationEntity extends Mob {

    /** Shared boss-bar identity. */
    public static final String BAR_KEY = "entity.seltevan.guiding_ones_creation";

    /**
     * Synced values the fight reads and writes through the accessors below; STATE_TIME and
     * BROKEN_TIME hold game-time ticks stored as int.
     */
    private static final EntityDataAccessor<Boolean> UNDERGROUND =
            SynchedEntityData.m_135353_(GuidingCreationEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(GuidingCreationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE_TIME =
            SynchedEntityData.m_135353_(GuidingCreationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(GuidingCreationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BROKEN_TIME =
            SynchedEntityData.m_135353_(GuidingCreationEntity.class, EntityDataSerializers.f_135028_);

    /** Base-relative y of the vital heart. */
    private static final double HEART_Y = 37.5;
    /** Model z of the heart. */
    private static final double HEART_Z = -8.9;
    /** Base-relative y of the halo. */
    public static final double HALO_Y = 73.66;
    public static final double HALO_Z = -27.37;
    public static final float HALO_RADIUS = 19.1F;

    /** Melting down into the floor. */
    private static final int DIVING = 3;
    /** Falling away through the floor. */
    private static final int SINKING = 4;

    public static final double RENDER_DISTANCE = 320.0D;

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(UNDERGROUND, false);
        this.f_19804_.m_135372_(STATE, 0);
        this.f_19804_.m_135372_(STATE_TIME, 0);
        this.f_19804_.m_135372_(PHASE, 0);
        this.f_19804_.m_135372_(BROKEN_TIME, -1000);
    }

    public boolean isUnderground() { return this.f_19804_.m_135370_(UNDERGROUND); }
    public void setUnderground(boolean underground) { this.f_19804_.m_135381_(UNDERGROUND, underground); }

    public int fightState() { return this.f_19804_.m_135370_(STATE); }
    public long stateTime() { return this.f_19804_.m_135370_(STATE_TIME); }

    /**
     * State and its start time are written together so stateAge counts from this change; callers
     * pass the current game time.
     */
    public void setFightState(int state, long time) {
        this.f_19804_.m_135381_(STATE, state);
        this.f_19804_.m_135381_(STATE_TIME, (int) time);
    }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }
    public void setPhase(int phase) { this.f_19804_.m_135381_(PHASE, phase); }

    /** Game time the font was broken; far in the past if never. */
    public long brokenTime() { return f_19804_.m_135370_(BROKEN_TIME); }
    public void markFontBroken(long time) { f_19804_.m_135381_(BROKEN_TIME, (int) time); }

    /** Ticks since the fight state changed, fractional across the tick. */
    public float stateAge(float pt) { return m_9236_().m_46467_() - stateTime() + pt; }

    /** Downward sink while fallen, metres. */
    public float fightSink(float pt) {
        int s = fightState();
        // Sinking eases in and out over 120 ticks to 80 metres: at 60 ticks t is 0.5, so 0.25 * (3
        // - 1) = 0.5, giving 40 metres.
        if (s == SINKING) {
            float t = Math.min(1f, stateAge(pt) / 120f);
            return t * t * (3f - 2f * t) * 80f;
        }
        if (s == DIVING) {
            // The dive speeds up over 200 ticks to 45 metres: at 100 ticks t is 0.5, so 0.25 * 45
            // = 11.25 metres.
            float t = Math.min(1f, stateAge(pt) / 200f);
            return t * t * 45f;
        }
        return 0f;
    }

    /** 1 while planted, fading to 0 late in the dive or sink. */
    public float groundLeft(float pt) {
        int s = fightState();
        if (s != DIVING && s != SINKING) return 1f;
        // t is not clamped here; k is, so ground stays full until 55% of the duration and then
        // fades smoothly. At 155 dive ticks t is 0.775, k is 0.5, and the result is 0.5; past the
        // end k stays 1 and the result is 0.
        float t = stateAge(pt) / (s == DIVING ? 200 : 120);
        float k = Math.max(0f, Math.min(1f, (t - 0.55f) / 0.45f));
        return 1f - k * k * (3f - 2f * k);
    }

    /** Melt progress during the dive, 0 to 1. */
    public float melt(float pt) {
        return fightState() == DIVING ? Math.min(1f, stateAge(pt) / 200f) : 0f;
    }

    /** World position of the heart, tracking a yawed torso. */
    public Vec3 heart() {
        // The model z offset turns with yaw: at yaw 0 the heart sits 8.9 blocks toward negative z,
        // and at yaw 90 sin is 1, so it sits 8.9 blocks toward positive x with no z shift.
        double yawRad = Math.toRadians(m_146908_());
        double dx = -HEART_Z * Math.sin(yawRad);
        double dz = HEART_Z * Math.cos(yawRad);
        return new Vec3(m_20185_() + dx, m_20186_() + HEART_Y, m_20189_() + dz);
    }

    /** World position of the halo, tracking a yawed torso. */
    public Vec3 halo() {
        double yawRad = Math.toRadians(m_146908_());
        double dx = -HALO_Z * Math.sin(yawRad);
        double dz = HALO_Z * Math.cos(yawRad);
        return new Vec3(m_20185_() + dx, m_20186_() + HALO_Y, m_20189_() + dz);
    }

    /**
     * Field initialisers run after the super constructor returns, which is why the id override
     * checks parts for null.
     */
    private final GuidingFight fight = new GuidingFight(this);
    private final GuidingPart[] parts = GuidingPart.createAll(this);
    /** Set while a vital-zone part is routing a hit through here. */
    private boolean struckThroughPart;

    public GuidingCreationEntity(EntityType<? extends GuidingCreationEntity> type, Level level) {
        super(type, level);
        // getAndAdd returns the old counter, so +1 is the first fresh id. With the counter at 100
        // and four parts, the counter becomes 105, the body takes 101, and the override below
        // gives the parts 102 to 105.
        int read = Entity.f_19843_.getAndAdd(parts.length + 1) + 1;
        this.m_20234_(read);
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_21530_();
        this.f_19811_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 800.0D)
                .m_22268_(Attributes.f_22284_, 5.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    public GuidingFight fight() { return fight; }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        if (parts != null) {
            // Part i takes id + i + 1, keeping the parts in the contiguous block reserved in the
            // constructor.
            for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
        }
    }

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public PartEntity<?>[] getParts() { return parts; }

    /** Not pickable: hits land through the vital-zone parts. */
    @Override
    public boolean m_6087_() { return false; }

    /** Open to a strike only in fight states 1 and 2. */
    public boolean canBeStruck() {
        // Only state 1 is accepted by hurtByPart; state 2 is reported as strikable here but is
        // refused there.
        int s = fightState();
        return s == 1 || s == 2;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Parts are placed every tick on both sides before server logic, so a hit routed this tick
        // sees their current positions.
        GuidingPart.placeAll(this, parts, 0f);
        if (m_9236_() instanceof ServerLevel s && m_6084_()) {
            fight.tick(s);
            // refresh who sees the boss bar once a second
            if (f_19797_ % 20 == 0) fight.trackBarPlayers(s);
        }
    }

    /** A hit on a vital part, routed through the body's health. */
    public boolean hurtByPart(GuidingPart part, DamageSource source, float damage) {
        // Clients never apply part damage.
        if (!(m_9236_() instanceof ServerLevel s)) return false;
        // Only player-caused or projectile hits count; anything else is dropped silently, with no
        // sound.
        if (!(source.m_7639_() instanceof Player)
                && !(source.m_7640_() instanceof Projectile)) {
            return false;
        }
        // Outside state 1 the hit is refused with a sound at the part's hit height.
        if (fightState() != 1) {
            s.m_6263_(null, part.m_20185_(), part.hitY(), part.m_20189_(),
                    SoundEvents.f_215737_, SoundSource.HOSTILE,
                    1f, 0.4f);
            return false;
        }
        // Before the final phase, damage is capped at the current phase's floor.
        float dealt = fight.damageTaken(damage);
        // With health 500, a phase end of 400 and 150 dealt, dealt drops to 100 and health lands
        // exactly on 400. If health is already at or below the phase end, dealt becomes zero or
        // less and the return below rejects it.
        if (fight.phase() < 3
                && dealt > m_21223_() - fight.phaseEnd()) {
            dealt = Math.min(dealt, m_21223_() - fight.phaseEnd());
        }
        if (dealt <= 0f) return false;
        // The flag is raised only for the super call so the immunity override lets this hit
        // through; finally lowers it even if the call throws.
        struckThroughPart = true;
        boolean hurt;
        try {
            hurt = super.m_6469_(source, dealt);
        } finally {
            struckThroughPart = false;
        }
        // Particles, sound and afterHurt follow only a hit the super call accepted.
        if (hurt) {
            s.m_8767_(GuidingParticles.INK.get(), part.m_20185_(), part.hitY(), part.m_20189_(),
                    12, 0.6, 0.6, 0.6, 0.12);
            s.m_8767_(GuidingParticles.INK_GLOW.get(),
                    part.m_20185_(), part.hitY(), part.m_20189_(), 3, 0.4, 0.4, 0.4, 0.05);
            s.m_6263_(null, part.m_20185_(), part.hitY(), part.m_20189_(),
                    SoundEvents.f_11966_, SoundSource.HOSTILE, 1.4f, 0.55f);
            fight.afterHurt(s);
        }
        return hurt;
    }

    /** Immune unless the hit is routed through a vital part, and even then
     *  to four damage types. */
    @Override
    public boolean m_6673_(DamageSource source) {
        // Sources in this tag are never refused, even when not routed through a part.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // Any hit reaching the body directly is refused.
        if (!struckThroughPart) return true;
        // Even a routed hit is refused for these four types or whatever the parent refuses.
        return source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268722_)
                || source.m_276093_(DamageTypes.f_268613_)
                || source.m_276093_(DamageTypes.f_268671_)
                || super.m_6673_(source);
    }

    /** Once the fight has begun, death hands over to the fight's own ending. */
    @Override
    public void m_6667_(DamageSource source) {
        // Death before the fight starts (phase 0), on the client, or from this one damage type
        // follows the normal path below.
        if (m_9236_() instanceof ServerLevel s && fight.phase() > 0
                && !source.m_276093_(DamageTypes.f_286979_)) {
            m_21153_(1f);
            // The fight runs the ending, and returning here skips the parent's death handling.
            fight.die(s);
            return;
        }
        super.m_6667_(source);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11964_; }

    @Nullable
    @Override
    protected SoundEvent m_5592_() { return null; }

    @Override
    protected float m_6121_() { return 4f; }

    @Override
    public float m_6100_() {
        // Pitch varies from 0.45 to 0.55.
        return 0.45f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) { return false; }

    /** Never drowns. */
    @Override
    public boolean m_6040_() { return true; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public void m_5997_(double x, double y, double z) {}

    @Override
    public void m_147240_(double strength, double x, double z) {}

    @Override
    public boolean m_6785_(double dist) { return false; }

    @Override
    public boolean m_6783_(double dist) {
        // dist is compared with 320 squared, or 102400, so it is treated as a squared distance.
        return dist < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    /** Culling box covering the whole sculpt. */
    @Override
    public AABB m_6921_() {
        Vec3 p = m_20182_();
        // An 80 by 80 box rising 85 blocks from the feet covers the halo at 73.66 and the heart
        // and halo offsets, which stay within 40 blocks of the base.
        return new AABB(p.f_82479_ - 40, p.f_82480_, p.f_82481_ - 40,
                p.f_82479_ + 40, p.f_82480_ + 85, p.f_82481_ + 40);
    }

    /** Inert: the body never moves itself. */
    @Override
    public void m_7023_(Vec3 input) {
        // Each call sets the velocity back to zero, so nothing from the movement input carries
        // over.
        m_20256_(Vec3.f_82478_);
    }

    /** Shows the fight's boss bar to players who start tracking the body. */
    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        fight.bar().m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // the bar belongs to this fight; clear it with the body
        fight.bar().m_7706_();
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        fight.save(tag);
        // State is stored beside the fight's own data so loading can restore both.
        tag.m_128405_("FightState", fightState());
        tag.m_128356_("FightStateTime", stateTime());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        fight.load(tag);
        // Tags without FightState keep the defaults, state 0 and time 0.
        if (tag.m_128441_("FightState")) setFightState(tag.m_128451_("FightState"), tag.m_128454_("FightStateTime"));
        // The synced phase is copied from the loaded fight so the two agree after loading.
        setPhase(fight.phase());
    }
}
