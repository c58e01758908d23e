package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;

public class InkOrbEntity extends Projectile {

    public static final byte ANIMUS = 0, BURST = 3;

    public static Consumer<InkOrbEntity> BURST_HOOK = o -> {};

    @Nullable
    public static BiFunction<String, Entity, DamageSource> SPELL_DAMAGE;

    public static final byte ACOLYTE = 1, STAFF = 2;

    /** Multishot spread orb; bursts with its own splinter sound. */
    public static final byte VOLLEY = 3;

    /** Tether hook. Striking a living entity snaps it to the caster;
     *  a staff tether hitting a block yanks the caster to the impact point instead. */
    public static final byte HOOK = 4;

    /** Trail capacity. */
    public static final int TRAIL = 8;

    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.m_135353_(InkOrbEntity.class,
                    EntityDataSerializers.f_135027_);
    /** Packed 0xRRGGBB; 0 is the default. */
    private static final EntityDataAccessor<Integer> DATA_TINT =
            SynchedEntityData.m_135353_(InkOrbEntity.class,
                    EntityDataSerializers.f_135028_);

    private float damage = 6f;
    private int life = 60; // ticks before the orb bursts on its own
    @Nullable private MobEffectInstance effect; // applied to whatever the orb hurts
    @Nullable private String spellId; // picks the spell damage source when set

    // Client-side trail.
    private final Vec3[] trail = new Vec3[TRAIL];
    private int trailCount = 0;

    public InkOrbEntity(EntityType<? extends InkOrbEntity> type,
                        Level level) {
        super(type, level);
        this.m_20242_(true); // flies straight and never falls
    }

    /** Fire from any source with its damage already worked out. */
    public static InkOrbEntity fire(Level level, LivingEntity owner, Vec3 from,
                                    Vec3 dir, byte kind, float damage, int life,
                                    @Nullable MobEffectInstance effect) {
        InkOrbEntity orb = new InkOrbEntity(ModEntities.INK_ORB.get(), level);
        orb.m_5602_(owner);
        orb.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        orb.m_20256_(dir);
        orb.f_19804_.m_135381_(DATA_KIND, kind);
        orb.damage = damage;
        orb.life = life;
        orb.effect = effect;
        level.m_7967_(orb);
        return orb;
    }

    /** Staff fire: hurts through this spell's damage source. */
    public InkOrbEntity spell(String id) { this.spellId = id; return this; }

    /** Staff fire: this channel's ink colour, packed 0xRRGGBB. */
    public InkOrbEntity tint(int rgb) {
        this.f_19804_.m_135381_(DATA_TINT, rgb);
        return this;
    }

