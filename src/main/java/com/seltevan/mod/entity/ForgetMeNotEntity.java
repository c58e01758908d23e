/*
 * Drives a boss monster's combat. Each server-side call of the overridden update method counts
 * down a set of per-ability cooldown fields. When a live, sensed target exists, it then takes at
 * most one action in a fixed priority order: an ongoing flurry, repel, bomb, summon, phase-two
 * blight and ring volley, a spell, a new flurry, or a flask throw. A synced boolean marks the
 * second phase. The damage override sets it once health falls to the threshold, which also raises
 * max health and speed, and loading reapplies those attributes. acted() spaces actions with a
 * shared gap, and the nested goal reads the same phase flag to back away from a close target.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.phys.Vec3;

/**
 * <b>Forget-Me-Not</b> — the Alchemist boss.
 * <ul>
 *   <li><b>Flasks:</b> lobs of random harmful brews, and a <i>spread volley</i> that
 *       throws a fan of flasks around the target.</li>
 *   <li><b>Explosive potions</b> lobbed at the target.</li>
 *   <li><b>Masked Followers</b> — summons Masked Follower thralls.</li>
 *   <li><b>Spells</b> cast through {@link ForgetMeNotSpells} and a {@code StormCastGoal}.</li>
 * </ul>
 * Below half health he enters a second phase with more health, more speed and new attacks.
 */
public class ForgetMeNotEntity extends Monster {

    /** Max HP. */
    public static final double MAX_HP = 60.0;
    /** Ticks between hurling poison flasks. */
    public static final int THROW_COOLDOWN = 70;
    /** Chance (%) that a lob is a spread volley instead of a single flask. */
    public static final int SPREAD_CHANCE_PCT = 25;
    /** Flasks in a spread volley. */
    public static final int SPREAD_MAX = 5;
    /** Ticks between summoned squads. */
    public static final int SUMMON_COOLDOWN = 900;
    /** Ticks between explosive-potion throws. */
    public static final int BOMB_COOLDOWN = 1200;
    /** Ticks between spell casts. */
    public static final int SPELL_COOLDOWN = 240;
    /** Masked Follower thralls per summon. */
    public static final int SUMMON_COUNT = 3;

    /* ==================== PHASE 2 ==================== */

    /** Below this HP fraction he enters phase two. */
    public static final float PHASE_TWO_AT = 0.5f;
    /** Phase-2 HP pool. */
    public static final double PHASE_TWO_HP = 500.0;
    /**
     * Written to the base of the speed attribute on entering phase two and again on load,
     * replacing the 0.28 set in createAttributes.
     */
    public static final double PHASE_TWO_SPEED = 0.34;
    /** Flasks per volley, thrown outward in a full ring. */
    public static final int VOLLEY_COUNT = 8;
    /** Distance the ring erupts around him. */
    public static final double VOLLEY_RADIUS = 5.0;
    /**
     * volleyCd starts at 0, so the first volley can fire as soon as the phase-two branch of the
     * update loop is reached.
     */
    public static final int VOLLEY_COOLDOWN = 160;
    /** He backs off when a target closes inside this range. */
    public static final double KEEP_DISTANCE = 6.0;
    /** Followers per summon in phase two. */
    public static final int PHASE_TWO_SUMMON_COUNT = 2;

    /* ==================== FLURRY ==================== */

    public static final int FLURRY_SHOTS = 4;
    /** Ticks between shots of the flurry — a burst, not a stream. */
    public static final int FLURRY_GAP = 7;
    /**
     * Set only after the last flurry shot, so this wait counts from the end of a burst, not its
     * start.
     */
    public static final int FLURRY_COOLDOWN = 400;

    /* ==================== ACTION PACING ==================== */

    /** Settle after every action. */
    public static final int ACTION_GAP = 20;
    /** Flask actions before a long breath. */
    public static final int STREAK = 3;
    /** The long pause after a streak. */
    public static final int BREATH = 100;

