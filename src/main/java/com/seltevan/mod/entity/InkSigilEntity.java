/*
 * Places a stationary area spell that counts its own ticks on the server, hurts living entities in
 * its area, then signals clients and removes itself. open() and breath() build and spawn it, and
 * tint(), lift() and spell() return the sigil so they can be chained on the result. Kind, radius,
 * fuse, tint and linger travel through synced data; damage, effect, owner, spell id, age and lift
 * are plain fields that are only saved. Each server tick advances age, runs the RAIN and BREATH
 * pulses, sets the sigil off once when age reaches the fuse, and removes it once age reaches fuse
 * plus linger. The owner is kept only as a UUID and is looked up again on every damage pass.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.client.sound.ModSounds;

import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class InkSigilEntity extends Entity {

    /**
     * ERUPT is not a kind but the event byte sent to clients when the sigil goes off; it shares
     * the value 3 with LANTERN, but kinds are only compared against kind() and ERUPT only against
     * the event id.
     */
    public static final byte WELL = 0, SLAM = 1, RAISE = 2, LANTERN = 3, RAIN = 4, BREATH = 5,
            TIDE = 6, ERUPT = 3;
    /**
     * The cone test compares against cos 35°, about 0.819, so a target counts when it lies within
     * 35 degrees of the breath direction.
     */
    public static final double BREATH_HALF_ANGLE = 35.0;
    /**
     * All three are tick counts measured against age.
     */
    public static final int BREATH_PULSE = 4, RAIN_PULSE = 10, RAIN_SOUND = 70;

    /**
     * Runs where the ERUPT event is received; the default does nothing until something replaces
     * it.
     */
    public static Consumer<InkSigilEntity> ERUPT_HOOK = s -> {};

    /**
     * Consulted only when the sigil has a spell id and its owner is currently loaded; otherwise a
     * built-in damage source is picked.
     */
    @Nullable
    public static BiFunction<String, Entity, DamageSource> SPELL_DAMAGE;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(InkSigilEntity.class,
                    EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(InkSigilEntity.class,
                    EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.m_135353_(InkSigilEntity.class,
                    EntityDataSerializers.f_135027_);
    /** Packed 0xRRGGBB; 0 is the default. */
    private static final EntityDataAccessor<Integer> DATA_TINT =
            SynchedEntityData.m_135353_(InkSigilEntity.class,
                    EntityDataSerializers.f_135028_);

    /** Ticks the sigil stays after going off. */
    private static final EntityDataAccessor<Integer> DATA_LINGER =
            SynchedEntityData.m_135353_(InkSigilEntity.class,
                    EntityDataSerializers.f_135028_);

    private float damage;
    @Nullable private MobEffectInstance effect;
    /** Who opened it. */
    @Nullable private UUID ownerId;
    @Nullable private String spellId;
    /**
     * Server ticks since spawn; it is saved, so the fuse resumes where it stopped after a reload.
     */
    private int age;
    /** How far the mark rises, in blocks. */
    private float lift;
    private boolean spent;  // set the moment it goes off — late cues can't double-fire

    public InkSigilEntity(EntityType<? extends InkSigilEntity> type,
                          Level level) {
        super(type, level);
        // Ignores block collisions.
        this.f_19794_ = true;
    }

    /** @param effect applied to whatever the sigil hurts, may be null */
    public static InkSigilEntity open(Level level, @Nullable Entity owner, Vec3 at, byte kind,
                                      float radius, int fuse, float damage,
                                      @Nullable MobEffectInstance effect) {
        InkSigilEntity s = new InkSigilEntity(ModEntities.INK_SIGIL.get(), level);
        s.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        s.f_19804_.m_135381_(DATA_KIND, kind);
        s.f_19804_.m_135381_(DATA_RADIUS, radius);
        s.f_19804_.m_135381_(DATA_FUSE, fuse);
        s.damage = damage;
        s.effect = effect;
        // Only the UUID is kept; with a null owner, ownedBy() is false for everyone.
        s.ownerId = owner == null ? null : owner.m_20148_();
        level.m_7967_(s);
        return s;
    }

    /** Ink colour, packed 0xRRGGBB. */
    public InkSigilEntity tint(int rgb) { this.f_19804_.m_135381_(DATA_TINT, rgb); return this; }
    public int tint() { return this.f_19804_.m_135370_(DATA_TINT); }

    /** A cone of ink along a direction; length is stored as the radius. */
    public static InkSigilEntity breath(Level level, @Nullable Entity owner, Vec3 at,
                                        Vec3 dir, float length, int ticks, float damage) {
        InkSigilEntity s = new InkSigilEntity(ModEntities.INK_SIGIL.get(), level);
        s.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The direction is stored as the entity's rotation; burn() reads it back.
        Vec3 d = dir.m_82541_();
        // 57.29577951308232 is 180/π. For dir (1,0,0), yaw = atan2(-1, 0) in degrees = -90 and
        // pitch = 0; straight up (0,1,0) gives pitch -90.
        s.m_146922_((float) (Math.atan2(-d.f_82479_, d.f_82481_) * 57.29577951308232));
        s.m_146926_((float) (-Math.asin(d.f_82480_) * 57.29577951308232));
        s.f_19804_.m_135381_(DATA_KIND, BREATH);
        // For BREATH the radius slot holds the cone length.
        s.f_19804_.m_135381_(DATA_RADIUS, length);
        s.f_19804_.m_135381_(DATA_FUSE, ticks);
        s.damage = damage;
        s.ownerId = owner == null ? null : owner.m_20148_();
        level.m_7967_(s);
        return s;
    }

    /** How high the mark rises, and how many ticks it stays after going off. */
    public InkSigilEntity lift(float blocks, int linger) {
        this.lift = blocks;
        // Linger goes through synced data so clients see it, while lift is a plain field that is
        // saved but not synced.
        this.f_19804_.m_135381_(DATA_LINGER, linger);
        return this;
    }
    public float lift() { return this.lift; }
    public int linger() { return this.f_19804_.m_135370_(DATA_LINGER); }

    public boolean ownedBy(Entity e) {
        return this.ownerId != null && this.ownerId.equals(e.m_20148_());
    }

    /** Sets the mark off early. */
    public void spring(ServerLevel server) {
        // Returns at once if the sigil has already gone off, so springing twice, or after the
        // fuse, does nothing.
        if (this.spent) return;
        // Setting the fuse to the current age makes the tick's age < fuse check fail from now on;
        // at age 5 with linger 10 it goes off now and is removed at age 15.
        this.f_19804_.m_135381_(DATA_FUSE, this.age); // the fuse ends now
        goOff(server);
    }

    public InkSigilEntity spell(String id) { this.spellId = id; return this; }

    @Override
    protected void m_8097_() {
        // Defaults: radius 2, fuse 20 ticks, kind WELL, tint 0, no linger.
        this.f_19804_.m_135372_(DATA_RADIUS, 2f);
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_KIND, WELL);
        this.f_19804_.m_135372_(DATA_TINT, 0);
        this.f_19804_.m_135372_(DATA_LINGER, 0);
    }

    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public int fuse() { return this.f_19804_.m_135370_(DATA_FUSE); }
    public byte kind() { return this.f_19804_.m_135370_(DATA_KIND); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All damage, timing and sounds run on the server; clients only get synced data and the
        // ERUPT event.
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel server)) return;
        this.age++;

        if (kind() == RAIN) {
            // Pulses land at ages 10, 20, 30 and so on, without the upward knock.
            if (this.age % RAIN_PULSE == 0) hurtInside(server, false);
            // The rain sound loops every RAIN_SOUND ticks.
            if (this.age % RAIN_SOUND == 1)
                server.m_6263_(null, this.m_20185_(), this.m_20186_() + 3, this.m_20189_(),
                        ModSounds.INK_RAIN.get(),
                        SoundSource.HOSTILE, 1f, 1f);
        }
        // Every fourth tick, for as long as the sigil exists.
        if (kind() == BREATH && this.age % BREATH_PULSE == 0) burn(server);
        if (this.age < fuse()) return;
        // With fuse 20 and linger 10 it goes off at age 20 and is removed at age 30; with linger 0
        // it is removed the same tick it goes off.
        if (!this.spent) goOff(server);
        // Stays for linger() ticks after going off.
        if (this.age >= fuse() + linger()) this.m_146870_();
    }

    private void goOff(ServerLevel server) {
        // Set before anything else so neither the tick nor spring() can set the sigil off a second
        // time.
        this.spent = true;
        // Only WELL (which also plays the eruption sound) and TIDE deal damage on going off; the
        // other kinds just send the event.
        if (kind() == WELL) erupt(server);
        if (kind() == TIDE) hurtInside(server, true);
        // Clients play the eruption.
        this.m_9236_().m_7605_(this, ERUPT);
    }

    private void erupt(ServerLevel server) {
        hurtInside(server, true);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.MANUS_INK_ERUPT.get(), SoundSource.HOSTILE,
                1f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
    }

    /** BREATH's pulse: every foe inside the reach and the cone is hurt and shoved;
     *  no effect is applied. */
    private void burn(ServerLevel server) {
        // Null when the owner is not loaded, in which case the owner-free built-in source is used.
        Entity owner = this.ownerId == null ? null : server.m_8791_(this.ownerId);
        // Rebuilds the unit direction from the pitch and yaw that breath() stored.
        Vec3 dir = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        double len = radius();
        double cos = Math.cos(Math.toRadians(BREATH_HALF_ANGLE));
        // The box, grown by len on every side, is only a coarse prefilter; the distance and angle
        // tests below decide.
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(len), e2 -> InkMagic.canHurt(owner, e2))) {
            // Measured from the sigil's position to the target's mid-height.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
            double d = to.m_82553_();
            // Adding the target's width lets a wide body whose centre is just past the reach still
            // count.
            if (d > len + e.m_20205_()) continue;
            // Near-zero distances are skipped to avoid dividing by almost zero. The dot product of
            // the unit vector with dir is the cosine of the angle between them: a target straight
            // ahead gives 1, one 45 degrees off gives about 0.707, which is below 0.819 and so
            // skipped.
            if (d < 1e-3 || to.m_82490_(1 / d).m_82526_(dir) < cos) continue;
            // The spell source when spell id, SPELL_DAMAGE and owner all exist; otherwise a player
            // or mob source from a living owner, or an owner-free source.
            boolean hurt = e.m_6469_(this.spellId != null && SPELL_DAMAGE != null && owner != null
                    ? SPELL_DAMAGE.apply(this.spellId, owner) : owner instanceof LivingEntity le
                    ? (le instanceof Player p ? this.m_269291_().m_269075_(p) : this.m_269291_().m_269333_(le))
                    : this.m_269291_().m_269425_(), this.damage);
            // The shove and the velocity flag apply only when the hit landed, pushing 0.25 along
            // the horizontal direction and 0.05 up.
            if (hurt) e.m_20256_(e.m_20184_().m_82520_(dir.f_82479_ * 0.25, 0.05, dir.f_82481_ * 0.25));
            if (hurt) e.f_19864_ = true;
        }
    }

    private void hurtInside(ServerLevel server, boolean boostUp) {
        Entity owner = this.ownerId == null ? null : server.m_8791_(this.ownerId);
        double r = radius();
        // The box reaches r horizontally and 2 blocks up and down; the horizontal circle test
        // below trims its corners.
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, 2, r),
                e -> InkMagic.canHurt(owner, e))) {
            double dx = e.m_20185_() - this.m_20185_();
            double dz = e.m_20189_() - this.m_20189_();
            // With r = 3, an entity at dx 2, dz 2.5 gives 10.25 > 9 and is skipped, though it lies
            // inside the box.
            if (dx * dx + dz * dz > r * r) continue;
            boolean hurt = e.m_6469_(this.spellId != null && SPELL_DAMAGE != null && owner != null
                    ? SPELL_DAMAGE.apply(this.spellId, owner) : owner instanceof LivingEntity le
                    ? (le instanceof Player p ? this.m_269291_().m_269075_(p) : this.m_269291_().m_269333_(le))
                    : this.m_269291_().m_269425_(), this.damage);
            if (hurt) {
                // True only when the sigil goes off (WELL and TIDE); rain pulses never knock
                // upward.
                if (boostUp) {
                    // knock upward
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.45, 0));
                    e.f_19864_ = true;
                }
                // A new instance is built for each target, so hits do not share one effect object.
                if (this.effect != null) e.m_147207_(new MobEffectInstance(this.effect), owner);
            }
        }
    }

    @Override
    public void m_7822_(byte id) {
        if (id == ERUPT) { ERUPT_HOOK.accept(this); return; }
        super.m_7822_(id);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * d is compared with 96 squared (9216), so the test passes within 96 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DATA_RADIUS, tag.m_128457_("Radius"));
        this.f_19804_.m_135381_(DATA_FUSE, tag.m_128451_("Fuse"));
        this.f_19804_.m_135381_(DATA_KIND, tag.m_128445_("Kind"));
        this.f_19804_.m_135381_(DATA_TINT, tag.m_128451_("Tint"));
        this.damage = tag.m_128457_("Damage");
        this.age = tag.m_128451_("Age");
        // Owner and Spell are optional and stay null when absent.
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
        if (tag.m_128441_("Spell")) this.spellId = tag.m_128461_("Spell");
        this.lift = tag.m_128457_("Lift");
        this.f_19804_.m_135381_(DATA_LINGER, tag.m_128451_("Linger"));
        // Restoring spent keeps a sigil saved after going off from going off again on load.
        this.spent = tag.m_128471_("Spent");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Radius", radius());
        tag.m_128405_("Fuse", fuse());
        tag.m_128344_("Kind", kind());
        tag.m_128405_("Tint", tint());
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("Age", this.age);
        if (this.ownerId != null) tag.m_128362_("Owner", this.ownerId);
        if (this.spellId != null) tag.m_128359_("Spell", this.spellId);
        tag.m_128350_("Lift", this.lift);
        tag.m_128405_("Linger", linger());
        tag.m_128379_("Spent", this.spent);
    }
}