    public int tint() { return this.f_19804_.m_135370_(DATA_TINT); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, ANIMUS);
        this.f_19804_.m_135372_(DATA_TINT, 0);
    }

    public byte kind() { return this.f_19804_.m_135370_(DATA_KIND); }

    /** Trail points stored newest-first. */
    public int trailCount() { return this.trailCount; }
    public Vec3 trailPoint(int i) { return this.trail[i]; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_9236_().m_5776_()) {
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS
                    && !ForgeEventFactory
                    .onProjectileImpact(this, hit)) {
                this.m_6532_(hit);
                // The impact can remove the orb through burst(). Returning here stops a removed
                // orb from counting down or moving again.
                if (this.m_213877_()) return;
            }
            // Life only counts down on the server. With the default of 60, the orb bursts on its
            // 60th server tick.
            if (--this.life <= 0) { burst(); return; }
        } else {
            // Shift every point one slot toward the end, dropping the oldest, so index 0 always
            // holds the newest position.
            System.arraycopy(this.trail, 0, this.trail, 1, TRAIL - 1);
            this.trail[0] = this.m_20182_();
            // The count stops at TRAIL. Until TRAIL client ticks have passed, slots at or past
            // trailCount are still null, so readers must stay below trailCount.
            if (this.trailCount < TRAIL) this.trailCount++;
        }

        Vec3 v = this.m_20184_();
        // Position is advanced by hand after the hit check, so each tick tests the path from where
        // the orb stands before it moves.
        this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
        this.m_37283_();
    }

    @Override
    protected boolean m_5603_(Entity e) {
        // InkMagic decides whom the owner may hurt.
        return super.m_5603_(e) && InkMagic.canHurt(this.m_19749_(), e);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (result.m_82443_() instanceof LivingEntity target) {
            Entity owner = this.m_19749_();
            // The spell source is used only when a spell id, the SPELL_DAMAGE hook and an owner
            // are all present. Otherwise a living owner gets an owner-based source, and anything
            // else falls back to a source whose owner may be null.
            var src = spellId != null && SPELL_DAMAGE != null && owner != null
                    ? SPELL_DAMAGE.apply(spellId, owner)
                    : owner instanceof LivingEntity le
                    ? m_269291_().m_269299_(this, le)
                    : m_269291_().m_269390_(this, owner);
            boolean hurt = target.m_6469_(src, this.damage);
            if (hurt && this.effect != null) {
                // A fresh copy of the stored effect is given to each target, so hits never share
                // one instance.
                target.m_147207_(new MobEffectInstance(this.effect), owner);
            }
            byte k = kind();
            // The tether snaps the foe to the caster.
            if (k == HOOK && owner != null)
                yank(target, owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.4, 0), 1.25);
            burst();
        } else {
            burst();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // A staff tether reels its caster to where the shot lands.
        if (kind() == HOOK && this.spellId != null
                && this.m_19749_() instanceof LivingEntity caster) {
            // Only staff tethers, marked by a set spell id, reel in the caster. A plain HOOK
            // hitting a block just bursts.
            yank(caster, result.m_82450_(), 1.5);
            // Letting go in midair shouldn't leave the fall for later.
            caster.m_183634_();
        }
        burst();
    }

    /** Pulls an entity toward a point; speed grows with distance up to the
     *  given strength, plus a small upward kick. */
    private static void yank(Entity who, Vec3 to, double strength) {
        Vec3 d = to.m_82546_(who.m_20182_());
        double len = d.m_82553_();
        // Under half a block no pull is applied, which also keeps the division below away from a
        // near-zero length.
        if (len < 0.5) return;
        // At a distance of 5 the speed is 0.35 + 0.6 = 0.95. At 10 it would be 1.55, which is
        // capped to the strength, for example 1.25.
        double s = Math.min(strength, 0.35 + len * 0.12);
        who.m_20256_(d.m_82490_(s / len).m_82520_(0, 0.35, 0));
        who.f_19864_ = true;
    }

    /** One-shot dissipation: tell clients, play the sound, then gone. */
    private void burst() {
        // Bursting only happens once and only on the server. A second call, or a call on a client,
        // does nothing.
        if (this.m_9236_().m_5776_() || this.m_213877_()) return;
        // Clients receive the BURST event id and run BURST_HOOK in m_7822_.
        this.m_9236_().m_7605_(this, BURST);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                (kind() == VOLLEY ? ModSounds.MANUS_INK_SPLINTER : kind() == HOOK ? ModSounds.INK_TETHER_HIT : ModSounds.MANUS_INK_BURST).get(),
                SoundSource.HOSTILE,
                kind() == ACOLYTE ? 0.6f : 0.9f, 0.9f + this.f_19796_.m_188501_() * 0.25f);
        this.m_146870_();
    }

    @Override
    public void m_7822_(byte id) {
        // BURST is handled here and never passed to the superclass. The hook does nothing until it
        // is replaced.
        if (id == BURST) { BURST_HOOK.accept(this); return; }
        super.m_7822_(id);
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Squared-distance check: the orb renders within 96 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Life", this.life);
        tag.m_128344_("Kind", kind());
        tag.m_128405_("Tint", tint());
        if (this.spellId != null) tag.m_128359_("Spell", this.spellId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Absent keys read as 0, so an orb loaded without "Life" bursts on its next tick.
        this.damage = tag.m_128457_("Damage");
        this.life = tag.m_128451_("Life");
        this.f_19804_.m_135381_(DATA_KIND, tag.m_128445_("Kind"));
        this.f_19804_.m_135381_(DATA_TINT, tag.m_128451_("Tint"));
        if (tag.m_128441_("Spell")) this.spellId = tag.m_128461_("Spell");
    }
}
