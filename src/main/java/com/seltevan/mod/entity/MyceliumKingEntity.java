package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterAbilities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Mycelium King: a stronger Mushroom Lion. Its roar reaches wider, recharges
 * faster and grants stronger Regeneration; afterwards it roots nearby foes
 * with a brief heavy slowness and releases a spore burst.
 */
public class MyceliumKingEntity extends MushroomLionEntity {

    /**
     * Wider than the lion's 4.5, giving a squared check of 36.
     */
    public static final double BLOOM_ROAR_RADIUS = 6.0;
    public static final double BLOOM_HEAL_RADIUS = 9.0;
    /**
     * 180 ticks, about 9 s, against the lion's 240.
     */
    public static final int BLOOM_COOLDOWN = 180;

    public MyceliumKingEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override protected double attackImpactSeconds() { return 0.35; }
    @Override protected double attackClipSeconds() { return 0.7; }
    @Override public String speciesId() { return "mycelium_king"; }
    /**
     * Higher multipliers than the lion's {1.25, 1.0, 1.00, 0.95}.
     */
    private static final double[] BIAS = {1.7, 1.3, 1.35, 1.00};
    @Override protected double[] speciesBias() { return BIAS; }

    @Override protected double roarRadius() { return BLOOM_ROAR_RADIUS; }
    @Override protected double healRadius() { return BLOOM_HEAL_RADIUS; }
    @Override protected int roarCooldownTicks() { return BLOOM_COOLDOWN; }
    @Override protected int regenAmplifier() { return 1; } // Regen II

    public static final int ROOT_TICKS = 40;

    @Override
    protected void afterRoar(ServerLevel level) {
        // Root nearby foes in place after the roar.
        for (LivingEntity foe : CritterAbilities.foesNear(this, roarRadius())) {
            // Amplifier 3 is Slowness IV for 40 ticks, about 2 s; the foes are picked again after
            // the knockback, so any pushed past 6 blocks escape it.
            foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ROOT_TICKS, 3), this); // Slowness IV ~2s
            level.m_8767_(ParticleTypes.f_123757_,
                    foe.m_20185_(), foe.m_20186_() + 0.1, foe.m_20189_(), 20, 0.4, 0.05, 0.4, 0);
        }
        // Spore burst around the king.
        level.m_8767_(ParticleTypes.f_175827_,
                m_20185_(), m_20186_() + 1.0, m_20189_(), 30, BLOOM_ROAR_RADIUS * 0.45, 0.8, BLOOM_ROAR_RADIUS * 0.45, 0.01);
    }
}
