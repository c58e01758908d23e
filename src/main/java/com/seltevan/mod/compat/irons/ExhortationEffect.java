package com.seltevan.mod.compat.irons;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * A beneficial effect that raises attack damage and Iron's spell power per
 * rank, and reduces incoming damage by {@link #ward(int)} while active.
 */
public class ExhortationEffect extends MobEffect {
    /**
     * Fixed UUIDs let the same modifier be found and removed again; changing them would leave old
     * modifiers stuck on saved entities.
     */
    private static final UUID ATTACK = UUID.fromString(
        "5a0e7b1c-6f2d-4d8e-9c1a-50e7a0e70001");
    private static final UUID SPELL = UUID.fromString(
        "5a0e7b1c-6f2d-4d8e-9c1a-50e7a0e70002");

    /** Bonus per rank: multiplier on attack damage and additive spell power. */
    public static final double PER_RANK = 0.08;

    public ExhortationEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF6DE94);
        // Multiplies total attack damage by 8 percent per rank.
        this.m_19472_(Attributes.f_22281_, ATTACK.toString(), PER_RANK,
            AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** Fraction of incoming damage blocked at the given amplifier. */
    public static float ward(int amplifier) {
        // Amplifier 0 gives 0.08, amplifier 2 gives 0.16; a negative amplifier is treated as 0.
        return 0.04f + 0.04f * (Math.max(0, amplifier) + 1);
    }

    /** Adds the spell-power modifier, replacing any previous one. */
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        super.m_6385_(entity, map, amplifier);
        var power = map.m_22146_(AttributeRegistry.SPELL_POWER.get());
        if (power != null) {
            // The old modifier is removed first, because adding a UUID that is already present
            // fails.
            power.m_22120_(SPELL);
            // Spell power is additive: amplifier 1 adds 0.16.
            power.m_22125_(new AttributeModifier(SPELL, "Exhortation IX",
                PER_RANK * (amplifier + 1),
                AttributeModifier.Operation.ADDITION));
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        super.m_6386_(entity, map, amplifier);
        var power = map.m_22146_(AttributeRegistry.SPELL_POWER.get());
        if (power != null) {
            power.m_22120_(SPELL);
        }
    }

    /** Reduces incoming damage while the effect is active. */
    static void onHurt(LivingHurtEvent event) {
        var e = event.getEntity();
        // The effect is looked up through SonettoSchool's registry object, so that object must be
        // registered before damage events fire.
        var inst = e.m_21124_(SonettoSchool.EXHORTATION.get());
        if (inst == null) return;
        // Scales the damage after the ward, for example 10 damage at amplifier 0 becomes 9.2.
        event.setAmount(event.getAmount() * (1 - ward(inst.m_19564_())));
    }
}