    /** Ticks between panic-blinks. */
    public static final int BLINK_COOLDOWN = 160;
    /** The blink fires only when the attacker is this close. */
    public static final double BLINK_TRIGGER_RANGE = 3.5;
    /**
     * Every counter below is decremented by one per server update, never below zero, and an
     * ability is ready when its counter is 0 or less; non-zero starting values delay first use
     * after spawning.
     */
    private int throwCd = 0;
    /**
     * With 450 here, the first summon waits at least 450 updates after spawn, and later ones wait
     * summonCooldown().
     */
    private int summonCd = 450;
    private int bombCd = 600;
    private int veilCd = 180;
    private int rotCd = 140;
    private int unravelCd = 220;
    private int repelCd = 110;
    /**
     * Decremented in phase one as well, so it has usually reached 0 by the time phase two begins.
     */
    private int blightCd = 160; // phase 2 only
    private int volleyCd = 0;
    private int blinkCd = 0;
    private int flurryCd = 200;
    /**
     * Shared gap set by acted(); while positive, only an ongoing flurry or a phase-two repel can
     * act.
     */
    private int actionCd = 0;
    private int streak = 0;
    /**
     * Flurry shots still to fire; any value above 0 means a flurry is in progress, and it is reset
     * to 0 whenever the target is lost.
     */
    private int flurryLeft = 0;
    /**
     * Calls left until the next flurry shot.
     */
    private int flurryGap = 0;

    /**
     * The phase flag lives in synchronized entity data rather than a plain field, so isSecondPhase
     * reads the same value on both sides.
     */
    private static final EntityDataAccessor<Boolean> DATA_SECOND_PHASE =
            SynchedEntityData.m_135353_(ForgetMeNotEntity.class, EntityDataSerializers.f_135035_);

