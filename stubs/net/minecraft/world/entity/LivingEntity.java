// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.material.FluidState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float absorption;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20900_;
    public float f_20902_;
    public int f_20916_;
    public int f_20919_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.supplier(type));
        this.health = m_21233_();
    }

    // ---- attributes and health ----
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.ensure(attribute); }
    public AttributeMap m_21204_() { return attributes; }
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public double m_21172_(Attribute attribute) { return m_21051_(attribute).m_22115_(); }

    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float health) { this.health = Math.max(0f, Math.min(m_21233_(), health)); }
    public boolean m_21224_() { return health <= 0f; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { this.absorption = Math.max(0f, amount); }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !m_21224_(); }

    /** As the game's: a living entity can be picked (and hit by projectiles) until it is removed. */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        if (event.getAmount() > 0f && health > 0f) m_21153_(health + event.getAmount());
    }

    // ---- damage and death ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, this stub applies no armor, enchantment or effect reduction and keeps
        // no invulnerability window after a hit, so back-to-back hits each land in full.
        if (m_6673_(source) || m_21224_() || dead) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0f) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0f) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        f_20916_ = 10;
        float left = damage.getAmount();
        float absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        m_21153_(health - (left - absorbed));
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * Unlike the game, this stub removes the entity at once as KILLED, and m_6153_ does nothing;
     * in the game a dying entity stays for its death animation and is removed only afterwards.
     */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (m_21224_()) health = 0.5f;
            return;
        }
        dead = true;
        dropAllDeathLoot(source);
        m_142687_(RemovalReason.KILLED);
    }

    /**
     * As vanilla's dropAllDeathLoot with Forge's drop capture: the loot table (server side), m_7472_'s and
     * m_5907_'s (dropEquipment) drops are gathered, LivingDropsEvent may change or cancel them, the rest go into the
     * level. Recently hit: by a player within the last 100 ticks.
     */
    private void dropAllDeathLoot(DamageSource source) {
        boolean recentlyHit = lastHurtByMob instanceof net.minecraft.world.entity.player.Player && f_19797_ - lastHurtByMobTimestamp < 100;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new ArrayList<>();
        capturedDrops = drops;
        try {
            if (m_9236_() instanceof net.minecraft.server.level.ServerLevel level && level.m_7654_() != null && m_7582_() != null) {
                // the stand-in's parameter sets only check ORIGIN, which the chest set requires too
                net.minecraft.world.level.storage.loot.LootParams params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, this)
                        .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, m_20182_())
                        .m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81416_);
                level.m_7654_().m_278653_().m_278676_(m_7582_()).m_287195_(params).forEach(this::m_19983_);
            }
            m_7472_(source, 0, recentlyHit);
            m_5907_();
        } finally {
            capturedDrops = null;
        }
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, 0, recentlyHit)))
            for (net.minecraft.world.entity.item.ItemEntity e : drops) m_9236_().m_7967_(e);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    /** As the game's: "Health" and the "Attributes" (base values) are saved; loading sets the attributes first. */
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Only these two are written in this stub; the game also saves absorption, active effects
        // and more, so effects do not survive a save here.
        super.m_7380_(tag);
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.save());
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Attributes") && m_9236_() != null && !m_9236_().m_5776_())
            attributes.load(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
    }

    protected void m_5907_() {}
    protected void m_6153_() {}

    public LivingEntity m_21188_() { return lastHurtByMob; }

    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }

    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity l) {
            lastHurtMob = l;
            lastHurtMobTimestamp = f_19797_;
        }
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /**
     * Unlike the game, knockback resistance does not scale the strength here and no
     * LivingKnockBackEvent is posted.
     */
    public void m_147240_(double strength, double x, double z) {
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 d = m_20184_();
        m_20334_(d.f_82479_ / 2 - x / len * strength, m_20096_() ? Math.min(0.4, d.f_82480_ / 2 + strength) : d.f_82480_,
                d.f_82481_ / 2 - z / len * strength);
    }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) return false;
        MobEffectInstance old = effects.get(instance.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old == null) {
            effects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        int oldAmplifier = old.m_19564_();
        if (!old.m_19558_(instance)) return false;
        old.m_19544_().m_6386_(this, attributes, oldAmplifier);
        old.m_19544_().m_6385_(this, attributes, old.m_19564_());
        return true;
    }

    public boolean m_7301_(MobEffectInstance instance) { return true; }
    public boolean m_5801_() { return true; }

    /** Adds or replaces the effect without the usual checks. */
    public void m_147215_(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = effects.put(instance.m_19544_(), instance);
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old != null) old.m_19544_().m_6386_(this, attributes, old.m_19564_());
        instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
    }

    public MobEffectInstance m_6234_(MobEffect effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed != null) effect.m_6386_(this, attributes, removed.m_19564_());
        return removed;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    /**
     * Unlike Forge, neither this nor m_21219_ posts the cancellable MobEffectEvent.Remove, so no
     * handler can keep an effect.
     */
    public boolean m_21195_(MobEffect effect) { return m_6234_(effect) != null; }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        for (MobEffect effect : new ArrayList<>(effects.keySet())) m_6234_(effect);
        return any;
    }

    // ---- equipment and hands ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean broadcast) {}
    public void m_21190_(InteractionHand hand) {}
    /**
     * Always the right arm in this stub; in the game a player or a mob can be left-handed.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    public Iterable<ItemStack> m_6168_() {
        return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST),
                m_6844_(EquipmentSlot.HEAD));
    }

    /** True when no block stands between the eyes of the two entities. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (from.m_82557_(to) > 128.0 * 128.0) return false;
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_82450_().m_82557_(from) >= from.m_82557_(to) - 1.0E-4;
    }

    // ---- rotation, movement ----
    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }
    /**
     * Both are fixed to false in this stub; in the game they follow the entity's state (elytra
     * gliding, standing in a climbable block).
     */
    public boolean m_21255_() { return false; }
    public boolean m_6147_() { return false; }

    public void m_7023_(Vec3 input) {}

    /** Moves straight to the spot (no search for ground); true when it moved. */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        // Never fails in this stub and the particles flag is ignored; the game can refuse a spot
        // that is blocked.
        m_6021_(x, y, z);
        return true;
    }
    /** As the game's aiStep: a living, server-side entity runs its AI (serverAiStep). */
    public void m_8107_() {
        // Unlike the game's aiStep, nothing else happens here: no movement, jumping or friction is
        // applied.
        if (!m_6107_() && !m_9236_().m_5776_()) m_6140_();
    }

    protected void m_6140_() {}
    protected boolean m_6107_() { return m_21224_(); }
    public boolean m_6040_() { return false; }
    public void m_183634_() {}

    // ---- sounds ----
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    /**
     * This and m_7975_ give null in this stub, where the game's living entities fall back to the
     * generic hurt and death sounds.
     */
    protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0f; }
    /**
     * A fixed 1.0 in this stub; the game randomizes the pitch around 1.0, and higher for babies.
     */
    public float m_6100_() { return 1.0f; }

    /** The type's loot table, namespace:entities/path. */
    protected ResourceLocation m_7582_() {
        ResourceLocation id = EntityType.m_20613_(m_6095_());
        return id == null ? null : new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        detectEquipmentUpdates();
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (e.m_19544_().m_6584_(e.m_19557_(), e.m_19564_())) e.m_19544_().m_6742_(this, e.m_19564_());
            if (!e.tickDown()) m_6234_(e.m_19544_());
        }
        if (m_21224_()) {
            f_20919_++;
            m_6153_();
        } else {
            m_8107_();
        }
    }

    /** As the real tick's equipment check: a slot whose stack changed takes the old stack's attribute modifiers
     *  (Forge's Item.getAttributeModifiers for that slot) off and puts the new stack's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot), before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(now, before)) continue;
            if (!before.m_41619_()) before.m_41720_().getAttributeModifiers(slot, before).forEach((a, m) -> {
                if (a != null) m_21051_(a).m_22130_(m);
            });
            if (!now.m_41619_()) now.m_41720_().getAttributeModifiers(slot, now).forEach((a, m) -> {
                if (a == null) return;
                m_21051_(a).m_22130_(m);
                m_21051_(a).m_22118_(m);
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    protected float getWaterSlowDown() { return 0.8F; }

    public boolean canStandOnFluid(FluidState state) { return false; }

    /** The death puff (particles are dropped). */
    public void makePoofParticles() {}
}
