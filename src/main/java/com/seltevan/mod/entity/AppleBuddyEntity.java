/*
 * Defines a companion mob tied to one owner's UUID. It follows and defends that owner and fights
 * with level-gated spells, each on its own tick cooldown. The level is kept both in a field and in
 * synced entity data. applyLevel writes both and rescales maximum health, and the spell goal reads
 * the synced copy to decide which tiers are unlocked. Each server tick the entity counts all
 * cooldowns down and updates a synced running flag, which the client-side animation predicate
 * reads to pick idle, walk or run. The target goals choose a foe from the owner's attacker and
 * victim, and CastSpellsGoal then closes distance and spends whichever cooldowns have reached
 * zero.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.buddy.BuddyType;
import com.seltevan.mod.buddy.BuddyUpgrade;
import com.seltevan.mod.client.screen.BuddyInfoScreen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Apple Buddy: a companion bound to its owner that follows them, defends them and
 * casts spells on a cooldown system. Higher levels unlock more spells:
 * <ul>
 *   <li><b>Bolt</b> (Lv1+): single-target hit plus a status effect, with a particle trail.</li>
 *   <li><b>Wisp</b> (Lv3+): harder single-target hit with a particle burst.</li>
 *   <li><b>Smite</b> (Lv5+): close-range heavy hit that pushes the target upward.</li>
 *   <li><b>Fortify</b> (Lv7+): absorption for itself, the owner and nearby players.</li>
 *   <li><b>Haste</b> (Lv10+): Speed and Haste for up to five nearby allies.</li>
 * </ul>
 */
public class AppleBuddyEntity extends PathfinderMob implements IslandFollower, GeoEntity {

    // ---- Synced data --------------------------------------------------------
    private static final EntityDataAccessor<Integer> DATA_LEVEL =
            SynchedEntityData.m_135353_(AppleBuddyEntity.class, EntityDataSerializers.f_135028_);
    /** True while chasing a live target; selects the "run" animation. */
    private static final EntityDataAccessor<Boolean> DATA_RUNNING =
            SynchedEntityData.m_135353_(AppleBuddyEntity.class, EntityDataSerializers.f_135035_);

    // ---- GeckoLib animations -------------------------------------------------
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN  = RawAnimation.begin().thenLoop("Run");
    /**
     * TALK and ATTACK play once rather than loop, and they only start through the trigger keys
     * registered in registerControllers.
     */
    private static final RawAnimation TALK = RawAnimation.begin().thenPlay("talk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack?");

    /**
     * The key passed to triggerAnim must equal a name registered on this controller, so these
     * constants are shared by both sides.
     */
    public static final String CONTROLLER = "main";
    public static final String TRIGGER_TALK = "talk";
    public static final String TRIGGER_ATTACK = "attack";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // ---- Spell tuning constants ---------------------------------------------
    /** Bolt damage (Lv1+). */
    public static final float BOLT_DMG        = 4.5f;
    /** Bolt cooldown in ticks (Lv1+). */
    private static final int BOLT_CD          = 150;
    /** Wisp damage (Lv3+). */
    public static final float WISP_DMG        = 9.0f;
    /** Wisp cooldown (Lv3+). */
    private static final int WISP_CD          = 200;
    /** Smite damage (Lv5+). */
    public static final float SMITE_DMG       = 11.0f;
    /** Smite cooldown (Lv5+). */
    private static final int SMITE_CD         = 400;
    /** Fortify absorption amount granted to allies (Lv7+). */
    public static final float FORTIFY_HP      = 9.0f;
    /** Fortify cooldown (Lv7+). */
    private static final int FORTIFY_CD       = 3600;
    /** Haste cooldown (Lv10+). */
    private static final int HASTE_CD         = 1600;
    /** Duration in ticks of the Speed and Haste effects (Lv10+). */
    private static final int HASTE_LEN        = 700;
    /** Number of allies buffed in one burst. */
    private static final int HASTE_TARGETS    = 5;

    /**
     * Stays null until bind, or until a load finds an Owner tag. While it is null, getFollowPlayer
     * returns null, the owner-defense goals never start, and the target and damage filters do
     * nothing.
     */
    @Nullable private UUID ownerId;
    /**
     * Server-side copy of the level that is written to NBT. getBuddyLevel reads the synced
     * DATA_LEVEL instead, and applyLevel keeps the two equal.
     */
    private int buddyLevel = 1;

    /**
     * Remaining ticks per spell, where 0 means ready. Each is set to its spell's cooldown when
     * cast and counted down in m_8107_, never below zero. They are not saved, so every spell is
     * ready again after a reload.
     */
    private int cdBolt, cdWisp, cdSmite, cdFortify, cdHaste, cdMelee;

