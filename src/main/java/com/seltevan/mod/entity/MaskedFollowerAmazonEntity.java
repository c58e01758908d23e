/*
 * Defines a hostile spellcasting mob that arrives with two to four thralls, periodically summons
 * silverfish at its target, exhales ink-sigil breath and casts spells chosen by weighted random
 * draw from target distance. Two AI goals drive combat: DragonBreathGoal and SpellcasterCombatGoal
 * share the mob's cooldown counters, which the tick override counts down on the server, and each
 * publishes its state through a synched value (breath phase, casting flag). When Iron's Spellbooks
 * is loaded, spells run through reflective handles resolved once into static fields shared by
 * every instance. When it is not loaded, or a cast throws, an instant particle bolt does the
 * damage instead; death drops read the same handles to build a spell scroll.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.item.ModItems;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Masked follower spellcaster. Spawns with 2..4 thralls, periodically summons silverfish,
 * breathes ink sigils, keeps its distance after ranged casts and faces away for mobility
 * spells when rushed. Iron's Spellbooks is an optional soft dependency: spells are
 * instantiated and cast through Iron's reflectively at runtime so the class loads even when
 * Iron's is absent. If the library or magic API can't be resolved, a fallback bolt is used instead.
 */
public class MaskedFollowerAmazonEntity extends Monster {

    /**
     * Starts at the full value (see summonCooldown), so a fresh mob waits the whole period before
     * its first silverfish summon.
     */
    private static final int SUMMON_COOLDOWN_TICKS = 36_000; // 30 minutes
    /** Chance of dropping a random spell scroll on death. */
    private static final float SCROLL_DROP_CHANCE = 0.05f;

    /**
     * Drives three decisions: the distance weights in weightFor, whether SpellcasterCombatGoal
     * kites after a cast (RANGED and CONTROL only), and whether it turns away (MOBILITY only).
     */
    private enum SpellKind { RANGED, CONTROL, SELF_BUFF, MOBILITY, CLOSE }

    /** Immutable catalog entry. {@code fqn} is the Iron's Spellbooks spell class, instantiated reflectively. */
    private static final class SpellDef {
        /**
         * Besides the class name, level is passed to the spell's cast and to scroll creation,
         * castTicks is the charge time copied into castTimer, and kind feeds weightFor.
         */
        final String fqn;
        final int level;
        final int castTicks;
        final SpellKind kind;
        SpellDef(String fqn, int level, int castTicks, SpellKind kind) {
            this.fqn = fqn; this.level = level; this.castTicks = castTicks; this.kind = kind;
        }
    }

    /** The Amazon's spell catalog. Order is stable; only mutable per-combatant state lives on the mob. */
    private static final SpellDef[] SPELLS = {
            new SpellDef("io.redspace.ironsspellbooks.spells.ender.MagicMissileSpell", 5, 20, SpellKind.RANGED),
            new SpellDef("io.redspace.ironsspellbooks.spells.evocation.GustSpell", 4, 15, SpellKind.CLOSE),
            new SpellDef("io.redspace.ironsspellbooks.spells.ender.EchoingStrikesSpell", 2, 12, SpellKind.SELF_BUFF),
            new SpellDef("io.redspace.ironsspellbooks.spells.blood.BloodStepSpell", 1, 6, SpellKind.MOBILITY),
            new SpellDef("io.redspace.ironsspellbooks.spells.ender.ShadowSlashSpell", 4, 16, SpellKind.CLOSE),
            new SpellDef("io.redspace.ironsspellbooks.spells.ender.ArcaneShackleSpell", 2, 10, SpellKind.CONTROL)
    };

    /**
     * Raised when a spell starts charging and cleared when it fires or the goal stops;
     * DragonBreathGoal refuses to start while it is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING =
            SynchedEntityData.m_135353_(MaskedFollowerAmazonEntity.class, EntityDataSerializers.f_135035_);

    // --- Iron's Spellbooks is optional: resolve the cast API lazily via reflection. ---
    private static boolean ironsSpellResolved = false;
    /**
     * Becomes true only after resolveIronsSpell has found the MOB cast source and built every
     * spell instance; while false, the arrays below must not be read.
     */
    private static boolean ironsSpellAvailable = false;
    private static Object[] spellInstances;   // parallel to SPELLS; cached AbstractSpell instances
    private static Object castSourceMob;      // CastSource.MOB
    private static Constructor<?> magicDataCtor;
    private static Method onCastMethod;       // AbstractSpell.onCast(Level, int, LivingEntity, CastSource, MagicData)
    private static Method createScrollContainerMethod; // ISpellContainer.createScrollContainer(AbstractSpell, int, ItemStack)
    private static Item scrollItem;           // irons_spellbooks:scroll

