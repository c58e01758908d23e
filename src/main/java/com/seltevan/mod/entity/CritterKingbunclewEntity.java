package com.seltevan.mod.entity;

import com.seltevan.mod.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Critter Kingbunclew — hostile melee monster. It roams, targets nearby
 * players and fights back when hurt; its attack winds up before it connects
 * (WindupMeleeGoal).
 *
 * <p>Idle/walk swap by movement on a single controller; attack, hurt and death
 * are triggered clips on that same controller.
 *
 * <p>Loot: a stack of Critter's Dust, only if it was actually fought.
 * See {@link #m_7472_}.
 */
public class CritterKingbunclewEntity extends Monster implements GeoEntity {

    /**
     * Attribute values read by createAttributes; HEALTH of 250 is 125 hearts.
     */
    public static final double HEALTH = 250.0;
    public static final double DAMAGE = 18.0;
    public static final double SPEED  = 0.32;

    private static final RawAnimation IDLE   = RawAnimation.begin().thenLoop("animation.critter_kingbunclew.idle");
    private static final RawAnimation WALK   = RawAnimation.begin().thenLoop("animation.critter_kingbunclew.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.critter_kingbunclew.attack");
    private static final RawAnimation HURT    = RawAnimation.begin().thenPlay("animation.critter_kingbunclew.hurt");
    private static final RawAnimation DEATH   = RawAnimation.begin().thenPlay("animation.critter_kingbunclew.death");

    // Single controller: idle/walk swap by movement, attack/hurt/death are
    // triggered on top of it.
    private static final String CONTROLLER = "main";
    public static final String TRIGGER_ATTACK = "attack";
    /** Attack timing: hit lands at 13 ticks; the attack clip lasts 25 ticks. */
    static final int STRIKE_TICKS = 13, CLIP_TICKS = 25;
    /**
     * Starts far in the past so the first hit always passes the CLIP_TICKS check in the hit
     * handler: with the tick counter at 0, 0 - (-1000) = 1000 > 25.
     */
    private int swingTick = -1000;
    public static final String TRIGGER_HURT = "hurt";
    public static final String TRIGGER_DEATH = "death";

    /** Plays the attack clip and remembers the tick the swing started. */
    public void beginSwing() { triggerAnim(CONTROLLER, TRIGGER_ATTACK); swingTick = this.f_19797_; }

    /**
     * Owned by this entity; GeckoLib keeps its per-instance animation state here.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Set once it lands a hit or is damaged by a living entity — gates
     *  whether a kill drops Critter's Dust (no free farm from a non-fight). */
    private boolean fought;

    public CritterKingbunclewEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds Critter Kingbunclew's values on top of the Monster base attributes; HEALTH, DAMAGE
        // and SPEED are shared with other code through the public constants.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, HEALTH)
                .m_22268_(Attributes.f_22281_, DAMAGE)
                .m_22268_(Attributes.f_22279_, SPEED)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22282_, 1.5);
    }

    @Override
    protected void m_8099_() {
        // Priority 0 keeps it afloat in water ahead of the melee goal.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Windup melee: approach, start the swing, then connect at STRIKE_TICKS.
        this.f_21345_.m_25352_(1, new WindupMeleeGoal(this, 1.0, true,
                this::beginSwing, () -> STRIKE_TICKS, () -> CLIP_TICKS));
        // Strolling, looking at players and looking around run at 6 to 8, so they only take over
        // while the windup melee at 1 is idle.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Retaliation comes first; player targeting is only the fallback.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Play the attack clip whenever a hit lands outside a running swing. */
    @Override
    public boolean m_7327_(Entity target) {
        // The fight flag and the clip both depend on the super call reporting a hit.
        boolean hit = super.m_7327_(target);
        if (hit) this.fought = true;
        // Only re-trigger once the last swing's clip has finished, so a
        // mid-clip hit doesn't restart it.
        if (hit && this.f_19797_ - swingTick > CLIP_TICKS) triggerAnim(CONTROLLER, TRIGGER_ATTACK);
        return hit;
    }

    /** A hit by a living entity counts as a fight and plays the hurt flinch.
     *  Only play the flinch while alive so it doesn't restart as he's dying. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Fight tracking runs only when damage was taken and only on the server, so the flag is
        // never set client-side.
        boolean took = super.m_6469_(source, amount);
        if (took && !this.m_9236_().f_46443_) {
            // Environmental and sourceless damage leave the flag alone, so no dust drops from
            // deaths with no fighter.
            if (source.m_7639_() instanceof LivingEntity) this.fought = true;
            if (this.m_6084_()) triggerAnim(CONTROLLER, TRIGGER_HURT);
        }
        return took;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The trigger comes first, while the entity is still processed as alive by the super call.
        if (!this.m_9236_().f_46443_) triggerAnim(CONTROLLER, TRIGGER_DEATH);
        super.m_6667_(source);
    }

    /** Was he actually fought (hit by a living entity, or him hitting them)? */
    public boolean hasFought() { return this.fought; }

    @Override
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("seltevan.fought", this.fought); }

    @Override
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); this.fought = tag.m_128471_("seltevan.fought"); }

    /** Drop on a kill — a stack of Critter's Dust (1–6, plus looting bonus). */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Base loot is always dropped; only the dust depends on the fight.
        super.m_7472_(source, looting, recentlyHit);

        // No free farm: only drop Critter's Dust if he was actually fought.
        if (!this.fought) return;

        // 1 + [0,5] gives 1–6; the looting bonus adds [0,looting], so Looting III gives 1–9.
        int dust = 1 + this.f_19796_.m_188503_(6) + (looting > 0 ? this.f_19796_.m_188503_(looting + 1) : 0);
        this.m_19983_(new ItemStack(ModItems.CRITTERS_DUSTS.get(), dust));
    }

    // ---- animation ----
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller, locomotion by movement; attack, hurt and death are
        // triggers on top.
        AnimationController<CritterKingbunclewEntity> main =
                new AnimationController<>(this, CONTROLLER, 5, this::locomotion);
        // The trigger names here must match the strings passed to triggerAnim.
        main.triggerableAnim(TRIGGER_ATTACK, ATTACK);
        main.triggerableAnim(TRIGGER_HURT, HURT);
        main.triggerableAnim(TRIGGER_DEATH, DEATH);
        controllers.add(main);
    }

    private PlayState locomotion(AnimationState<CritterKingbunclewEntity> state) {
        // setAndContinue keeps the loop running; the triggered clips override it while they play.
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }

    /**
     * Null is returned, so no ambient sound plays.
     */
    @Override protected SoundEvent m_7515_() { return null; }
    /**
     * Returning false means it never despawns by distance.
     */
    @Override public boolean m_6785_(double distance) { return false; }
    /**
     * Empty, so no step sound plays.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) { }
}
