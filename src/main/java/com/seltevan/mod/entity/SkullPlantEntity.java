/*
 * Gives a CarbunclewEntity species a cooldown-gated snare and a separate heal-on-death hook. Each
 * m_8107_ call counts snareCooldown down. At zero it checks the m_5448_ target for liveness,
 * range, staying and line of sight. If all pass, snare resets the cooldown, fires the "ability"
 * animation trigger, applies the effect, strikes and lifesteals. graveBloom shares no state with
 * that path.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterArtifacts;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Skull Plant — an ambush predator whose snare slows its target nearly
 * to a standstill and drains health back into the plant.
 */
public class SkullPlantEntity extends CarbunclewEntity {

    // ── BALANCE TUNING ───────────────────────────────────────────
    /** Snare range. */
    public static final double SNARE_RANGE = 10.0D;
    /** Cast interval in ticks (10 s). */
    public static final int SNARE_COOLDOWN = 200;
    /** Target rooted + slowed, in ticks (2.5 s). */
    public static final int SNARE_TICKS = 50;
    /** Strike damage as a fraction of attack damage. */
    public static final float SNARE_DRAIN = 0.4F;
    /** Grave-Bloom radius. */
    public static final double BLOOM_RADIUS = 8.0D;
    // ─────────────────────────────────────────────────────────────

    // Species stat bias.
    private static final double[] BIAS = {1.0, 1.0, 1.1, 0.85};

    /**
     * Starts at 60, so the first snare can come no sooner than 60 m_8107_ calls after creation;
     * snare sets it back to SNARE_COOLDOWN.
     */
    private int snareCooldown = 60;

    public SkullPlantEntity(EntityType<? extends net.minecraft.world.entity.PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected double attackImpactSeconds() { return 0.34; }
    @Override
    protected double attackClipSeconds() { return 0.7; }
    @Override
    public String speciesId() { return "skull_plant"; }
    @Override
    protected double[] speciesBias() { return BIAS; }

    @Override
    protected void registerSpeciesTriggers(software.bernie.geckolib.core.animation.AnimationController<CarbunclewEntity> main) {
        // Binds the "ability" trigger name, which snare fires on the "main" controller, to the
        // non-looping "snare" clip.
        main.triggerableAnim("ability", clip("snare", false));
    }

    // ─── ABILITY: Drain Snare ────────────────────────────────────

    @Override
    public void m_8107_() {
        super.m_8107_();
        // While m_5776_ is true nothing past here runs, not even the countdown; the ServerLevel
        // cast handed to snare is only reached past this guard.
        if (m_9236_().m_5776_()) return;

        // Once at zero the cooldown stays there, so the checks below repeat on each call until one
        // passes.
        if (snareCooldown > 0) { snareCooldown--; return; }

        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || isStaying()) return;
        if (m_20280_(target) > SNARE_RANGE * SNARE_RANGE) return;
        if (!m_142582_(target)) return;

        snare((ServerLevel) m_9236_(), target);
    }

    private void snare(ServerLevel level, LivingEntity target) {
        snareCooldown = SNARE_COOLDOWN;
        triggerAnim("main", "ability");
        m_21563_().m_148051_(target);

        // Root in place + slow.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, SNARE_TICKS, 6), this);

        // Strike, then heal by the health actually taken.
        float before = target.m_21223_();
        // Damage is the attribute value times 0.4; an attribute of 5.0 gives 2.0.
        float drain = (float) m_21133_(Attributes.f_22281_) * SNARE_DRAIN;
        // Healing, lifesteal and onHit only follow when m_6469_ returns true; a refused hit still
        // leaves the effect, particles and sounds.
        if (target.m_6469_(m_269291_().m_269104_(this, this), drain)) {
            // Uses the m_21223_ drop rather than drain: a 2.0 hit that moves health from 20 to 19
            // yields 1.0, and a rise clamps to 0.
            float taken = Math.max(0.0F, before - target.m_21223_());
            m_5634_(taken);
            CritterArtifacts.lifesteal(this, taken);
            CritterArtifacts.onHit(this, target);
        }

        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_152549_.m_49966_()),
                target.m_20185_(), target.m_20186_() + 0.1, target.m_20189_(),
                40, 0.45, 0.1, 0.45, 0.15);
        level.m_8767_(ParticleTypes.f_123746_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                6, 0.3, 0.4, 0.3, 0.02);
        level.m_5594_(null, target.m_20183_(), net.minecraft.sounds.SoundEvents.f_144206_,
                SoundSource.NEUTRAL, 1.2F, 0.7F);
        m_5496_(SoundEvents.f_12404_, 1.0F, 0.8F);
    }

    // ─── BLOODLINE: Grave-Bloom ──────────────────────────────────

    /**
     * Feeds on a death: heals a fifth of max health and draws a particle
     * arc from the corpse. Ignores its own kind and its owner.
     */
    public void graveBloom(LivingEntity dead) {
        // Returns for any CarbunclewEntity, not just this species; equals is called on the dead
        // entity's UUID, so a null getOwnerUUID simply fails to match.
        if (!m_6084_() || dead == this || dead instanceof CarbunclewEntity
                || dead.m_20148_().equals(getOwnerUUID())) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // Heals 0.2 of m_21233_, e.g. 4.0 when that is 20.
        m_5634_(m_21233_() * 0.2F);
        double dx = m_20185_() - dead.m_20185_();
        // dy runs from the corpse's m_20186_ to this plant's m_20188_, so the arc ends at that
        // height plus the 0.5 offset.
        double dy = m_20188_() - dead.m_20186_();
        double dz = m_20189_() - dead.m_20189_();
        // Eight points, t from 0.125 to 1.0, so none sits on the corpse; the sine lift adds 0.8 at
        // t = 0.5 and about 0 at t = 1.
        for (int i = 1; i <= 8; i++) {
            double t = i / 8.0;
            level.m_8767_(ParticleTypes.f_123745_,
                    dead.m_20185_() + dx * t,
                    dead.m_20186_() + 0.5 + dy * t + Math.sin(t * Math.PI) * 0.8,
                    dead.m_20189_() + dz * t, 1, 0.0, 0.0, 0.0, 0.0);
        }
        m_5496_(SoundEvents.f_12404_, 0.8F, 1.3F);
    }
}