    /**
     * Decremented once per server tick in the tick override; when it reaches zero and the target
     * is alive and passes m_142582_, a silverfish wave fires and this resets to
     * SUMMON_COOLDOWN_TICKS.
     */
    private int summonCooldown = SUMMON_COOLDOWN_TICKS;
    /** Global spell lockout after ANY cast, on top of each spell's own animation lock. */
    private int spellCooldown = 40;

    // --- Dragon breath ---
    public static final int BREATH_COOLDOWN = 240;
    /**
     * A breath lasts BREATH_WINDUP + BREATH_LENGTH = 42 goal ticks, after which the cooldown
     * becomes 240 plus a random extra bounded by 80.
     */
    public static final int BREATH_WINDUP = 20;
    public static final int BREATH_LENGTH = 22;
    public static final float BREATH_REACH = 7f;
    /**
     * The first breath can come after 120 ticks, half the regular BREATH_COOLDOWN.
     */
    private int breathCooldown = 120;
    /**
     * Holds 0, 1 or 2 as listed at breathPhase; DragonBreathGoal is the only writer.
     */
    private static final EntityDataAccessor<Integer> DATA_BREATH =
            SynchedEntityData.m_135353_(MaskedFollowerAmazonEntity.class, EntityDataSerializers.f_135028_);
    /** Index of the spell most recently cast, to avoid repeating it back-to-back. */
    private int lastSpellIndex = -1;

    public MaskedFollowerAmazonEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Every instance starts with THE_DRAGON_HEAD in its head slot, and the next line passes
        // 0.0f for that same slot.
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.THE_DRAGON_HEAD.get()));
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag tag) {
        // The parent result is returned unchanged; thrall spawning is a side effect that runs
        // after it.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, tag);
        // Every spawn except a summoned one brings 2..4 thralls.
        if (!this.m_9236_().m_5776_() && reason != MobSpawnType.MOB_SUMMONED
                && this.m_9236_() instanceof ServerLevel srv) {
            // Thralls get MOB_SUMMONED, and that spawn reason is excluded by the check above, so
            // an amazon created that way brings no thralls of its own.
            int thralls = 2 + this.f_19796_.m_188503_(3);
            for (int i = 0; i < thralls; i++) {
                MaskedFollowerThrallEntity t = ModEntities.MASKED_FOLLOWER_THRALL.get().m_20615_(srv);
                if (t != null) {
                    // Each thrall gets its own random x and z offset, scaled by 4.0 around the
                    // amazon, the amazon's y, and a random yaw.
                    double ox = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 4.0;
                    double oz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 4.0;
                    t.m_7678_(ox, this.m_20186_(), oz, this.f_19796_.m_188501_() * 360f, 0f);
                    // The thrall's own spawn setup runs before m_7967_ adds it to the level, using
                    // the difficulty at the thrall's position.
                    t.m_6518_(srv, srv.m_6436_(t.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
                    srv.m_7967_(t);
                }
            }
        }
        return result;
    }

    /** Delegates to the shared storm spawn rules. */
    public static boolean checkAmazonSpawnRules(EntityType<MaskedFollowerAmazonEntity> type,
                                                ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The type parameter is unused; the decision rests entirely on StormSpawns.checkSpawn.
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }

    /**
     * Starts from the parent Monster builder and overrides four attribute values; the registration
     * code picks these up through this static method.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synched values must be registered here with their defaults, false and 0, before
        // isCasting, breathPhase or the goals can read or set them.
        this.f_19804_.m_135372_(DATA_CASTING, false);
        this.f_19804_.m_135372_(DATA_BREATH, 0);
    }

    public boolean isCasting() {
        return this.f_19804_.m_135370_(DATA_CASTING);
    }

    /** Breath state: 0 idle, 1 winding up, 2 exhaling. */
    public int breathPhase() {
        return this.f_19804_.m_135370_(DATA_BREATH);
    }

    private void setCasting(boolean casting) {
        this.f_19804_.m_135381_(DATA_CASTING, casting);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Breath at priority 1 sits above spellcasting and melee, and both breath and spellcasting
        // claim MOVE and LOOK; the casting flag check in DragonBreathGoal keeps a breath from
        // starting mid-charge.
        this.f_21345_.m_25352_(1, new DragonBreathGoal(this));
        this.f_21345_.m_25352_(2, new SpellcasterCombatGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Adds further target-selector goals at priority 3 through the shared ManusTargets helper.
        com.seltevan.mod.entity.ManusTargets.huntNpcs(this, this.f_21346_, 3);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // Cooldowns tick only on the server side, past the early return, and only while above
        // zero, so they never go negative.
        if (spellCooldown > 0) spellCooldown--;
        if (breathCooldown > 0) breathCooldown--;
        if (summonCooldown > 0) {
            summonCooldown--;
        }

        LivingEntity target = this.m_5448_();
        // Summoning needs a live target that also passes m_142582_; if no target qualifies, the
        // cooldown stays at zero and the wave fires on the first tick one does.
        if (target != null && target.m_6084_() && summonCooldown <= 0 && this.m_142582_(target)) {
            summonSilverfish(target);
            summonCooldown = SUMMON_COOLDOWN_TICKS;
        }
    }

    private void summonSilverfish(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // Two plus a draw bounded by 2, and each silverfish is offset by a random amount scaled by
        // 2.0, half the thrall spread.
        int count = 2 + this.f_19796_.m_188503_(2);
        for (int i = 0; i < count; i++) {
            Silverfish silverfish = EntityType.f_20523_.m_20615_(server);
            if (silverfish == null) {
                continue;
            }
            double ox = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;
            double oz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0;
            silverfish.m_7678_(ox, this.m_20186_(), oz, this.f_19796_.m_188501_() * 360f, 0f);
            // Silverfish are set up as MOB_SUMMONED, given the amazon's target directly, and then
            // added to the level; a null from the type's creation call skips that silverfish
            // without replacing it.
            silverfish.m_6518_(server, server.m_6436_(silverfish.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            silverfish.m_6710_(target);
            server.m_7967_(silverfish);
            server.m_8767_(ParticleTypes.f_235898_, ox, this.m_20186_() + 0.5, oz,
                    6, 0.2, 0.3, 0.2, 0.02);
        }
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_215740_,
                SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /**
     * Weighted random selection by target distance: far targets favor ranged and control spells,
     * close targets favor close-range spells, and the last cast spell is softly penalized.
     */
    private int pickSpellForRange(double dist) {
        // Example at distance 12, with weights in SPELLS order [4,0,1,3,0,3] and total 11. If
        // index 0 was cast last, its weight drops to 2, giving a total of 9. A draw of r = 5 then
        // runs 5-2=3, 3-0=3, 3-1=2, 2-3=-1, so BloodStep (index 3) is chosen.
        int n = SPELLS.length;
        int[] weights = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            int w = weightFor(SPELLS[i].kind, dist);
            // The penalty subtracts 2 and is clamped at zero, so a spell with weight 1 or 2 cannot
            // repeat immediately, while a weight of 3 or 4 still can.
            if (i == lastSpellIndex) w = Math.max(0, w - 2); // soft anti-repeat
            weights[i] = w;
            total += w;
        }
        int chosen;
        if (total > 0) {
            int r = this.f_19796_.m_188503_(total);
            // Default for the roulette walk; it is overwritten as soon as the running subtraction
            // goes negative.
            chosen = n - 1;
            for (int i = 0; i < n; i++) {
                r -= weights[i];
                if (r < 0) { chosen = i; break; }
            }
        } else {
            // Reached only if every weight is zero; it then picks uniformly among all spells.
            chosen = this.f_19796_.m_188503_(n);
        }
        // Recorded even for the uniform fallback, so the next call penalizes whatever was chosen
        // here.
        lastSpellIndex = chosen;
        return chosen;
    }

    private static int weightFor(SpellKind kind, double dist) {
        // The boundaries are strict, so a distance of exactly 5.0 or 9.0 counts as mid.
        boolean far = dist > 9.0;
        boolean close = dist < 5.0;
        boolean mid = !far && !close;
        // Totals per band in SPELLS order: far 4+0+1+3+0+3=11, mid 3+1+2+1+1+3=11, close
        // 1+3+2+2+3+1=12. CLOSE spells are never picked from the far band unless all weights are
        // zero.
        if (kind == SpellKind.RANGED) return far ? 4 : mid ? 3 : 1;
        if (kind == SpellKind.CONTROL) return far ? 3 : mid ? 3 : 1;
        if (kind == SpellKind.SELF_BUFF) return far ? 1 : mid ? 2 : 2;
        if (kind == SpellKind.MOBILITY) return far ? 3 : mid ? 1 : 2;
        if (kind == SpellKind.CLOSE) return far ? 0 : mid ? 1 : 3;
        return 1;
    }

    /**
     * Casts the selected spell at the target through Iron's Spellbooks.
     * If Iron's is absent/unavailable, falls back to a direct bolt with a particle trail.
     * {@code faceAway} orients the mob opposite the target (for self-targeting mobility spells).
     */
    private void castSpellIndex(LivingEntity target, int idx, boolean faceAway) {
        // On a non-server level nothing happens at all, not even the arm swing or turning.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        this.m_6674_(InteractionHand.MAIN_HAND);
        if (faceAway) {
            faceAwayInstant(target);
        } else {
            faceTargetInstant(target);
        }

        // The isLoaded check short-circuits, so no reflection is attempted when the mod is absent.
        // Facing is set before this line, so both the reflective cast and the bolt run with the
        // new orientation.
        boolean cast = ModList.get().isLoaded("irons_spellbooks") && castViaIrons(server, target, idx);
        if (!cast) {
            castFallbackBolt(server, target);
        }
    }

    /** Casts the Iron's Spellbooks spell via reflection. Returns false on any API mismatch or if unavailable. */
    private boolean castViaIrons(ServerLevel server, LivingEntity target, int idx) {
        // Resolution happens at most once per class load; every later call only reads the cached
        // static handles.
        resolveIronsSpell();
        if (!ironsSpellAvailable || idx < 0 || idx >= spellInstances.length) {
            return false;
        }
        try {
            // A fresh MagicData is built for every cast by calling its boolean constructor with
            // false.
            Object magicData = magicDataCtor.newInstance(false);
            // The mob itself is passed as the caster, with the catalog level for this index and
            // the MOB cast source.
            onCastMethod.invoke(spellInstances[idx], server, SPELLS[idx].level, this, castSourceMob, magicData);
            return true;
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn("[SelteVan] Spell cast failed, using fallback: {}", t.toString());
            return false;
        }
    }

    private static void resolveIronsSpell() {
        if (ironsSpellResolved) {
            return;
        }
        // Set before the attempt, so a failed lookup is never retried and later calls return at
        // once with ironsSpellAvailable still false.
        ironsSpellResolved = true;
        try {
            Class<?> castSourceCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            Class<?> spellContainerCls = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            // If no constant named MOB exists, castSourceMob stays null and the availability check
            // at the end comes out false.
            for (Object c : castSourceCls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("MOB")) {
                    castSourceMob = c;
                    break;
                }
            }
            // All handles live in one try block: a missing class, constructor or method anywhere
            // aborts the rest, leaving whatever was already assigned but marking the feature
            // unavailable.
            magicDataCtor = magicDataCls.getConstructor(boolean.class);
            onCastMethod = abstractSpellCls.getMethod("onCast", Level.class, int.class, LivingEntity.class, castSourceCls, magicDataCls);
            createScrollContainerMethod = spellContainerCls.getMethod(
                    "createScrollContainer", abstractSpellCls, int.class, ItemStack.class);
            spellInstances = new Object[SPELLS.length];
            for (int i = 0; i < SPELLS.length; i++) {
                // Each spell class needs a public no-argument constructor; one missing spell
                // disables every spell, not just that one.
                spellInstances[i] = Class.forName(SPELLS[i].fqn).getConstructor().newInstance();
            }
            // This can yield null without throwing, which createRandomSpellScroll checks
            // separately; casting does not depend on it.
            scrollItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("irons_spellbooks", "scroll"));
            ironsSpellAvailable = castSourceMob != null && spellInstances.length > 0;
        } catch (Throwable t) {
            ironsSpellAvailable = false;
            SelteVanMod.LOGGER.info("[SelteVan] Iron's Spellbooks spells unavailable, using fallback bolt: {}", t.toString());
        }
    }

    /**
     * Builds a random spell scroll (random spell at its level) for the rare death drop, or
     * {@link ItemStack#f_41583_} if Iron's Spellbooks or its scroll item is unavailable.
     */
    private ItemStack createRandomSpellScroll() {
        // May be the first resolution if the mob dies before ever casting.
        resolveIronsSpell();
        if (!ironsSpellAvailable || scrollItem == null || createScrollContainerMethod == null) {
            return ItemStack.f_41583_;
        }
        try {
            // Scroll spells are chosen uniformly, with no distance weighting, and are written at
            // the catalog level.
            int idx = this.f_19796_.m_188503_(spellInstances.length);
            ItemStack scroll = new ItemStack(scrollItem);
            // Invoked with a null receiver as a static method, and it fills in the given stack; a
            // failure returns the empty-stack value instead of throwing.
            createScrollContainerMethod.invoke(null, spellInstances[idx], SPELLS[idx].level, scroll);
            return scroll;
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn("[SelteVan] Failed to build spell scroll drop: {}", t.toString());
            return ItemStack.f_41583_;
        }
    }

    /** Instantly orients the mob's body and look to face the target. */
    private void faceTargetInstant(LivingEntity target) {
        // Uses eye-height values for dy and a horizontal length for pitch, so a target above the
        // mob gives a negative pitch after the sign flip.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20188_() - this.m_20188_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // The m_14136_ result is scaled by 180/π to degrees, and the -90 shift aligns it with the
        // mob's yaw convention.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) (-(Mth.m_14136_(dy, horiz) * (180.0 / Math.PI)));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
        // Snap body and head together so the cast leaves facing the target right away.
        this.f_20883_ = yaw;
        // The same yaw is written to both the current and previous fields so no turn is
        // interpolated between frames.
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
        // Also points the look control at the target, which faceAwayInstant does not do.
        this.m_21563_().m_24960_(target, 30f, 30f);
    }

    /** Instantly orients the mob's body and look to face directly away from the target. */
    private void faceAwayInstant(LivingEntity target) {
        // The deltas are reversed relative to faceTargetInstant, so the same formula yields the
        // opposite heading.
        double dx = this.m_20185_() - target.m_20185_();
        double dz = this.m_20189_() - target.m_20189_();
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        // Pitch is zeroed rather than computed, so the mob looks level while facing away.
        this.m_146926_(0f);
        this.f_19860_ = 0f;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
    }

    /** Particle telegraph shown while a spell is being charged. */
    private void spawnCastTelegraph() {
        // Spawns two particles per call; the combat goal calls it every charging tick.
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                    2, 0.25, 0.25, 0.25, 0.0);
        }
    }

    /** Fallback when Iron's cannot cast: instant damage to the target with a visible particle trail. */
    private void castFallbackBolt(ServerLevel server, LivingEntity target) {
        // The trail starts at the mob's eye height and ends at the target's eye position from
        // m_146892_.
        Vec3 start = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 end = target.m_146892_();
        Vec3 delta = end.m_82546_(start);
        double dist = delta.m_82553_();
        // Steps are 0.5 blocks, so a distance of 3.2 places particles at 0, 0.5, … 3.0, which is
        // seven particles.
        Vec3 stepVec = delta.m_82541_().m_82490_(0.5);
        Vec3 p = start;
        for (double d = 0; d < dist; d += 0.5) {
            server.m_8767_(ParticleTypes.f_123771_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            p = p.m_82549_(stepVec);
        }
        // Damage is a flat 6 with the mob as both sources, applied instantly with no travel time
        // or miss chance.
        target.m_6469_(this.m_269291_().m_269104_(this, this), 6f);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11862_,
                SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the three cooldowns persist; lastSpellIndex, the breath phase and the goals' timers
        // start fresh after a reload.
        tag.m_128405_("BreathCooldown", breathCooldown);
        tag.m_128405_("SummonCooldown", summonCooldown);
        tag.m_128405_("SpellCooldown", spellCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Values are restored after the parent read, overwriting the field initializers.
        super.m_7378_(tag);
        breathCooldown = tag.m_128451_("BreathCooldown");
        summonCooldown = tag.m_128451_("SummonCooldown");
        spellCooldown = tag.m_128451_("SpellCooldown");
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // The 5% roll comes before the mod check, and the whole branch runs only on a server
        // level.
        if (this.m_9236_() instanceof ServerLevel && this.f_19796_.m_188501_() < SCROLL_DROP_CHANCE) {
            if (!ModList.get().isLoaded("irons_spellbooks")) return; // only when Iron's Spellbooks is loaded
            ItemStack scroll = createRandomSpellScroll();
            // A failed or unavailable scroll comes back as the empty-stack value, which the
            // m_41619_ check stops from being dropped.
            if (!scroll.m_41619_()) this.m_19983_(scroll);
        }
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/masked_follower_amazon");
    }
    /**
     * Dragon breath: a wind-up while tracking the target, then an {@link InkSigilEntity} breath
     * released toward the last aimed eye position.
     */
    static class DragonBreathGoal extends Goal {
        /**
         * Besides its own tick counter and aim point, the goal reads and writes the mob's
         * breathCooldown and DATA_BREATH directly.
         */
        private final MaskedFollowerAmazonEntity mob;
        private int tick;
        /**
         * Holds the last tracked eye position; if the target is lost during wind-up, the breath
         * goes toward this previous point.
         */
        private Vec3 aim = Vec3.f_82478_;

        DragonBreathGoal(MaskedFollowerAmazonEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override public boolean m_8036_() {
            LivingEntity t = mob.m_5448_();
            if (t == null || !t.m_6084_() || mob.breathCooldown > 0 || mob.isCasting()) return false;
            // The m_20280_ value must lie between 4.0 and 49.0 inclusive, and the target must also
            // pass m_142582_.
            double d = mob.m_20280_(t);
            return d >= 4.0 && d <= 49.0 && mob.m_142582_(t);
        }
        /**
         * tick reaches 42 on the final update, after which this returns false and stop resets
         * phase and cooldown.
         */
        @Override public boolean m_8045_() { return tick < BREATH_WINDUP + BREATH_LENGTH && mob.m_6084_(); }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8056_() {
            tick = 0;
            // Phase 1 marks the wind-up.
            mob.f_19804_.m_135381_(DATA_BREATH, 1);
            mob.m_5496_(ModSounds.MANUS_INK_CHARGE.get(), 1.0f, 0.55f);
        }
        @Override public void m_8037_() {
            tick++;
            // Navigation is stopped every tick, so the mob stands still for the full 42 ticks.
            mob.m_21573_().m_26573_();
            LivingEntity t = mob.m_5448_();
            // Tracking stops after tick 16, so the breath released at tick 20 aims where the
            // target was four ticks earlier.
            if (t != null && tick <= BREATH_WINDUP - 4) {
                mob.faceTargetInstant(t);
                aim = t.m_146892_();
            }
            // Fires exactly once, on tick 20, switching the phase to 2 for the remaining 22 ticks.
            if (tick == BREATH_WINDUP) {
                mob.f_19804_.m_135381_(DATA_BREATH, 2);
                final double R = 0.4;
                Vec3 mouth = mob.m_146892_();
                Vec3 dir = aim.m_82546_(mouth);
                // If the aim point nearly coincides with the mouth, the direction falls back to
                // m_20154_ to avoid normalizing a near-zero vector.
                if (dir.m_82556_() < 1.0E-4) dir = mob.m_20154_();
                // The origin is pushed 0.4 along the aim so the breath starts just in front of the
                // mouth; reach, duration and the 3.0f value go to InkSigilEntity.breath.
                InkSigilEntity.breath(mob.m_9236_(), mob, mouth.m_82549_(dir.m_82541_().m_82490_(R)), dir,
                        BREATH_REACH, BREATH_LENGTH, 3.0f);
                mob.m_5496_(ModSounds.DRAGON_BREATH.get(), 1.4f, 1.0f);
            }
        }
        @Override public void m_8041_() {
            mob.f_19804_.m_135381_(DATA_BREATH, 0);
            // Runs however the goal ends, so even an interrupted wind-up costs a full cooldown of
            // 240 to 319 ticks.
            mob.breathCooldown = BREATH_COOLDOWN + mob.m_217043_().m_188503_(80);
        }
    }

    /**
     * Full spell spectrum, resolved by target distance. Each spell is selected by
     * {@link #pickSpellForRange} (weighted random) and cast via {@link #castSpellIndex}.
     * After ranged or control casts the mob briefly backs away and strafes.
     * All Iron's Spellbooks calls stay reflective so the class loads without the mod.
     */
    static class SpellcasterCombatGoal extends Goal {
        /**
         * Compared against m_20280_, so the target must be within 400 of that measure to start
         * casting.
         */
        private static final double ENGAGE_SQ = 20.0 * 20.0;
        private final MaskedFollowerAmazonEntity mob;
        /**
         * -1 means no spell is charging; the goal then only continues while kiteTicks remains.
         */
        private int castingIndex = -1;
        private int castTimer;
        private boolean faceAway;
        /**
         * Set only after RANGED or CONTROL casts; while positive, the goal moves instead of
         * casting.
         */
        private int kiteTicks;

        SpellcasterCombatGoal(MaskedFollowerAmazonEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            if (target == null || !target.m_6084_() || mob.spellCooldown > 0) return false;
            // The global spellCooldown checked above must reach zero first, so casts are spaced by
            // at least 25 ticks after each one fires.
            if (mob.m_20280_(target) > ENGAGE_SQ) return false;
            return mob.m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_() && (castingIndex >= 0 || kiteTicks > 0);
        }

        @Override
        public void m_8056_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) {
                castingIndex = -1;
                return;
            }
            // This distance, not the one used by canUse, drives both the spell weights and the
            // face-away decision.
            double dist = mob.m_20270_(target);
            int idx = mob.pickSpellForRange(dist);
            castingIndex = idx;
            // castTicks sets the charge length, for example 20 ticks for MagicMissile; the 12-tick
            // default covers an out-of-range index.
            castTimer = (idx >= 0 && idx < SPELLS.length) ? SPELLS[idx].castTicks : 12;
            // Only BloodStep is MOBILITY, and it turns away only when the target is closer than
            // 5.0; from farther off it is cast facing the target.
            faceAway = idx >= 0 && SPELLS[idx].kind == SpellKind.MOBILITY && dist < 5.0;
            mob.setCasting(true);
            if (mob.m_9236_() instanceof ServerLevel srv) {
                srv.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11867_,
                        SoundSource.HOSTILE, 0.8f, 1.0f);
            }
        }

        /**
         * Each tick does one of two things: while a spell is charging it charges, otherwise it
         * kites.
         */
        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) {
                return;
            }
            if (castingIndex >= 0) {
                // Charging stops movement and re-aims every tick, so the mob tracks a moving
                // target until release.
                mob.m_21573_().m_26573_();
                if (faceAway) {
                    mob.faceAwayInstant(target);
                } else {
                    mob.faceTargetInstant(target);
                }
                mob.spawnCastTelegraph();
                // castTimer is decremented before the test, so a 20-tick spell fires on the 20th
                // update.
                if (--castTimer <= 0) {
                    int idx = castingIndex;
                    // Cleared before casting, so a throw from the cast cannot leave the goal stuck
                    // in the charging state.
                    castingIndex = -1;
                    mob.setCasting(false);
                    mob.castSpellIndex(target, idx, faceAway);
                    if (idx >= 0 && idx < SPELLS.length
                            && (SPELLS[idx].kind == SpellKind.RANGED || SPELLS[idx].kind == SpellKind.CONTROL)) {
                        kiteTicks = 15 + mob.m_217043_().m_188503_(25);
                    }
                    // A fresh 25 to 74 tick lockout follows every cast, whether it went through
                    // Iron's or the fallback.
                    mob.spellCooldown = 25 + mob.m_217043_().m_188503_(50);
                }
            } else if (kiteTicks > 0) {
                kiteTicks--;
                mob.m_21563_().m_24960_(target, 30f, 30f);
                Vec3 away = mob.m_20182_().m_82546_(target.m_20182_());
                // If both positions coincide, +x is used as the retreat direction.
                if (away.m_82556_() < 1.0e-4) away = new Vec3(1, 0, 0);
                away = away.m_82541_();
                // The strafe is perpendicular to the retreat, scaled by a random factor in about
                // -1 to 1. For a target due east, away is (-1,0,0), so strafe lies along z.
                Vec3 strafe = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_((mob.m_217043_().m_188500_() - 0.5) * 2.0);
                // The destination is 5 blocks back plus up to 3 sideways, recomputed every tick so
                // the path wobbles; it is walked at speed 1.15.
                Vec3 dest = mob.m_20182_().m_82549_(away.m_82490_(5.0)).m_82549_(strafe.m_82490_(3.0));
                mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.15);
            }
        }

        @Override
        public void m_8041_() {
            // Stop clears charging and kiting state and the synched flag, so an interrupted charge
            // never fires later.
            castingIndex = -1;
            kiteTicks = 0;
            mob.setCasting(false);
            mob.m_21573_().m_26573_();
        }
    }
}