    public ForgetMeNotEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
    }

    /**
     * Super runs first so the base entries exist, then the phase flag is added with false, which
     * holds until enterSecondPhase or loading changes it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SECOND_PHASE, false);
    }

    /**
     * The entry given MAX_HP and the one given 0.28 are the same two that enterSecondPhase and the
     * load method later rewrite to PHASE_TWO_HP and PHASE_TWO_SPEED.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MAX_HP)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win in the goal selector, so the spell goal and KeepDistanceGoal outrank
        // strolling and looking; KeepDistanceGoal claims the MOVE flag, so it displaces the stroll
        // while active.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The spell setting is read from config once, when goals are registered.
        this.f_21345_.m_25352_(1, new StormCastGoal(this, SelteVanCommonConfig.FORGET_ME_NOT_SPELL.get(), /*startPhase*/1, SPELL_COOLDOWN, /*range*/14.0));
        this.f_21345_.m_25352_(2, new KeepDistanceGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        ManusTargets.huntNpcs(this, this.f_21346_, 3);
    }

    /** Immune to all harmful effects. */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // The category check returns false before super is consulted, so no harmful effect is
        // accepted whatever super would say; other categories fall through to the normal rule.
        MobEffect e = effect.m_19544_();
        if (e.m_19483_() == MobEffectCategory.HARMFUL) {
            return false;
        }
        return super.m_7301_(effect);
    }

    /**
     * Self-inflicted damage is ignored. Real damage past half health starts phase two,
     * and any real damage can fire the panic-blink.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // This check comes before super, so such hits neither reduce health nor reach the phase
        // and blink logic below.
        if (source.m_7639_() == this) {
            return false;
        }
        boolean took = super.m_6469_(source, amount);
        // Runs only if the hit was accepted, and only on the side that runs the combat loop (the
        // same flag test m_8107_ uses to split off particle-only work).
        if (took && !this.m_9236_().f_46443_) {
            // The alive test keeps a killing blow from starting phase two. Example: with max 60
            // and PHASE_TWO_AT 0.5, a hit taking health from 35 to 28 passes 28 <= 30, so health
            // resets to 500; the flag then blocks re-entry.
            if (!isSecondPhase() && this.m_6084_() && this.m_21223_() <= this.m_21233_() * PHASE_TWO_AT) {
                enterSecondPhase();
            }
            // Runs after the phase check, so the hit that starts phase two can also trigger a
            // blink.
            tryPanicBlink(source);
        }
        return took;
    }

    /** Teleports away when a living attacker hits from close range. */
    private void tryPanicBlink(DamageSource source) {
        // Distances are compared squared: an attacker within 3.5 blocks gives at most 12.25.
        if (blinkCd > 0) return;
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return;
        if (this.m_20280_(attacker) > BLINK_TRIGGER_RANGE * BLINK_TRIGGER_RANGE) return;
        // Up to 16 random spots within ±8 blocks horizontally and −4 to +3 vertically are tried;
        // the first success sets the cooldown. If all fail, the cooldown stays 0 and the next
        // close hit tries again.
        for (int attempt = 0; attempt < 16; attempt++) {
            double tx = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
            double ty = this.m_20186_() + (this.f_19796_.m_188503_(8) - 4);
            double tz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 16.0;
            if (this.m_20984_(tx, ty, tz, true)) {
                blinkCd = BLINK_COOLDOWN;
                // Position is read after the successful call, so the particles appear where he now
                // stands.
                if (this.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.0,
                            this.m_20189_(), 30, 0.3, 0.6, 0.3, 0.1);
                }
                this.m_5496_(SoundEvents.f_12052_, 1.0f, 1.0f);
                return;
            }
        }
    }

    /** Switches to phase two: phase-two health pool and faster movement. */
    private void enterSecondPhase() {
        // The flag is set first so throwCooldown, bombCooldown and the other phase-dependent
        // values switch at once; bomb and summon counters already running are not shortened.
        setSecondPhase(true);
        // Veil is ready at once.
        veilCd = 0;
        // Max health is raised before health is set, so the new 500 is not capped at the old
        // maximum of 60.
        var hp = this.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22100_(PHASE_TWO_HP);
        this.m_21153_((float) PHASE_TWO_HP);
        var spd = this.m_21051_(Attributes.f_22279_);
        if (spd != null) spd.m_22100_(PHASE_TWO_SPEED);
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.0,
                    this.m_20189_(), 80, 0.6, 1.0, 0.6, 0.08);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12054_, SoundSource.HOSTILE, 1.6f, 0.5f);
        }
    }

    public boolean isSecondPhase() { return this.f_19804_.m_135370_(DATA_SECOND_PHASE); }
    private void setSecondPhase(boolean on) { this.f_19804_.m_135381_(DATA_SECOND_PHASE, on); }

    /** Flasks fly twice as often in phase two. */
    private int throwCooldown() { return isSecondPhase() ? 35 : THROW_COOLDOWN; }
    /** Spread volleys are twice as likely in phase two. */
    private int spreadChance() { return isSecondPhase() ? 50 : SPREAD_CHANCE_PCT; }

    /**
     * Every action sets the 20-update gap. Flask actions also count toward the streak, which is
     * not cleared by other actions. Example: flask, flask, bomb, flask makes the third flask raise
     * the gap to BREATH (100) and reset the streak.
     */
    private void acted(boolean flask) {
        this.actionCd = ACTION_GAP;
        if (!flask) return;
        if (++this.streak >= STREAK) {
            this.streak = 0;
            this.actionCd = BREATH;
        }
    }

    private int bombCooldown() { return isSecondPhase() ? 400 : BOMB_COOLDOWN; }

    private int summonCooldown() { return isSecondPhase() ? 600 : SUMMON_COOLDOWN; }

    /**
     * Server-side combat loop; see the overview for the priority order. Every branch that acts
     * returns or ends the else-if chain, so at most one action happens per call.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // On the client only ambient particles spawn, about one call in four, inside the body's
        // width and height box; the early return means cooldowns advance only on the server.
        if (this.m_9236_().f_46443_) {
            // Ambient particles.
            if (this.f_19796_.m_188503_(4) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123771_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(),
                        this.m_20186_() + this.f_19796_.m_188500_() * this.m_20206_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_(),
                        0, 0.02, 0);
            }
            return;
        }
        if (throwCd > 0) throwCd--;
        if (summonCd > 0) summonCd--;
        if (bombCd > 0) bombCd--;
        if (veilCd > 0) veilCd--;
        if (rotCd > 0) rotCd--;
        if (unravelCd > 0) unravelCd--;
        if (repelCd > 0) repelCd--;
        if (blightCd > 0) blightCd--;
        if (volleyCd > 0) volleyCd--;
        if (blinkCd > 0) blinkCd--;
        if (flurryCd > 0) flurryCd--;
        if (flurryGap > 0) flurryGap--;
        if (actionCd > 0) actionCd--;

        LivingEntity target = this.m_5448_();
        // Cooldowns were already ticked above, so abilities keep charging while he has no usable
        // target.
        if (target == null || !target.m_6084_() || !this.m_142582_(target)) {
            this.flurryLeft = 0;
            return;
        }

        // Flurry in progress — nothing else acts until it ends.
        if (this.flurryLeft > 0) {
            // flurryGap is decremented above before this check, so shots come FLURRY_GAP (7) calls
            // apart. The fourth shot sets the cooldown and counts the whole burst as one flask
            // action.
            if (this.flurryGap <= 0) {
                flurryShot(target);
                this.flurryLeft--;
                this.flurryGap = FLURRY_GAP;
                if (this.flurryLeft == 0) {
                    this.flurryCd = FLURRY_COOLDOWN;
                    acted(true);
                }
            }
            return;
        }
        // Phase two: repel a target that steps within six blocks.
        if (isSecondPhase() && repelCd <= 0 && this.m_20280_(target) < 36.0) {
            ForgetMeNotSpells.repel(this, target);
            repelCd = 220;
            return;
        }
        // Wait out the gap between actions.
        if (actionCd > 0) return;
        // Bombs take priority, then summons.
        if (bombCd <= 0) {
            throwBomb(target);
            bombCd = bombCooldown();
            acted(false);
            return;
        }
        if (summonCd <= 0) {
            summonMinions();
            summonCd = summonCooldown();
            acted(false);
            return;
        }

        // Phase two: Blight within ten blocks, then the ring volley.
        if (isSecondPhase()) {
            // 100.0 is ten blocks squared; the volley below has no range limit and counts as a
            // flask action.
            if (blightCd <= 0 && this.m_20280_(target) <= 100.0) {
                ForgetMeNotSpells.blight(this, target);
                blightCd = 320;
                acted(false);
                return;
            }
            if (volleyCd <= 0) {
                volley();
                volleyCd = VOLLEY_COOLDOWN;
                acted(true);
                return;
            }
        }

        // Spells before flasks.
        if (veilCd <= 0 && this.m_20280_(target) <= 36.0) {
            ForgetMeNotSpells.veil(this, target);
            veilCd = 360;
            acted(false);
        } else if (unravelCd <= 0 && this.m_20280_(target) > 36.0) {
            ForgetMeNotSpells.unravel(this, target);
            unravelCd = 440;
            acted(false);
        } else if (rotCd <= 0) {
            ForgetMeNotSpells.rot(this, target);
            rotCd = 280;
            acted(false);
        } else if (flurryCd <= 0) {
            // Start a flurry.
            this.flurryLeft = FLURRY_SHOTS;
            // Starting a flurry does not call acted(), so the first shot fires on the very next
            // call; the sound marks the wind-up.
            this.flurryGap = 0;
            this.m_5496_(SoundEvents.f_12548_, 1.2F, 0.6F);
        } else if (throwCd <= 0 && this.m_20280_(target) > 9.0) {
            // The bound of 100 gives a roll of 0 to 99, so less than 25 is a 25% chance in phase
            // one and less than 50 is 50% in phase two.
            if (this.f_19796_.m_188503_(100) < spreadChance()) {
                spread(target);
            } else {
                lob(target, randomEffect());
            }
            throwCd = throwCooldown();
            acted(true);
        }
    }

    /**
     * In phase two, overall odds for the favoured brew are 0.6 + 0.4 × 1/9 ≈ 64%, because the
     * default branch below returns the same effect. Otherwise each paired case is 2/9 and the
     * default is 1/9.
     */
    private MobEffectInstance randomEffect() {
        // Phase two favours one brew six times in ten.
        if (isSecondPhase() && this.f_19796_.m_188503_(10) < 6) {
            return new MobEffectInstance(MobEffects.f_19602_, 1);
        }
        return switch (this.f_19796_.m_188503_(9)) {
            case 0,1 -> new MobEffectInstance(MobEffects.f_19610_, 140);
            // Unlike the other cases, this one also passes an amplifier of 1.
            case 2,3 -> new MobEffectInstance(MobEffects.f_19614_, 160, 1);
            case 4,5 -> new MobEffectInstance(MobEffects.f_19615_, 120);
            case 6,7 -> new MobEffectInstance(MobEffects.f_19604_, 200);
            default -> new MobEffectInstance(MobEffects.f_19602_, 1);
        };
    }

    /** A single flask aimed at the target. */
    private void lob(LivingEntity target, MobEffectInstance effect) {
        // Jitter 0 gives a throw speed of 1.5 in throwAt.
        throwAt(target.m_20185_(), target.m_20186_(), target.m_20189_(), ForgetMeNotFlask.flaskOf(effect), 0.0);
        this.m_5496_(SoundEvents.f_12437_, 0.9f, 0.9f + this.f_19796_.m_188501_() * 0.3f);
    }

    /** The shotgun: a fan of flasks around the target, each with a fresh random brew. */
    private void spread(LivingEntity target) {
        for (int i = 0; i < SPREAD_MAX; i++) {
            // For SPREAD_MAX 5, (i − 2) × 1.4 places flasks at −2.8, −1.4, 0, 1.4 and 2.8 along
            // world X whatever the throw direction, with Z scattered ±1.1; jitter 0.1 makes each
            // throw speed 3.0.
            double spreadX = (i - (SPREAD_MAX - 1) / 2.0) * 1.4;
            double spreadZ = (this.f_19796_.m_188500_() - 0.5) * 2.2;
            throwAt(target.m_20185_() + spreadX, target.m_20186_(), target.m_20189_() + spreadZ,
                    ForgetMeNotFlask.flaskOf(randomEffect()), 0.1);
        }
        this.m_5496_(SoundEvents.f_12553_, 1.0f, 0.8f);
    }

    /** A ring of flasks thrown outward around him. */
    private void volley() {
        for (int i = 0; i < VOLLEY_COUNT; i++) {
            // 2π/8 puts the eight targets 45° apart, each nudged by up to 0.2 radians, on a
            // five-block circle at his own height; jitter 0.05 gives speed 2.25.
            double angle = (Math.PI * 2 / VOLLEY_COUNT) * i + this.f_19796_.m_188500_() * 0.2;
            double tx = this.m_20185_() + Math.cos(angle) * VOLLEY_RADIUS;
            double tz = this.m_20189_() + Math.sin(angle) * VOLLEY_RADIUS;
            throwAt(tx, this.m_20186_(), tz, ForgetMeNotFlask.flaskOf(randomEffect()), 0.05);
        }
        this.m_5496_(SoundEvents.f_12553_, 1.2f, 0.6f);
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_() + 1.2,
                    this.m_20189_(), 24, 0.4, 0.3, 0.4, 0.05);
        }
    }

    /** One fast flask aimed at the target. */
    private void flurryShot(LivingEntity target) {
        // Built directly rather than through throwAt so it uses speed 3.0, the same as a spread
        // flask.
        ForgetMeNotFlask flask = new ForgetMeNotFlask(this.m_9236_(), this);
        flask.m_37446_(ForgetMeNotFlask.flaskOf(randomEffect()));
        flask.lobAt(target.m_20185_(), target.m_20186_(), target.m_20189_(), 3.0f);
        this.m_9236_().m_7967_(flask);
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_5496_(SoundEvents.f_12437_, 0.8f, 1.2f + this.f_19796_.m_188501_() * 0.3f);
    }

    /**
     * Speed is 1.5 + jitter × 15, so jitter 0, 0.05 and 0.1 give 1.5, 2.25 and 3.0; jitter changes
     * only the speed here.
     */
    private void throwAt(double tx, double ty, double tz, ItemStack stack, double jitter) {
        ForgetMeNotFlask potion = new ForgetMeNotFlask(this.m_9236_(), this);
        potion.m_37446_(stack);
        potion.lobAt(tx, ty, tz, (float) (1.5 + jitter * 15.0));
        this.m_9236_().m_7967_(potion);
    }

    /** One explosive potion lobbed at the target. */
    private void throwBomb(LivingEntity target) {
        // dy runs from the bomb's starting height to 0.4 of the target's height. Adding 0.18 ×
        // horizontal distance aims higher for far targets: at ten blocks the aim rises by 1.8.
        ExplosivePotionProjectile bomb = new ExplosivePotionProjectile(this.m_9236_(), this);
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.4) - bomb.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        bomb.m_6686_(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.18, dz, 0.9f, 2.0f);
        this.m_9236_().m_7967_(bomb);
        this.m_5496_(SoundEvents.f_12558_, 1.0f, 1.4f);
    }

    /** Summons Masked Followers: thralls in phase one, amazons in phase two. */
    private void summonMinions() {
        // Summons happen only on a server level; the phase picks three thralls or two amazons.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        boolean amazons = isSecondPhase();
        int count = amazons ? PHASE_TWO_SUMMON_COUNT : SUMMON_COUNT;
        for (int i = 0; i < count; i++) {
            var type = amazons ? ModEntities.MASKED_FOLLOWER_AMAZON.get()
                    : ModEntities.MASKED_FOLLOWER_THRALL.get();
            Monster minion = (Monster) type.m_20615_(sl);
            // A null result is skipped, so fewer minions than the count can appear.
            if (minion == null) continue;
            // Each minion lands within ±2 blocks of him on X and Z at his own height, facing a
            // random yaw, and takes his current target.
            Vec3 at = this.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 4.0, 0.0,
                    (this.f_19796_.m_188500_() - 0.5) * 4.0);
            minion.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, this.f_19796_.m_188501_() * 360.0f, 0.0f);
            minion.m_6518_(sl, sl.m_6436_(minion.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            minion.m_6710_(this.m_5448_());
            sl.m_7967_(minion);
            sl.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 12, 0.3, 0.5, 0.3, 0.02);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11868_,
                SoundSource.HOSTILE, 1.0f, amazons ? 0.8f : 1.2f);
    }

    /** Phase two: backs away from a target that comes too close. */
    static class KeepDistanceGoal extends Goal {
        /**
         * Retreat length (retreat) and the pause between retreats (rest) are the goal's own state,
         * separate from the boss's cooldown fields.
         */
        private final ForgetMeNotEntity boss;
        private int retreat;
        private int rest;

        KeepDistanceGoal(ForgetMeNotEntity boss) {
            this.boss = boss;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // In phase one this always refuses. rest is decremented only when this check runs, so
            // the pause is measured in checks.
            if (!boss.isSecondPhase()) {
                return false;
            }
            if (rest > 0) { rest--; return false; }
            LivingEntity t = boss.m_5448_();
            return t != null && t.m_6084_() && boss.m_20280_(t) < KEEP_DISTANCE * KEEP_DISTANCE;
        }

        @Override
        public boolean m_8045_() {
            // Keeps going until the 30-update budget runs out or the target passes nine blocks
            // (1.5 × 6, compared as 81 squared), so a retreat that begins inside six blocks runs
            // past that line.
            LivingEntity t = boss.m_5448_();
            return retreat > 0 && t != null && t.m_6084_()
                    && boss.m_20280_(t) < (KEEP_DISTANCE * 1.5) * (KEEP_DISTANCE * 1.5);
        }

        @Override
        public void m_8056_() {
            // Each retreat gets a budget of 30 updates.
            retreat = 30;
        }

        @Override
        public void m_8041_() {
            // Rest before retreating again.
            rest = 45;
            // Stopping navigation here keeps the last away-path from carrying on once the goal
            // ends.
            boss.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            // The budget is decremented before the null check, so a missing target still uses it
            // up.
            retreat--;
            LivingEntity t = boss.m_5448_();
            if (t == null) {
                return;
            }
            boss.m_21563_().m_24960_(t, 30.0f, 30.0f);
            // Move straight away from the target.
            Vec3 away = boss.m_20182_().m_82546_(t.m_20182_());
            // When he and the target nearly overlap, there is no usable direction to normalize, so
            // this update skips movement.
            if (away.m_82556_() < 1.0e-4) {
                return;
            }
            // The destination is six blocks from his own position along the away direction, pathed
            // at speed modifier 1.2.
            Vec3 to = boss.m_20182_().m_82549_(away.m_82541_().m_82490_(6.0));
            boss.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.2);
        }
    }

    /**
     * Keys must match those read in m_7378_; the flurry counters are not written.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ThrowCd", throwCd);
        tag.m_128405_("SummonCd", summonCd);
        tag.m_128405_("BombCd", bombCd);
        tag.m_128405_("VeilCd", veilCd);
        tag.m_128405_("RotCd", rotCd);
        tag.m_128405_("UnravelCd", unravelCd);
        tag.m_128405_("RepelCd", repelCd);
        tag.m_128405_("BlightCd", blightCd);
        tag.m_128405_("VolleyCd", volleyCd);
        tag.m_128405_("BlinkCd", blinkCd);
        tag.m_128405_("FlurryCd", flurryCd);
        tag.m_128405_("ActionCd", actionCd);
        tag.m_128405_("Streak", streak);
        tag.m_128379_("SecondPhase", isSecondPhase());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Keys absent from the tag read as 0, so an entity loaded from a tag without them has
        // every ability ready at once.
        super.m_7378_(tag);
        throwCd = tag.m_128451_("ThrowCd");
        summonCd = tag.m_128451_("SummonCd");
        bombCd = tag.m_128451_("BombCd");
        veilCd = tag.m_128451_("VeilCd");
        rotCd = tag.m_128451_("RotCd");
        unravelCd = tag.m_128451_("UnravelCd");
        repelCd = tag.m_128451_("RepelCd");
        blightCd = tag.m_128451_("BlightCd");
        volleyCd = tag.m_128451_("VolleyCd");
        blinkCd = tag.m_128451_("BlinkCd");
        flurryCd = tag.m_128451_("FlurryCd");
        actionCd = tag.m_128451_("ActionCd");
        streak = tag.m_128451_("Streak");
        setSecondPhase(tag.m_128471_("SecondPhase"));
        // Restores the phase-two attribute bases; health itself is not set here.
        if (isSecondPhase()) {
            var hp = this.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(PHASE_TWO_HP);
            var spd = this.m_21051_(Attributes.f_22279_);
            if (spd != null) spd.m_22100_(PHASE_TWO_SPEED);
        }
    }

    /** Never despawns when far from players. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }
}
