package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterArtifact;
import com.seltevan.mod.critter.CritterArtifacts;
import com.seltevan.mod.critter.CritterEvolution;
import com.seltevan.mod.critter.CritterLevel;
import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.critter.CritterStats;
import com.seltevan.mod.critter.CritterTargeting;
import com.seltevan.mod.event.BestiaryData;
import com.seltevan.mod.event.IslandControlData;
import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.event.NewbabelBondEvents;
import com.seltevan.mod.item.CritterArtifactItem;
import com.seltevan.mod.item.CritterCatalystItem;
import com.seltevan.mod.item.KeeperArtifactItem;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.CritterMenu;
import com.seltevan.mod.stormmod.StormMod;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CarbunclewEntity extends PathfinderMob implements NeutralMob, GeoEntity {
    // --- Server & Client Data ---
    private static final EntityDataAccessor<Integer> REMAINING_ANGER_TIME = SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ATTACKING = SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_TIMER = SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Boolean> DATA_TAMED =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135035_);
    /** Stored as {@link CritterMode#ordinal()}. */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);
    // Synced attack for on-screen stats display only — combat uses the live ATTACK_DAMAGE attribute.
    private static final EntityDataAccessor<Float> DATA_ATK =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135029_);
    /** Critter level (1-10), synced for the screen-text. Combat uses the real attributes. */
    private static final EntityDataAccessor<Integer> DATA_LEVEL =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);
    /** Progress toward the next level, synced for the screen-text. */
    private static final EntityDataAccessor<Integer> DATA_XP =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);
    /** Ordinal of the socketted artifact (-1 = none). Synced so the owner sees status buffs. */
    private static final EntityDataAccessor<Integer> DATA_ARTIFACT =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Multiplier applied to the synced attack for display so it tracks live attribute modifiers.
     * Synced as a ratio (current attack ÷ base attack) because the client has no
     * attribute instance to read it from.
     */
    private static final EntityDataAccessor<Float> DATA_ATK_MULT =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135029_);
    /** EntityDataAccessor for the owner's UUID. Stored as an Optional. */
    private static final EntityDataAccessor<Optional<UUID> > DATA_OWNER =
            SynchedEntityData.m_135353_(CarbunclewEntity.class, EntityDataSerializers.f_135041_);

    /**
     * A new grudge lasts a random 20 to 39 ticks, and is drawn in m_6825_.
     */
    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.m_145020_(20, 39);
    @Nullable private UUID persistentAngerTarget;

    // Prevents chat spam for the warning; resets when storm ends.
    private boolean hasWarnedAboutStorm = false;

    /** Debounce for the order command — right-click fires twice (main + off hand) per tap. */
    private int lastCommandTick = -100;

    /** Where a {@link CritterMode#rooted()} critter stands. Server-side; not persisted. */
    @Nullable
    private BlockPos post;

    /** This critter's unevolved genetics — the base the level scaling always works from. */
    @Nullable
    private CritterStats.Rolled born;

    /** XP toward this level. */
    private int levelXp;

    public CarbunclewEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                // Flat baseline — the spawn-time stat roll varies it.
                .m_22268_(Attributes.f_22276_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    public static final TagKey<Block> SPAWNABLE_ON = BlockTags.create(
            new ResourceLocation("seltevan", "critter_spawnable_on"));

    public static boolean checkCarbunclewSpawnRules(EntityType<? extends CarbunclewEntity> entityType, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (!level.m_8055_(pos.m_7495_()).m_204336_(SPAWNABLE_ON)) return false;
        // Shade-dwelling species skip the light check.
        boolean shade = entityType == ModEntities.STEAMPUNK_OWL.get()
                || entityType == ModEntities.SKULL_PLANT.get();
        // A light level above 8 is required, unless the species is one of the shade-dwellers. The
        // block below must always be in the critter_spawnable_on tag.
        return shade || level.m_45524_(pos, 0) > 8;
    }

    // --- Tamed Logic ---

    public boolean isTamed() {
        return this.f_19804_.m_135370_(DATA_TAMED);
    }

    private void setTamed(boolean tamed) {
        this.f_19804_.m_135381_(DATA_TAMED, tamed);
    }

    private void setOwnerUUID(@Nullable UUID uuid) {
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(uuid));
    }

    /** Tame this critter to {@code player}: it joins their squad and starts following. */
    public void bondTo(Player player) {
        setTamed(true);
        setOwnerUUID(player.m_20148_());
        setMode(CritterMode.FOLLOW);
        // A tamed critter never carries grudges into the bond.
        m_6710_(null);
        m_6925_(null);
        m_7870_(0);
        CritterSquad.bond(this, player);
        if (player instanceof ServerPlayer sp) BestiaryData.bonded(sp, this);
    }

    /** Returns the tamed owner player, or null when untamed / offline. */
    @Nullable
    public Player getOwnerPlayer() {
        UUID owner = getOwnerUUID();
        if (owner == null) return null;
        return this.m_9236_().m_46003_(owner);
    }

    /** Owner test by uuid. */
    private boolean isOwner(Player player) {
        return getOwnerUUID() != null && getOwnerUUID().equals(player.m_20148_());
    }

    // --- Server-Side Engine Triggers ---
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // First spawn: this individual's genetics are rolled.
        this.reroll();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Roll a new unique individual (used on spawn and by the re-roll vitamin). */
    public void reroll() {
        // Replaces the whole genetic identity, then re-applies the current level on top of it.
        // This method is shared by spawn and by the vitamin.
        this.born = speciesRoll(CritterStats.roll(this.f_19796_));
        applyLevel();
        // Report the new roll to the owner's bestiary.
        if (isTamed() && getOwnerPlayer() instanceof ServerPlayer sp) BestiaryData.improved(sp, this);
    }

    /** 0-1 quality of this critter's base genetics; -1 before one is rolled. */
    public double rollQuality() {
        // Grades with the species bias removed, so critters of different species are compared on
        // the same 0-1 scale.
        return born == null ? -1 : CritterStats.quality(withoutSpecies(born));
    }

    /** Per-species potential multipliers. */
    private static final double[] NO_BIAS = {1, 1, 1, 1};
    /** Animation blend length in ticks, shared by every critter's controllers. */
    protected static final int ANIM_TRANSITION = 6;

    /**
     * Subclasses override this with four multipliers, in the order health, armour, attack, speed.
     * The array is shared and must not be modified.
     */
    protected double[] speciesBias() {
        return NO_BIAS;
    }

    private CritterStats.Rolled speciesRoll(CritterStats.Rolled roll) {
        double[] b = speciesBias();
        // Health and attack never drop below 1 after the bias, but armour may round to 0. Speed is
        // kept unrounded.
        return new CritterStats.Rolled(
                Math.max(1, Math.round(roll.health() * b[0])),
                Math.round(roll.armour() * b[1]),
                Math.max(1, Math.round(roll.attack() * b[2])),
                roll.speed() * b[3]);
    }

    /** Undo the species bias — quality grading must compare raw rolls across species. */
    public CritterStats.Rolled withoutSpecies(CritterStats.Rolled roll) {
        double[] b = speciesBias();
        // This divides by the same bias that speciesRoll multiplied by, so every speciesBias()
        // entry must be non-zero. Because of the rounding in speciesRoll, the result is only close
        // to the raw roll, not exactly equal to it.
        return new CritterStats.Rolled(roll.health() / b[0], roll.armour() / b[1],
                roll.attack() / b[2], roll.speed() / b[3]);
    }

    // --- Leveling ---

    public int critterLevel() {
        return f_19804_.m_135370_(DATA_LEVEL);
    }

    /** Progress toward the next level, for the screen-text. */
    public int levelXp() {
        return f_19804_.m_135370_(DATA_XP);
    }

    private void setLevelXp(int value) {
        this.levelXp = Math.max(0, value);
        f_19804_.m_135381_(DATA_XP, this.levelXp);
    }

    public int levelXpNeeded() {
        return CritterLevel.xpToNext(critterLevel());
    }

    /** Apply level scaling to the genetics. */
    public void applyLevel() {
        // applyLevel always scales from born, never from the current attributes. This keeps
        // repeated level-ups from compounding on already-levelled stats.
        if (born == null) born = CritterStats.of(this); // fallback when no roll exists yet
        // Captures the health fraction before the new maximum is applied. When max health is 0 it
        // treats the critter as full (1.0), so there is no division by zero.
        float ratio = this.m_21233_() > 0 ? this.m_21223_() / this.m_21233_() : 1F;
        CritterStats.Rolled leveled = CritterLevel.apply(born, critterLevel());
        CritterStats.apply(this, leveled);
        // Keep the same health fraction under the new max.
        this.m_21153_((float) Math.max(1, leveled.health() * Math.min(1F, ratio)));
        f_19804_.m_135381_(DATA_ATK, (float) leveled.attack());
    }

    /** Grant level XP from the feeding owner. True when at least one level was gained. */
    public boolean addLevelXp(int amount, @Nullable Player fed) {
        // Does nothing for zero or negative XP, at the level cap of 10, or on the client. Only the
        // server advances levels.
        if (amount <= 0 || critterLevel() >= 10 || m_9236_().m_5776_()) return false;
        // Critters grow faster on Newbabel.
        if (fed != null && IslandPresence.activeFor(fed, "newbabel"))
            amount = (int) Math.ceil(amount * 1.25);
        // The mentor keeper artifact boosts it further.
        if (KeeperArtifactItem.worn(fed, KeeperArtifactItem.Kind.MENTOR))
            amount = (int) Math.ceil(amount * 1.5);
        setLevelXp(levelXp + amount);
        boolean gained = false;
        // Leftover XP carries over, and one large grant can cross several levels. The required
        // amount is read from the current level before DATA_LEVEL is bumped.
        while (critterLevel() < 10 && levelXp >= CritterLevel.xpToNext(critterLevel())) {
            setLevelXp(levelXp - CritterLevel.xpToNext(critterLevel()));
            f_19804_.m_135381_(DATA_LEVEL, critterLevel() + 1);
            gained = true;
        }
        if (!gained) return false;
        // XP is dropped at the cap, so a maxed critter never shows partial progress.
        if (critterLevel() >= 10) setLevelXp(0);
        applyLevel();
        levelUpFx();
        if (fed instanceof ServerPlayer sp && isOwnedBy(sp)) BestiaryData.improved(sp, this);
        if (fed != null) {
            CritterStats.Rolled c = CritterStats.of(this);
            fed.m_213846_(Component.m_237113_(String.format(
                    "\u00A76[Critter] \u00A7r%s reached \u00A7flevel %d\u00A7r. \u00A7f%.0f\u00A77hp \u00A7f%.0f\u00A77df \u00A7f%.0f\u00A77atk",
                    CritterSquad.nameOf(this), critterLevel(), c.health(), c.armour(), c.attack())));
        }
        return true;
    }

    private void levelUpFx() {
        this.m_9236_().m_7605_(this, (byte) 9);
        this.m_5496_(SoundEvents.f_12275_, 0.7F, 1.6F);
        this.m_9236_().m_6269_(null, this, SoundEvents.f_11792_,
                SoundSource.NEUTRAL, 0.9F, 1.2F);
    }

    public boolean isStaying() {
        return mode() == CritterMode.SIT;
    }

    public CritterMode mode() {
        return CritterMode.of(this.f_19804_.m_135370_(DATA_MODE));
    }

    public void setMode(CritterMode mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode.ordinal());
        // Switching behaviour abandons any path the old goal was walking.
        this.m_21573_().m_26573_();
        // A rooted critter remembers where it was told to stand; others let it go.
        if (mode.rooted()) this.post = this.m_20183_();
        else this.post = null;
        // Sitting is an order to stand still NOW — no prolonged vendettas.
        if (mode == CritterMode.SIT) this.m_6710_(null);
    }

    /** Where a rooted critter stands ({@code null} when it may wander). */
    @Nullable
    public BlockPos post() {
        return post;
    }

    /** Set the mode without the side effects of {@link #setMode} (used on load). */
    private void setModeQuietly(CritterMode mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode.ordinal());
    }

    /** Attack for the on-screen stats display — base synced attack scaled by active modifiers. */
    public float attackForDisplay() {
        return f_19804_.m_135370_(DATA_ATK) * f_19804_.m_135370_(DATA_ATK_MULT);
    }

    /** Base (unbuffed) attack for display. */
    public float baseAttackForDisplay() {
        return f_19804_.m_135370_(DATA_ATK);
    }

    // --- Artifacts ---------------------------------------------------------

    /** Socketted artifact kind, {@code null} when empty. Synced so the owner sees its buffs. */
    @Nullable
    public CritterArtifact artifactKind() {
        return CritterArtifact.of(f_19804_.m_135370_(DATA_ARTIFACT));
    }

    /** The socketted artifact stack. Server-usable; empty when none. */
    public ItemStack artifact() {
        return artifactSlot.m_8020_(0);
    }

    /** The gear slot (1 stack) — menu-bound and dropped on death. */
    public SimpleContainer artifactContainer() {
        return artifactSlot;
    }

    private final SimpleContainer artifactSlot = createArtifactSlot();

    private SimpleContainer createArtifactSlot() {
        SimpleContainer c = new SimpleContainer(1);
        c.m_19164_(changed -> {
            // The listener only acts on the server. DATA_ARTIFACT is -1 when the slot holds
            // nothing CritterArtifacts recognises.
            if (m_9236_().m_5776_()) return;
            CritterArtifact kind = CritterArtifacts.kindOf(changed.m_8020_(0));
            f_19804_.m_135381_(DATA_ARTIFACT, kind == null ? -1 : kind.ordinal());
            // Re-apply the artifact effects once the critter is in the world.
            if (isAddedToWorld()) CritterArtifacts.reconcile(this);
        });
        return c;
    }

    /**
     * Broadcast the current/base attack ratio so the client's display tracks status buffs.
     */
    public void refreshAttackMultiplier() {
        double base = this.m_21172_(Attributes.f_22281_);
        // Displays current ÷ base attack. For example, 4.5 / 3.0 gives ×1.5. A base of 0 or less
        // falls back to 1 instead of dividing.
        float ratio = base <= 0 ? 1F : (float) (this.m_21133_(Attributes.f_22281_) / base);
        f_19804_.m_135381_(DATA_ATK_MULT, ratio);
    }

    @Nullable
    public UUID getOwnerUUID() {
        return f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    public boolean isOwnedBy(Player player) {
        return isTamed() && isOwner(player);
    }

    /**
     * Every target change goes through here, including the null resets used throughout this class.
     * The checks run in order: owner, shared targeting rules, then sanctuary zones.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Never chase its own tamer. Enforced here at the central target chokepoint rather than
        // by adding the owner to the monster scans (which would clear real threats near them).
        if (isTamed() && target != null && target.m_20148_().equals(getOwnerUUID())) {
            super.m_6710_(null);
            return;
        }
        // Shared targeting rules decide who may be attacked at all.
        if (!CritterTargeting.mayAttack(this, target)) {
            super.m_6710_(null);
            return;
        }
        // Zones marked NPC-passive are sanctuaries.
        if (target != null
                && IslandControlData.npcPassiveHere(this.m_9236_())) {
            super.m_6710_(null);
            return;
        }
        super.m_6710_(target);
    }

    @Override
    protected void m_8099_() {
        // Goal priority order matters. StayGoal (1) and FollowTamerGoal (2) both claim MOVE, so
        // they pre-empt melee (3) and strolling (5) whenever they can run.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new StayGoal(this));
        this.f_21345_.m_25352_(2, new FollowTamerGoal(this));
        this.f_21345_.m_25352_(3, new WindupMeleeGoal(this, 1.25, true,
                this::beginSwing, this::attackStrikeTicks, this::attackClipTicks));
        this.f_21345_.m_25352_(5, new ModeStrollGoal(this));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Only players the untamed critter is angered at.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, player -> !isTamed() && m_6120_() != null && m_6120_().equals(player.m_20148_())));
        // Hunting modes pick up monsters; in ATTACK this scan stays within 8 blocks.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, 8, true, false, mob -> isTamed() && mode().hunts() && getOwnerPlayer() != null && (mode() != CritterMode.ATTACK
        || m_20280_(mob) <= 64.0)));
        // ATTACK also scans for monsters out to 16 blocks.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                mob -> isTamed() && mode() == CritterMode.ATTACK && getOwnerPlayer() != null
                        && m_20280_(mob) <= 256.0));

    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(REMAINING_ANGER_TIME, 0);
        this.f_19804_.m_135372_(ATTACKING, false);
        this.f_19804_.m_135372_(ATTACK_TIMER, 0);
        this.f_19804_.m_135372_(DATA_TAMED, false);
        this.f_19804_.m_135372_(DATA_MODE, CritterMode.FOLLOW.ordinal());
        this.f_19804_.m_135372_(DATA_ATK, 3.0f);
        this.f_19804_.m_135372_(DATA_LEVEL, 1);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_XP, 0);
        this.f_19804_.m_135372_(DATA_ARTIFACT, -1);
        this.f_19804_.m_135372_(DATA_ATK_MULT, 1f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.m_21678_(tag);
        tag.m_128379_("Tamed", isTamed());
        tag.m_128379_("Staying", isStaying());
        tag.m_128359_("Mode", mode().id());
        tag.m_128405_("Level", critterLevel());
        tag.m_128405_("LevelXp", levelXp);
        if (!artifactSlot.m_8020_(0).m_41619_())
            tag.m_128365_("Artifact", artifactSlot.m_8020_(0).m_41739_(new CompoundTag()));
        if (born != null) {
            tag.m_128347_("BornHp", born.health());
            tag.m_128347_("BornDf", born.armour());
            tag.m_128347_("BornAtk", born.attack());
            tag.m_128347_("BornSpd", born.speed());
        }
        if (getOwnerUUID() != null) {
            tag.m_128362_("Owner", getOwnerUUID());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.m_147285_(this.m_9236_(), tag);
        setTamed(tag.m_128471_("Tamed"));
        // Older saves only wrote "Staying" — map it to the matching mode.
        if (tag.m_128441_("Mode")) setModeQuietly(CritterMode.byId(tag.m_128461_("Mode")));
        else setModeQuietly(tag.m_128471_("Staying") ? CritterMode.SIT : CritterMode.FOLLOW);
        // A rooted critter takes its post where it loads.
        this.post = mode().rooted() ? this.m_20183_() : null;
        if (tag.m_128403_("Owner")) setOwnerUUID(tag.m_128342_("Owner"));
        // A missing Level key means level 1, and stored values are passed through
        // CritterLevel.clamp.
        f_19804_.m_135381_(DATA_LEVEL, CritterLevel.clamp(tag.m_128441_("Level") ? tag.m_128451_("Level") : 1));
        setLevelXp(tag.m_128451_("LevelXp"));
        // Setting the slot fires the container listener, which re-syncs DATA_ARTIFACT. The
        // reconcile step is skipped here because the critter is not yet added to the world.
        artifactSlot.m_6836_(0, tag.m_128441_("Artifact")
                ? ItemStack.m_41712_(tag.m_128469_("Artifact")) : ItemStack.f_41583_);
        // The born rolls are the whole identity — they must survive every reload.
        if (tag.m_128441_("BornHp")) {
            born = new CritterStats.Rolled(tag.m_128459_("BornHp"), tag.m_128459_("BornDf"),
                    tag.m_128459_("BornAtk"), tag.m_128459_("BornSpd"));
        } else {
            // When there are no saved born rolls, the attributes already loaded become the
            // genetics. This means super.m_7378_ must run first.
            born = CritterStats.of(this); // pre-genetics save — adopt the saved stats
        }
        // DATA_ATK is rebuilt from the base attack attribute, because it is not itself saved.
        f_19804_.m_135381_(DATA_ATK, (float) this.m_21172_(Attributes.f_22281_));
    }

    @Override
    public void m_7822_(byte id) {
        if (id == 7) { // heart particles
            for (int i = 0; i < 7; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123750_, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(), this.m_20186_() + 0.5 + this.f_19796_.m_188500_() * this.m_20206_(), this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(), this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02);
            }
        } else if (id == 6) { // smoke particles (failed taming)
            for (int i = 0; i < 7; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(), this.m_20186_() + 0.5 + this.f_19796_.m_188500_() * this.m_20206_(), this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(), this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02, this.f_19796_.m_188583_() * 0.02);
            }
        } else if (id == 9) { // level-up sparkles
            for (int i = 0; i < 20; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123748_, this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(),
                        this.m_20186_() + this.f_19796_.m_188500_() * (this.m_20206_() + 0.8),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(),
                        0, 0.04, 0);
            }
        } else if (id == 8) { // re-roll swirl
            for (int i = 0; i < 24; i++) {
                double a = (i / 24.0) * Math.PI * 2;
                this.m_9236_().m_7106_(ParticleTypes.f_123809_, this.m_20185_() + Math.cos(a) * 0.8,
                        this.m_20186_() + 0.2 + this.f_19796_.m_188500_() * 0.8,
                        this.m_20189_() + Math.sin(a) * 0.8,
                        -Math.cos(a) * 0.1, 0.05, -Math.sin(a) * 0.1);
            }
        } else {
            super.m_7822_(id);
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        boolean holdingTag = held.m_41720_() instanceof CritterArtifactItem;

        // Sneak + right-click with an empty hand or an artifact opens the stats menu
        // (which carries the artifact gear slot).
        if (isOwnedBy(player) && player.m_6144_() && (held.m_41619_() || holdingTag)) {
            // Only the main-hand event opens the menu. The menu receives this entity's id through
            // the extra buffer so the client can find the same critter.
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            } else {
                if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
                    NetworkHooks.openScreen(sp,
                            new SimpleMenuProvider(
                                    (id, inv, p) -> new CritterMenu(id, inv, this),
                                    this.m_5446_()),
                            buf -> buf.m_130130_(this.m_19879_()));
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
        }
        // A catalyst tries to evolve the critter.
        if (held.m_41720_() instanceof CritterCatalystItem) {
            if (!this.m_9236_().m_5776_())
                CritterEvolution.tryEvolve(this, player, held);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        boolean dust = held.m_150930_(ModItems.CRITTERS_DUSTS.get());
        boolean can = held.m_150930_(ModItems.CRITTER_CAN.get());
        // --- Taming (wild critter) ---
        if (!isTamed() && (dust || can)) {
            if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;

            // The squad cap is checked before any item is consumed, so a full squad does not cost
            // the player food.
            if (CritterSquad.atCap(this, player)) {
                player.m_213846_(Component.m_237113_("§c[Critter] §rYou are already keeping "
                        + CritterSquad.capacity() + " critters."));
                this.m_9236_().m_7605_(this, (byte) 6);
                return InteractionResult.CONSUME;
            }

            // Items are only consumed when this player ability flag is off.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            double chance = can ? CritterSquad.tameChanceCan()
                    : CritterSquad.tameChanceDust();
            // The tamer keeper artifact doubles the chance.
            if (KeeperArtifactItem.worn(player,
                    KeeperArtifactItem.Kind.TAMER))
                chance = Math.min(1.0, chance * 2.0);
            this.m_5496_(can ? SoundEvents.f_11912_ : SoundEvents.f_144074_, 0.8F, 1.0F + (this.f_19796_.m_188501_() - 0.5F) * 0.2F);

            // Rolls with the level's random source, not the critter's own random source.
            if (this.m_9236_().f_46441_.m_188501_() < chance) {
                bondTo(player);
                this.m_9236_().m_7605_(this, (byte) 7);
                this.m_5496_(SoundEvents.f_11793_, 0.9F, 1.1F);
                this.m_9236_().m_6269_(null, this, SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.7F, 1.4F);
                player.m_213846_(Component.m_237113_(
                        "§a[Critter] §rThe critter has bonded with you! §7("
                        + CritterSquad.count(this, player)
                        + "/" + CritterSquad.capacity() + ")"));
            } else {
                this.m_9236_().m_7605_(this, (byte) 6);
                this.m_5496_(SoundEvents.f_11789_, 0.6F, 1.2F);
            }
        }
        else if (isOwnedBy(player) && (can || dust)) {
            // Feeding heals and grants level XP; at level 10 and full health there is nothing to gain.
            if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
            // Refuses, without consuming anything, when feeding could give neither healing nor XP.
            if (critterLevel() >= 10 && this.m_21223_() >= this.m_21233_()) {
                player.m_213846_(Component.m_237113_(
                        "§7[Critter] §r" + CritterSquad.nameOf(this) + " is at level 10 and unhurt."));
                return InteractionResult.CONSUME;
            }
            // A second helping from the Newbabel bond also keeps the item.
            if (!player.m_150110_().f_35937_
                    && !NewbabelBondEvents.secondHelping(player)) {
                held.m_41774_(1);
            }
            // Heal a share of max health, at least 4.
            if (this.m_21223_() < this.m_21233_())
                this.m_5634_(Math.max(4.0F, this.m_21233_() * (can ? 0.25F : 0.1F)));
            this.m_9236_().m_7605_(this, (byte) 7);
            this.m_5496_(SoundEvents.f_11912_, 0.9F, 1.0F);
            this.m_5496_(SoundEvents.f_11792_, 0.7F, 1.1F);
            // Cans give more XP than dust.
            addLevelXp(can ? 12 : 4, player);
        }
        else if (isOwnedBy(player) && held.m_150930_(ModItems.CRITTER_VITAMIN.get())) {
            // The vitamin re-rolls the critter's genetics.
            if (this.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            this.reroll();
            CritterStats.Rolled c = CritterStats.of(this);
            this.m_9236_().m_7605_(this, (byte) 8);
            this.m_5496_(SoundEvents.f_11772_, 0.9F, 1.2F);
            this.m_9236_().m_6269_(null, this, SoundEvents.f_12275_,
                    SoundSource.NEUTRAL, 0.4F, 1.8F);
            player.m_213846_(Component.m_237113_(String.format(
                    "§d[Critter] §rRe-rolled: §f%.0f§7hp §f%.0f§7df §f%.0f§7atk §f%.2f§7spd",
                    c.health(), c.armour(), c.attack(), c.speed())));
        }
        // --- Order toggle (empty hand) ---
        else if (isOwnedBy(player) && held.m_41619_()) {
            // An off-hand event with an empty hand is answered but does nothing. Without this
            // check one click would toggle twice and cancel itself out.
            if (hand != InteractionHand.MAIN_HAND) { // off-hand empty fires too — handle main hand only
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            // Taps that come less than 5 ticks apart are ignored. This absorbs the second event
            // fired by the same click.
            if (!this.m_9236_().m_5776_() && this.f_19797_ - lastCommandTick >= 5) {
                lastCommandTick = this.f_19797_;
                setMode(isStaying() ? CritterMode.FOLLOW : CritterMode.SIT);
                // These lines read isStaying() after setMode, so the pitch and the message
                // describe the new mode, not the old one.
                this.m_5496_(SoundEvents.f_12212_.m_203334_(), 0.5F, isStaying() ? 0.8F : 1.3F);
                player.m_213846_(Component.m_237113_(isStaying() ? "§a[Critter] §rStaying here." : "§a[Critter] §rFollowing you."));
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        } else {
            return super.m_6071_(player, hand);
        }
        // Reached only after the taming, feeding and vitamin branches. Every other case has
        // already returned above.
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Thorns reflects the health actually lost, clamped at 0. Damage that was fully absorbed
        // reflects nothing.
        float beforeHurt = this.m_21223_();
        boolean result = super.m_6469_(source, amount);
        if (result && !this.m_9236_().f_46443_)
            CritterArtifacts.thorns(this, source, Math.max(0, beforeHurt - this.m_21223_()));
        if (!this.m_9236_().f_46443_ && result && source.m_7639_() instanceof Player attacker) {
            boolean ownerHit = isTamed() && isOwner(attacker);
            // Only untamed critters take up a grudge against a player who hits them. When the
            // owner hits a tamed critter, its target is cleared instead.
            if (!isTamed()) {
                // NOW it fights back, vengefully, for a while.
                m_6925_(attacker.m_20148_());
                m_6825_();
                m_6710_(attacker);
            } else if (ownerHit) {
                // Punishment — stand down instead of retaliating.
                m_6710_(null);
                m_6703_(null);
            }
            setAttackTimer(10);
            if (!this.m_9236_().f_46443_ && playsHurtClip())
                triggerAnim(CONTROLLER, TRIGGER_HURT);
        }
        return result;
    }

    /** Does this species play the hurt clip? */
    protected boolean playsHurtClip() {
        return true;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Rescue perks intercept the killing blow before it lands.
        if (!this.m_9236_().f_46443_ && CritterArtifacts.cheatDeath(this, source))
            return;
        if (!this.m_9236_().f_46443_) triggerAnim(CONTROLLER, TRIGGER_DEATH);
        super.m_6667_(source);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Health is recorded before the hit so lifesteal only heals by the health the target
        // really lost. Non-living targets start from 0.
        float before = (target instanceof LivingEntity le) ? le.m_21223_() : 0;
        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), (float)this.m_21133_(Attributes.f_22281_));
        if (hit && !this.m_9236_().m_5776_() && target instanceof LivingEntity le) {
            CritterArtifacts.lifesteal(this, Math.max(0, before - le.m_21223_()));
            CritterArtifacts.onHit(this, le);
        }
        if (hit) {
            this.m_19970_(this, target);
            this.setAttackTimer(10);
            // Re-trigger the attack clip only when the last swing clip has already finished.
            if (!this.m_9236_().f_46443_ && (this.f_19797_ - this.swingTick) > this.attackClipTicks()) triggerAnim(CONTROLLER, TRIGGER_ATTACK);
        }
        return hit;
    }

    // --- Attack timing ---

    private int swingTick = -1000;

    /** Single source for the geo attack hit-frame — the windup timing reads it. */
    protected double attackImpactSeconds() {
        return 0.28;
    }

    /** Clip length for the re-trigger gate. */
    protected double attackClipSeconds() {
        return 0.6;
    }

    /** Server ticks from swing start to the geo hit-frame, at this species' current speed. */
    public int attackStrikeTicks() {
        // Counts the controller blend ticks plus the hit-frame time, all divided by the animation
        // speed. At speed 1.0 that is (6 + 0.28 × 20) / 1.0 = 11.6, which rounds to 12 ticks. At
        // 0.92 it is 12.6, which rounds to 13.
        return (int) Math.round((ANIM_TRANSITION + attackImpactSeconds() * 20.0) / animSpeed());
    }

    /** Server ticks the attack clip takes at this species' speed — past this, re-trigger the swing. */
    public int attackClipTicks() {
        // Uses ceil rather than round so the gate never opens before the clip has really ended. At
        // speed 1.0 that is (6 + 12) / 1.0 = 18 ticks. At 0.92 it is 19.57, which becomes 20.
        return (int) Math.ceil((ANIM_TRANSITION + attackClipSeconds() * 20.0) / animSpeed());
    }

    /** Plays the swing clip and records when, so re-strikes only re-animate past clip length. */
    public void beginSwing() {
        triggerAnim(CONTROLLER, TRIGGER_ATTACK);
        swingTick = this.f_19797_;
    }

    // --- Sit-pose cross-fade ---
    // A client-side interpolant (0 -> 1) that eases the sit pose in and out.
    private float sitAmount;
    private float sitAmountO;
    /** Per-tick rate the sit pose blends in/out — lower = a gentler rolloff. */
    private static final float SIT_LERP = 0.14F;

    /** Controller and trigger names for the GeckoLib animations. */
    public static final String CONTROLLER = "main";
    public static final String TRIGGER_ATTACK = "attack";
    public static final String TRIGGER_HURT = "hurt";
    public static final String TRIGGER_DEATH = "death";
    public static final String TRIGGER_ABILITY = "ability";

    /** 0 = standing, 1 = fully seated, easing between them. */
    public float getSitAmount(float partialTick) {
        return sitAmountO + (sitAmount - sitAmountO) * partialTick;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            sitAmountO = sitAmount;
            float target = (isTamed() && isStaying()) ? 1F : 0F;
            // Each client tick moves 14% of the remaining gap. From 0, this gives 0.14 after one
            // tick and about 0.26 after two.
            sitAmount += (target - sitAmount) * SIT_LERP;
            // Snaps to the target inside 0.002. Without this the lerp would only approach the
            // value and never reach it.
            if (Math.abs(target - sitAmount) < 0.002F) sitAmount = target;
        }
    }

    // --- Target & Aggression Logic ---

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Re-check the artifact effects once a second.
        if (!this.m_9236_().m_5776_() && (this.f_19797_ % 20) == 0)
            CritterArtifacts.reconcile(this);

        if (!this.m_9236_().m_5776_()) {
            if (isTamed() && isStaying()) {
                this.m_21573_().m_26573_();
                if (this.m_5448_() != null) this.m_6710_(null);
            }

            // Tick down persistent anger.
            this.m_21666_((ServerLevel) this.m_9236_(), true);

            this.f_19804_.m_135381_(ATTACKING, this.m_5448_() instanceof Player);
            if (getAttackTimer() > 0) setAttackTimer(getAttackTimer() - 1);

            // A tamed companion that isn't sitting adopts its owner's recent attacker.
            if (isTamed() && !isStaying() && this.m_5448_() == null) {
                Player owner = getOwnerPlayer();
                if (owner != null) {
                    LivingEntity theirAttacker = owner.m_21188_();
                    // The owner's attacker is only adopted if it hit the owner within the last 20
                    // ticks.
                    if (theirAttacker != null && owner.m_21213_() > owner.f_19797_ - 20) {
                        this.m_6710_(theirAttacker);
                    }
                }
            }
            // A sitting critter holds no target.
            if (isTamed() && mode() == CritterMode.SIT && this.m_5448_() != null) {
                this.m_6710_(null);
            }
            // ATTACK is an order: pick up the owner's current fight.
            if (isTamed() && mode() == CritterMode.ATTACK && this.m_5448_() == null) {
                LivingEntity fight = CritterTargeting.ownersFight(this);
                if (fight != null) this.m_6710_(fight);
            }

            // Teleport leash — every mode except ROAM snaps back to the owner when too far away.
            if (isTamed() && mode() != CritterMode.ROAM) {
                Player owner = getOwnerPlayer();
                double leash = CritterSquad.leashRadius();
                // Compared squared against the leash radius. ROAM is exempt, and a missing owner
                // means no teleport.
                if (owner != null && !owner.m_5833_() && this.m_20280_(owner) > leash * leash) {
                    this.m_21573_().m_26573_();
                    this.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                    this.m_9236_().m_7605_(this, (byte) 7);
                }
            }

            // Storm Warning - only if tamed and a storm is active
            if (isTamed() && this.m_9236_() instanceof ServerLevel sl) {
                boolean stormActive = StormMod.StormWeatherHandler.isStormActive(sl);
                if (stormActive) {
                    Player owner = getOwnerPlayer();
                    if (owner instanceof ServerPlayer sp) {
                        // Warns once per storm. The flag is reset only once the storm has ended.
                        if (!hasWarnedAboutStorm) {
                            sp.m_213846_(Component.m_237113_("§5[")
                                    .m_7220_(this.m_6095_().m_20676_())
                                    .m_130946_("§5] §rYour companion senses the storm..."));
                            hasWarnedAboutStorm = true;
                        }
                    }
                    // Storm particles once a second
                    if (this.f_19797_ % 20 == 0) {
                        sl.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 3, 0.3, 0.3, 0.3, 0.1);
                    }
                } else {
                    if (hasWarnedAboutStorm) {
                        hasWarnedAboutStorm = false;
                    }
                }
            }
        }
    }

    public boolean isAttacking() {
        return this.f_19804_.m_135370_(ATTACKING) || getAttackTimer() > 0;
    }

    public int getAttackTimer() { return this.f_19804_.m_135370_(ATTACK_TIMER); }
    public void setAttackTimer(int timer) { this.f_19804_.m_135381_(ATTACK_TIMER, timer); }

    // --- Animation Logic ---

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Species id — drives the animation names and the loot table. */
    public String speciesId() {
        return "carbunclew";
    }

    // Built once per clip and loop/play mode, so per-frame lookups don't allocate.
    private final Map<String, RawAnimation> clips = new HashMap<>();

    protected RawAnimation clip(String name, boolean loop) {
        // The cache key separates looped and single-play versions of the same clip name, because
        // they build different RawAnimations.
        return clips.computeIfAbsent(name + (loop ? "#loop" : "#play"), k -> {
            String id = "animation." + speciesId() + "." + name;
            return loop ? RawAnimation.begin().thenLoop(id) : RawAnimation.begin().thenPlay(id);
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<CarbunclewEntity> main = new AnimationController<>(this, CONTROLLER,
                ANIM_TRANSITION, this::pose);
        main.triggerableAnim(TRIGGER_ATTACK, clip("attack", false));
        main.triggerableAnim(TRIGGER_HURT, clip("hurt", false));
        main.triggerableAnim(TRIGGER_DEATH, clip("death", false));
        registerSpeciesTriggers(main);
        controllers.add(main);
    }

    /** Hook for subclasses to register extra triggerable clips. */
    protected void registerSpeciesTriggers(AnimationController<CarbunclewEntity> main) {
    }

    /** Locomotion poser — one set of rules for every species. */
    protected PlayState pose(AnimationState<CarbunclewEntity> state) {
        state.setControllerSpeed(animSpeed());
        // Sitting takes precedence over walking. A tamed, staying critter shows the sit clip even
        // while it is being moved.
        if (isTamed() && isStaying()) {
            return state.setAndContinue(clip("sit", true));
        }
        if (state.isMoving()) {
            return state.setAndContinue(clip("walk", true));
        }
        return state.setAndContinue(clip("idle", true));
    }

    /**
     * Purely visual animation tempo, seeded from the entity id so many of the same creature never
     * move in lockstep. Ranges 0.92 - 1.08, stable for the entity's lifetime.
     */
    protected float animSpeed() {
        // (id × 37) % 17 gives one of 17 steps, so the result is spread from 0.92 in steps of
        // 0.16/17. For example, id 5 gives 185 % 17 = 15, and 0.92 + 15/17 × 0.16 ≈ 1.061. The
        // same id always gives the same speed, so the strike and clip tick counts above stay fixed
        // for this entity.
        return 0.92F + ((this.m_19879_() * 37) % 17) / 17F * 0.16F;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    protected ResourceLocation m_7582_() {
        return new ResourceLocation("seltevan", "entities/" + this.speciesId());
    }

    // --- Permadeath ---------------------------------------------------------------------

    /**
     * Squad members are permadeath: a killed or discarded tamed critter is forgotten by the squad.
     * Other removals (such as unloading) leave the squad untouched.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Boarded or evolving critters, unloads, and client-side removals never reach
        // CritterSquad.forget.
        if (!this.m_9236_().m_5776_() && isTamed() && !boarded
                && (reason == Entity.RemovalReason.KILLED
                        || reason == Entity.RemovalReason.DISCARDED)) {
            CritterSquad.forget(this);
        }
        super.m_142687_(reason);
    }

    /**
     * Flag this critter as intentionally relocated so its removal skips permadeath.
     */
    private boolean boarded;
    public void markBoarded() {
        boarded = true;
    }

    /** Evolution replaces this entity deliberately, so its removal skips permadeath. */
    public void markEvolving() {
        // This reuses the boarded flag, so an evolving critter skips permadeath in exactly the
        // same way as a boarded one.
        boarded = true;
    }

    // The new form recalls the predecessor's genetics — stripped of the old species bias,
    // then scaled to its OWN species, so it keeps the same 0-1 quality.
    public void inheritRoll(CarbunclewEntity from) {
        // A predecessor with no rolls leaves this critter's own genetics untouched. Otherwise the
        // new form starts at full health.
        if (from.born == null) return;
        this.born = speciesRoll(from.withoutSpecies(from.born));
        applyLevel();
        this.m_21153_(this.m_21233_());
    }

    @Override
    protected void m_5907_() {
        super.m_5907_();
        // The socketted artifact drops with the critter.
        ItemStack gear = artifactSlot.m_8016_(0);
        if (!gear.m_41619_()) {
            this.m_19983_(gear);
        }
    }

    @Override public int m_6784_() { return this.f_19804_.m_135370_(REMAINING_ANGER_TIME); }
    @Override public void m_7870_(int time) { this.f_19804_.m_135381_(REMAINING_ANGER_TIME, time); }
    @Override @Nullable public UUID m_6120_() { return this.persistentAngerTarget; }
    @Override public void m_6925_(@Nullable UUID target) { this.persistentAngerTarget = target; }
    @Override public void m_6825_() { this.m_7870_(PERSISTENT_ANGER_TIME.m_214085_(this.f_19796_)); }

    /** Holds a rooted, tamed critter at its post. */
    static class StayGoal extends Goal {
        private final CarbunclewEntity mob;

        StayGoal(CarbunclewEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        /** A rooted companion holds its post until re-ordered — always when sitting, otherwise
         *  only while it has no target. Untamed critters sit nowhere. */
        @Override
        public boolean m_8036_() {
            return rooted();
        }

        @Override
        public boolean m_8045_() {
            return rooted();
        }

        private boolean rooted() {
            if (!mob.isTamed() || !mob.mode().rooted()) return false;
            // SIT always holds the post. Other rooted modes release it as soon as they have a
            // target, so melee can take over.
            return mob.mode() == CritterMode.SIT || mob.m_5448_() == null;
        }

        @Override
        public void m_8056_() {
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            // A sitting critter drops any target.
            if (mob.mode() == CritterMode.SIT && mob.m_5448_() != null) mob.m_6710_(null);
            BlockPos post = mob.post();
            // Measured horizontally at the mob's own height. 4.0 is 2 blocks squared.
            if (post != null && mob.m_20275_(post.m_123341_() + 0.5, mob.m_20186_(), post.m_123343_() + 0.5) > 4.0) {
                // More than 2 blocks from the post — walk back to it.
                mob.m_21573_().m_26519_(post.m_123341_() + 0.5, post.m_123342_(),
                        post.m_123343_() + 0.5, 1.0);
            } else {
                mob.m_21573_().m_26573_();
            }
        }
    }

    /** Random strolling is only for wild critters and ROAM mode. */
    static class ModeStrollGoal extends WaterAvoidingRandomStrollGoal {
        private final CarbunclewEntity critter;

        ModeStrollGoal(CarbunclewEntity critter) {
            super(critter, 1.0);
            this.critter = critter;
        }

        @Override
        public boolean m_8036_() {
            return wanders() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return wanders() && super.m_8045_();
        }

        private boolean wanders() {
            return !critter.isTamed() || critter.mode() == CritterMode.ROAM;
        }
    }

    /** Shadows the tamer: paths to them whenever too far, teleports if hopelessly behind. */
    static class FollowTamerGoal extends Goal {
        /**
         * The squared start and stop distances form a hysteresis band. For FOLLOW, movement starts
         * beyond 5 blocks and stops inside 2.5, which prevents jitter at one threshold.
         */
        private static final double START_DISTANCE_SQ = 5.0 * 5.0;   // 5-block proper follow
        private static final double STOP_DISTANCE_SQ = 2.5 * 2.5;
        private static final double GUARD_START_SQ = 3.0 * 3.0;      // GUARD stays closer
        private static final double GUARD_STOP_SQ = 1.6 * 1.6;
        private static final double TELEPORT_SQ = 18.0 * 18.0;
        private final CarbunclewEntity mob;
        @Nullable private Player owner;
        private int pathCooldown;

        FollowTamerGoal(CarbunclewEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /** Only FOLLOW and GUARD follow the tamer. */
        private boolean followsNow() {
            CritterMode m = mob.mode();
            return mob.isTamed() && (m == CritterMode.FOLLOW || m == CritterMode.GUARD);
        }

        // GUARD stays close; FOLLOW lets the tamer get a few blocks ahead before it moves.
        private double startSq() {
            return mob.mode() == CritterMode.GUARD ? GUARD_START_SQ : START_DISTANCE_SQ;
        }

        private double stopSq() {
            return mob.mode() == CritterMode.GUARD ? GUARD_STOP_SQ : STOP_DISTANCE_SQ;
        }

        @Override
        public boolean m_8036_() {
            if (!followsNow()) return false;
            Player o = mob.getOwnerPlayer();
            if (o == null || o.m_5833_()) return false;
            // No trigger inside the start distance, and no owner bound when not triggering.
            if (mob.m_20280_(o) < startSq()) return false;
            owner = o;
            return true;
        }

        @Override
        public boolean m_8045_() {
            return owner != null && !owner.m_5833_() && followsNow()
                    && mob.m_20280_(owner) > stopSq();
        }

        @Override
        public void m_8056_() {
            pathCooldown = 0;
        }

        @Override
        public void m_8037_() {
            mob.m_21563_().m_148051_(owner);
            // From 18 blocks away it only tries to teleport that tick and does not path.
            if (mob.m_20280_(owner) >= TELEPORT_SQ) {
                tryTeleport();
                return;
            }
            // Pathing is re-issued at most every 10 ticks. It is reset to 0 on start, so the first
            // tick paths immediately.
            if (--pathCooldown <= 0) {
                pathCooldown = 10;
                mob.m_21573_().m_5624_(owner, 1.15);
            }
        }

        private void tryTeleport() {
            // Try a few random spots next to the tamer.
            BlockPos base = owner.m_20183_();
            // Ten random tries in a 5×3×5 box around the tamer, from -2 to +2 horizontally and -1
            // to +1 vertically. If every try fails, the critter stays where it is and tries again
            // next tick.
            for (int i = 0; i < 10; i++) {
                int dx = mob.m_217043_().m_188503_(5) - 2;
                int dy = mob.m_217043_().m_188503_(3) - 1;
                int dz = mob.m_217043_().m_188503_(5) - 2;
                BlockPos pos = base.m_7918_(dx, dy, dz);
                // Never land in the tamer's own column.
                if ((dx == 0 && dz == 0) || !canStandAt(pos)) continue;
                mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                        mob.m_146908_(), mob.m_146909_());
                mob.m_21573_().m_26573_();
                return;
            }
        }

        private boolean canStandAt(BlockPos pos) {
            Level lvl = mob.m_9236_();
            // Needs a sturdy block below, and empty collision shapes at both the feet and head
            // positions.
            return lvl.m_46575_(pos.m_7495_(), mob)
                    && lvl.m_8055_(pos).m_60812_(lvl, pos).m_83281_()
                    && lvl.m_8055_(pos.m_7494_()).m_60812_(lvl, pos.m_7494_()).m_83281_();
        }

        @Override
        public void m_8041_() {
            owner = null;
            mob.m_21573_().m_26573_();
        }
    }
}