    public AppleBuddyEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Max health starts at the Apple type's base value, and applyLevel later overwrites the same
     * attribute with the level-scaled value. Movement is 0.3 scaled by the type's multiplier, so a
     * multiplier of 1.2 gives 0.36.
     */
    public static AttributeSupplier.Builder createAttributes() {
        BuddyType t = BuddyType.APPLE;
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, t.baseHp)
                .m_22268_(Attributes.f_22279_, 0.3 * t.speedMult)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Synced values must be defined here, before anything reads or sets them. Every buddy
        // starts at level 1 and not running until applyLevel and the tick change that.
        this.f_19804_.m_135372_(DATA_LEVEL, 1);
        this.f_19804_.m_135372_(DATA_RUNNING, false);
    }

    // ------------------------------------------------------------------ geo
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Uses a 5-tick transition between states. locomotion picks the looping state, and the
        // triggered talk and attack clips play through this same controller.
        AnimationController<AppleBuddyEntity> main =
                new AnimationController<>(this, CONTROLLER, 5, this::locomotion);
        main.triggerableAnim(TRIGGER_TALK, TALK);
        main.triggerableAnim(TRIGGER_ATTACK, ATTACK);
        controllers.add(main);
    }

    /**
     * Runs on the client, so it can only see synced data, which is why the running flag is entity
     * data rather than a plain field. When not moving it gives IDLE whatever the flag says; when
     * moving it gives RUN while chasing and WALK otherwise.
     */
    private PlayState locomotion(AnimationState<AppleBuddyEntity> state) {
        if (!state.isMoving()) return state.setAndContinue(IDLE);
        boolean running = this.f_19804_.m_135370_(DATA_RUNNING);
        return state.setAndContinue(running ? RUN : WALK);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    // ------------------------------------------------------------------ ai
    @Override
    protected void m_8099_() {
        // Lower numbers take precedence. CastSpellsGoal claims MOVE and LOOK, so while a live
        // target exists it blocks lower goals that claim either flag.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Spell casting outranks following the owner.
        this.f_21345_.m_25352_(1, new CastSpellsGoal());
        this.f_21345_.m_25352_(2, new FollowSummonerGoal(this, 1.15D));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // Target order is whoever last hurt the owner, then what the owner last hit, then whoever
        // hurt the buddy, then the nearest Monster in sight.
        this.f_21346_.m_25352_(1, new OwnerHurtByGoal());
        this.f_21346_.m_25352_(2, new OwnerHurtGoal());
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Monster.class,
                10, true, false, null));
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Any attempt to target the owner, from any goal or caller, becomes a cleared target, so
        // the buddy never fights its owner.
        if (target != null && ownerId != null && ownerId.equals(target.m_20148_())) {
            super.m_6710_(null);
            return;
        }
        super.m_6710_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose source entity is the owner is refused before the parent runs, so the
        // owner's stray hits never harm the buddy.
        if (ownerId != null && source.m_7639_() != null && ownerId.equals(source.m_7639_().m_20148_())) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Ownership only changes here. It records the player's UUID and then applies the level, which
     * also refills health.
     */
    public void bind(Player owner, int level) {
        this.ownerId = owner.m_20148_();
        applyLevel(level);
    }

    /** Level-ups scale HP and unlock the higher spell tiers in {@link CastSpellsGoal}. */
    public void applyLevel(int level) {
        this.buddyLevel = level;
        this.f_19804_.m_135381_(DATA_LEVEL, level);
        // Max health scales with the level; a base of 20 and a multiplier of 1.5 gives 30. Health
        // is then set to the new maximum, so every call, including the one during loading, leaves
        // the buddy at full health.
        double hp = BuddyType.APPLE.baseHp * BuddyUpgrade.statMultiplier(level);
        this.m_21051_(Attributes.f_22276_).m_22100_(hp);
        this.m_21153_(this.m_21233_());
    }

    /**
     * Reads the synced value so the client screen and the spell goal agree. Before any applyLevel
     * call it returns the default 1 from m_8097_.
     */
    public int getBuddyLevel() { return this.f_19804_.m_135370_(DATA_LEVEL); }

    // ---- Following -------------------------------------------------------------
    @Override @Nullable
    public Player getFollowPlayer() {
        // Looks the owner up by UUID in the buddy's own level only, so every caller must handle a
        // null result.
        if (ownerId == null) return null;
        return m_9236_().m_46003_(ownerId);
    }

    /**
     * Always reports success without changing anything.
     */
    @Override public boolean toggleFollow(Player player) { return true; }

    @Override @Nullable
    public UUID getFollowUUID() { return ownerId; }

    @Override
    public void setFollowUUID(@Nullable UUID id) { /* ownership is only set through bind */ }

    // ---- Interaction: open the info screen (client) ----------------------------
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand acts; the off hand falls through to the parent.
        if (hand == InteractionHand.MAIN_HAND) {
            if (m_9236_().f_46443_) {
                // DistExecutor keeps the client-only screen class from being touched on a
                // dedicated server. The double lambda is the supplier-of-runnable form it
                // requires.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BuddyInfoScreen.open(this));
            } else {
                // Server side plays the talk animation.
                triggerAnim(CONTROLLER, TRIGGER_TALK);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    // ---- Tick ------------------------------------------------------------------
    @Override
    public void m_8107_() {
        super.m_8107_();
        // The parent runs on both sides first. Everything after this return is server-only, and
        // the client learns the running state through the synced flag.
        if (m_9236_().f_46443_) return;

        // Run while chasing a live target.
        boolean chasing = m_5448_() != null && m_5448_().m_6084_();
        // Compares first, so the synced value is written only when chasing starts or stops.
        if (this.f_19804_.m_135370_(DATA_RUNNING) != chasing) {
            this.f_19804_.m_135381_(DATA_RUNNING, chasing);
        }

        // Tick all cooldowns.
        if (cdBolt > 0) cdBolt--;
        if (cdWisp > 0) cdWisp--;
        if (cdSmite > 0) cdSmite--;
        if (cdFortify > 0) cdFortify--;
        if (cdHaste > 0) cdHaste--;
        // Each counter drops by one per tick and stops at 0, the ready value CastSpellsGoal tests
        // for. Bolt's 150 becomes ready 150 ticks later, which is 7.5 seconds at 20 ticks per
        // second. Melee has no constant; CastSpellsGoal sets it to 20 after each swing.
        if (cdMelee > 0) cdMelee--;
    }

    // ---- Persistence -----------------------------------------------------------
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner is written only when set, and loading checks for the key, so an unbound buddy
        // stays unbound after a reload.
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128405_("BuddyLevel", buddyLevel);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.ownerId = tag.m_128342_("Owner");
        // A missing BuddyLevel reads as 0, which Math.max lifts to 1. Going through applyLevel
        // refreshes the synced level and rescales max health.
        applyLevel(Math.max(1, tag.m_128451_("BuddyLevel")));
    }

    @Override public boolean m_6785_(double dist) { return false; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) { }

    // ---- Spell implementations --------------------------------------------------

    /** Plays the spell cast sound at the given pitch. */
    private void castSound(float pitch) {
        m_9236_().m_6269_(null, this, SoundEvents.f_11862_, SoundSource.NEUTRAL, 0.6f, pitch);
    }

    private void attackAnim() { triggerAnim(CONTROLLER, TRIGGER_ATTACK); }

    /** Tier 1 (Lv1+): single-target hit plus a status effect, with a particle trail to the target. */
    private void castBolt(LivingEntity tgt) {
        // The cooldown is set first, before any effect, so this tier is spent even if the hit does
        // nothing.
        cdBolt = BOLT_CD;
        attackAnim();
        tgt.m_6469_(this.m_269291_().m_269104_(this, this), BOLT_DMG);
        // Also applies a status effect lasting 500 ticks, which is 25 seconds.
        tgt.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 500));
        if (m_9236_() instanceof ServerLevel sl) {
            // The trail runs from m_146892_ to the target's position raised by half its height.
            Vec3 start = this.m_146892_(), end = tgt.m_20182_().m_82520_(0, tgt.m_20206_() / 2f, 0);
            // The int cast applies to the distance before doubling. At 5.7 blocks this gives 5*2 =
            // 10 segments and 11 particles, about two per block.
            int segments = (int) start.m_82554_(end) * 2;
            for (int i = 0; i <= segments; i++) {
                // Math.max guards the division. Under one block, segments is 0, so the loop runs
                // once with factor 0 and places a single particle at the start.
                Vec3 p = start.m_165921_(end, i / (double) Math.max(1, segments));
                sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        castSound(1.3f);
    }

    /** Tier 2 (Lv3+): higher damage, still single target, with a particle burst. */
    private void castWisp(LivingEntity tgt) {
        cdWisp = WISP_CD;
        attackAnim();
        tgt.m_6469_(this.m_269291_().m_269104_(this, this), WISP_DMG);
        if (m_9236_() instanceof ServerLevel sl) {
            // Twelve particles spread 0.3 around the target's middle. Unlike Bolt, Wisp applies no
            // status effect.
            sl.m_8767_(ParticleTypes.f_175827_,
                    tgt.m_20185_(), tgt.m_20186_() + tgt.m_20206_() / 2, tgt.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
        }
        castSound(1.0f);
    }

    /** Tier 3 (Lv5+): close-range heavy hit that pushes the target upward. */
    private void castSmite(LivingEntity tgt) {
        cdSmite = SMITE_CD;
        attackAnim();
        tgt.m_6469_(this.m_269291_().m_269104_(this, this), SMITE_DMG);
        // Pushes the target upward by 0.4 after the damage.
        tgt.m_5997_(0, 0.4, 0);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123815_, tgt.m_20185_(), tgt.m_20186_() + 0.5, tgt.m_20189_(), 20, 0.3, 0.5, 0.3, 0.08);
        }
        // Uses its own sound and pitch rather than castSound.
        m_9236_().m_6269_(null, this, SoundEvents.f_12089_, SoundSource.NEUTRAL, 0.4f, 1.6f);
    }

    /** Tier 4 (Lv7+): absorption to self, the owner and nearby players. */
    private void castFortify() {
        cdFortify = FORTIFY_CD;
        // Allies come from allies(8.0): the buddy, its owner wherever it is in this level, and
        // players near the buddy.
        for (LivingEntity ally : allies(8.0)) {
            // Takes the larger of the ally's current amount and FORTIFY_HP. Repeat casts top it up
            // to 9 without stacking, and an ally already above 9 keeps its amount.
            ally.m_7911_(Math.max(ally.m_6103_(), FORTIFY_HP));
            if (m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123749_, ally.m_20185_(), ally.m_20186_() + 1, ally.m_20189_(), 10, 0.3, 0.4, 0.3, 0.01);
        }
        castSound(0.8f);
    }

    /** Tier 5 (Lv10+): Speed and Haste for up to {@link #HASTE_TARGETS} allies. */
    private void castHaste() {
        cdHaste = HASTE_CD;
        int count = 0;
        for (LivingEntity ally : allies(8.0)) {
            // The post-increment tests before counting, so entries 0 to 4 are buffed and the sixth
            // stops the loop: self, the owner if found, then other players.
            if (count++ >= HASTE_TARGETS) break;
            // Both effects use amplifier 0 and last HASTE_LEN ticks, which is 35 seconds.
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, HASTE_LEN, 0));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19598_, HASTE_LEN, 0));
            if (m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_175831_, ally.m_20185_(), ally.m_20186_() + 1, ally.m_20189_(), 10, 0.3, 0.4, 0.3, 0.01);
        }
        castSound(1.5f);
    }

    /** Collects allies: the buddy itself, its owner and any players within the radius. */
    private List<LivingEntity> allies(double radius) {
        List<LivingEntity> list = new ArrayList<>();
        // Order matters: the buddy comes first and the owner second, so castHaste's five-entry cap
        // always includes them.
        list.add(this); // self-buff
        Player owner = getFollowPlayer();
        // The owner is added even when outside the radius, as long as it is in this level.
        if (owner != null) list.add(owner);
        // The search box is the buddy's block cell grown by the radius on every side. It is a
        // cube, so its corners reach farther than the radius.
        for (Player p : m_9236_().m_45976_(Player.class,
                new AABB(this.m_20183_()).m_82400_(radius))) {
            // contains skips the owner and any repeat, so nobody is buffed twice.
            if (!list.contains(p)) list.add(p);
        }
        return list;
    }

    // ---- Spell caster goal --------------------------------------------------------

    /**
     * The Apple Buddy's combat AI: keeps the target in sight and range, casts any ready
     * buffs (Haste at Lv10, Fortify at Lv7), then the best ready attack for its level
     * (Smite at Lv5, Wisp at Lv3, Bolt), falling back to melee.
     */
    private class CastSpellsGoal extends Goal {
        /**
         * Claims MOVE and LOOK so no other goal steers or turns the buddy while it fights.
         */
        CastSpellsGoal() { this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity tgt = AppleBuddyEntity.this.m_5448_();
            // Runs only while a target exists and passes m_6084_, the same test the tick uses for
            // the running flag.
            return tgt != null && tgt.m_6084_();
        }

        /**
         * Stops navigation when the goal ends, so the buddy does not keep walking toward a dropped
         * target.
         */
        @Override
        public void m_8041_() { AppleBuddyEntity.this.m_21573_().m_26573_(); }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity tgt = AppleBuddyEntity.this.m_5448_();
            if (tgt == null) return;
            AppleBuddyEntity.this.m_21563_().m_24960_(tgt, 30f, 30f);
            // d2 is squared distance, so each range compares against a squared radius: 100 is 10
            // blocks, 16 is 4, 196 is 14, 9 is 3 and 6.25 is 2.5.
            double d2 = AppleBuddyEntity.this.m_20280_(tgt);
            boolean sight = AppleBuddyEntity.this.m_142582_(tgt);
            // Beyond 10 blocks or out of sight, it paths toward the target at 1.25. Without sight
            // nothing is cast this tick; with sight but beyond 10 blocks it still tries spells
            // while moving.
            if (d2 > 10d * 10d || !sight) {
                AppleBuddyEntity.this.m_21573_().m_5624_(tgt, 1.25);
                if (!sight) return;
            } else if (d2 < 4d * 4d) {
                // Closer than 4 blocks it stops moving. Between 4 and 10 blocks any current path
                // is left as it is.
                AppleBuddyEntity.this.m_21573_().m_26573_();
            }

            int lvl = AppleBuddyEntity.this.getBuddyLevel();

            // Buffs go off whenever ready; then at most one attack per tick.
            if (lvl >= 10 && AppleBuddyEntity.this.cdHaste == 0)   castHaste();
            // Haste and Fortify are not chained with else, so both buffs can fire in the same tick
            // as an attack.
            if (lvl >= 7 && AppleBuddyEntity.this.cdFortify == 0) castFortify();
            // The attack chain takes the first ready match. At level 6 and 5 blocks (d2 = 25),
            // Smite is skipped as over 9, so Wisp fires if ready, else Bolt; melee needs d2 at
            // most 6.25, so it waits. A Smite on cooldown falls through the same way.
            if (lvl >= 5 && AppleBuddyEntity.this.cdSmite == 0 && d2 <= 9.0)  castSmite(tgt);
            else if (lvl >= 3 && AppleBuddyEntity.this.cdWisp == 0 && d2 <= 196.0) castWisp(tgt);
            else if (AppleBuddyEntity.this.cdBolt == 0 && d2 <= 196.0)             castBolt(tgt);
            else if (AppleBuddyEntity.this.cdMelee == 0 && d2 <= 6.25) {
                // Melee swing as last resort
                attackAnim();
                AppleBuddyEntity.this.m_7327_(tgt);
                // Limits swings to one per 20 ticks; cdMelee counts down alongside the spell
                // cooldowns.
                AppleBuddyEntity.this.cdMelee = 20;
            }
        }
    }

    // ---- Owner-defense goals ---------------------------------------------------

    private class OwnerHurtByGoal extends TargetGoal {
        /**
         * timestamp holds the owner's m_21213_ value from the last start, so the same recorded hit
         * does not restart the goal. It begins at 0.
         */
        private LivingEntity attacker; private int timestamp;
        OwnerHurtByGoal() { super(AppleBuddyEntity.this, false); }
        @Override
        public boolean m_8036_() {
            Player owner = getFollowPlayer();
            if (owner == null) return false;
            attacker = owner.m_21188_();
            // Requires a changed m_21213_ value, an attacker other than the buddy itself, and that
            // attacker passing TargetGoal's m_26150_ check.
            return owner.m_21213_() != timestamp && attacker != null
                    && attacker != AppleBuddyEntity.this
                    && m_26150_(attacker, TargetingConditions.f_26872_);
        }
        @Override
        public void m_8056_() {
            // Sets the target through the overridden m_6710_, then records the timestamp before
            // the parent start runs.
            AppleBuddyEntity.this.m_6710_(attacker);
            Player owner = getFollowPlayer();
            if (owner != null) timestamp = owner.m_21213_();
            super.m_8056_();
        }
    }

    private class OwnerHurtGoal extends TargetGoal {
        /**
         * Mirrors OwnerHurtByGoal but uses what the owner last hit, from m_21214_, with its own
         * timestamp taken from m_21215_.
         */
        private LivingEntity victim; private int timestamp;
        OwnerHurtGoal() { super(AppleBuddyEntity.this, false); }
        @Override
        public boolean m_8036_() {
            Player owner = getFollowPlayer();
            if (owner == null) return false;
            victim = owner.m_21214_();
            // Players are excluded as victims, so the owner hitting another player never sends the
            // buddy after that player.
            return owner.m_21215_() != timestamp && victim != null
                    && victim != AppleBuddyEntity.this && !(victim instanceof Player)
                    && m_26150_(victim, TargetingConditions.f_26872_);
        }
        @Override
        public void m_8056_() {
            AppleBuddyEntity.this.m_6710_(victim);
            Player owner = getFollowPlayer();
            if (owner != null) timestamp = owner.m_21215_();
            super.m_8056_();
        }
    }
}
