package com.seltevan.mod.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The Corrode status effect. Its amplifier is the stack count minus one (up to
 * {@link #MAX_STACKS}); each stack lowers max health and the effect deals
 * periodic damage that scales with the stacks.
 */
public class CorrodeEffect extends MobEffect {

    /** The "corrode" damage type used for the periodic damage. */
    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("seltevan", "corrode"));

    /** The highest stack count; the amplifier ceiling is one below it. */
    public static final int MAX_STACKS = 5;

    /** Length of each applied instance, in ticks. */
    public static final int DURATION = 120;

    /** Ticks between damage hits. */
    private static final int DAMAGE_EVERY = 40;

    public CorrodeEffect() {
        super(MobEffectCategory.HARMFUL, 0x1B2A2E);
        // −1 max health per stack.
        m_19472_(Attributes.f_22284_, "7c0e5b54-3f1e-4a3c-9d7a-0b6a8f1c2e41",
                -1.0, AttributeModifier.Operation.ADDITION);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Every 40 ticks; a 120-tick instance therefore hits on ticks 120, 80 and 40.
        return duration % DAMAGE_EVERY == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // One corrosion-damage hit per DAMAGE_EVERY, scaled to the stack.
        DamageSource src = new DamageSource(entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DAMAGE));
        // Half a heart per stack: amplifier 4 deals 2.5 damage a hit.
        entity.m_6469_(src, 0.5F * (amplifier + 1));
    }

    /**
     * Add one stack: re-applies the effect with the amplifier raised by one
     * (capped at {@link #MAX_STACKS} - 1) and a fresh {@link #DURATION}.
     */
    public static void addStack(LivingEntity entity) {
        MobEffectInstance now = entity.m_21124_(ModEffects.CORRODE.get());
        // The first stack is amplifier 0; further stacks stop at 4 and just refresh duration.
        int level = now == null ? 0 : Math.min(MAX_STACKS - 1, now.m_19564_() + 1);
        if (now != null) {
            // Removed first so the re-added instance replaces it with the new amplifier and full
            // duration instead of merging.
            entity.m_21195_(ModEffects.CORRODE.get());
        }
        entity.m_7292_(new MobEffectInstance(ModEffects.CORRODE.get(),
                DURATION, level, true, true, true));
    }
}
