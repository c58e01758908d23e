/*
 * Defines a mob that keeps the UUID of the GuidingCreationEntity passed to setup and copies that
 * entity's numeric id into synced data, where ownerId reads it. On the server, m_8119_ looks the
 * UUID up again every 20 counts of f_19797_ and rewrites the id when it differs. The movement and
 * push overrides are empty or zero the velocity. m_6673_ returns true for sources whose m_7639_
 * entity has the owner UUID and for four listed damage types. Accepted hits spray ink, and m_6667_
 * ends in burst, which plays the death particles and sounds and then calls m_146870_.
 */
package com.seltevan.mod.guiding;

import com.seltevan.mod.entity.GuidingCreationEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A weightless, immobile ink font tied to the guiding that created it. */
public class GuidingFontEntity extends Mob {
    public static final int RISE_TICKS = 30;

    /**
     * Null until setup runs or a saved "Owner" tag is read; while null, both the periodic id
     * refresh and the owner check in m_6673_ are skipped.
     */
    @Nullable private UUID owner;

    /**
     * Synced int that holds the owner's numeric entity id. It is written by setup and by the
     * refresh in m_8119_.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(GuidingFontEntity.class, EntityDataSerializers.f_135028_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // -1 is what ownerId reports until setup or a successful lookup writes a real id.
        this.f_19804_.m_135372_(OWNER_ID, -1);
    }

    /** Entity id of the owning guiding; -1 while it is not resolved. */
    public int ownerId() {
        return this.f_19804_.m_135370_(OWNER_ID);
    }

    public GuidingFontEntity(EntityType<? extends GuidingFontEntity> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    /**
     * Overrides three base attributes with 60, 1 and 0. setup later passes its own health to
     * m_22100_ on the f_22276_ instance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    /** Keyed to the creator: damage caused by its owner is ignored in m_6673_(). */
    public void setup(GuidingCreationEntity her, float health) {
        // The UUID is kept for lookups and saving. The current numeric id is pushed straight away,
        // so ownerId is right before the first refresh.
        this.owner = her.m_20148_();
        this.f_19804_.m_135381_(OWNER_ID, her.m_19879_());
        AttributeInstance max = this.m_21051_(Attributes.f_22276_);
        // If the instance is null the attribute is left alone, but m_21153_ still gets the health
        // value.
        if (max != null) {
            max.m_22100_(health);
        }
        this.m_21153_(health);
    }

    @Nullable
    public UUID owner() { return this.owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Re-resolve the owner's entity id once a second and sync it when it changes.
        if (this.owner != null && this.f_19797_ % 20 == 1
                && this.m_9236_() instanceof ServerLevel level) {
            // A null lookup result sets the synced id to -1.
            Entity her = level.m_8791_(this.owner);
            int id = her != null ? her.m_19879_() : -1;
            // Writes only on change: a synced 377 against a found id 412 writes 412, while 377
            // against 377 writes nothing.
            if (id != this.ownerId()) {
                this.f_19804_.m_135381_(OWNER_ID, id);
            }
        }
    }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public void m_5997_(double x, double y, double z) { }

    @Override
    public void m_147240_(double strength, double x, double z) { }

    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public void m_7023_(Vec3 input) {
        // The input vector is ignored and the velocity is set to zero each call.
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Particles follow only when the superclass reports the hit, and only on the server.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && this.m_9236_() instanceof ServerLevel level) {
            // Ink spurts out whenever the font is hurt.
            level.m_8767_(GuidingParticles.INK.get(),
                    this.m_20185_(), this.m_20186_() + 1.5 + this.f_19796_.m_188500_() * 2.0, this.m_20189_(),
                    8, 0.4, 0.4, 0.4, 0.12);
        }
        return hurt;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            this.burst(level);
        }
    }

    /**
     * Spawns two particle bursts about 2 above the base and a flat splat 0.02 above it with no
     * vertical spread. It then plays three sounds 1 above the base and calls m_146870_.
     */
    public void burst(ServerLevel level) {
        level.m_8767_(GuidingParticles.INK.get(),
                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                60, 0.7, 1.4, 0.7, 0.25);
        level.m_8767_(GuidingParticles.INK_GLOW.get(),
                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                30, 0.6, 1.2, 0.6, 0.12);
        level.m_8767_(GuidingParticles.INK_SPLAT.get(),
                this.m_20185_(), this.m_20186_() + 0.02, this.m_20189_(),
                12, 1.6, 0.0, 1.6, 0.0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_11964_, SoundSource.HOSTILE, 2.0f, 0.5f);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_11773_, SoundSource.HOSTILE, 2.5f, 0.5f);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_144050_, SoundSource.HOSTILE, 2.0f, 0.6f);
        this.m_146870_();
    }

    @Override
    protected void m_6153_() {
        // Calls m_146870_ only while m_213877_ is false. The superclass m_6153_ is never invoked.
        if (!this.m_213877_()) {
            this.m_146870_();
        }
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11966_;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() { return null; }

    @Override
    protected float m_6121_() { return 1.5f; }

    @Override
    public float m_6100_() { return 0.55f; }

    @Override
    public boolean m_6673_(DamageSource source) {
        // If the owner is null or the source has no m_7639_ entity, this falls through to the
        // damage-type checks.
        if (this.owner != null && source.m_7639_() != null
                && this.owner.equals(source.m_7639_().m_20148_())) {
            return true; // the guiding's own hand passes through
        }
        // Any of the four types, or anything the superclass m_6673_ accepts, also returns true.
        return source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268722_)
                || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268613_)
                || super.m_6673_(source);
    }

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public boolean m_5825_() { return true; }

    @Override
    public boolean m_6040_() { return true; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // m_7378_ leaves owner unchanged when "Owner" is missing. A font saved before setup
        // therefore loads with no owner and never refreshes its id.
        if (this.owner != null) {
            tag.m_128362_("Owner", this.owner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            this.owner = tag.m_128342_("Owner");
        }
    }
}
