package com.seltevan.mod.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The Arcanist mark, a beneficial status. One effect is registered per aura
 * colour besides the plain mark; they all share this class and differ only by
 * registry id.
 */
public class ArcanistAuraEffect extends MobEffect {

    public ArcanistAuraEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x55CCDD);
    }

    /**
     * Returning false means no per-tick hook ever runs for any aura colour.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // No per-tick behaviour.
        return false;
    }

    /**
     * Reports true for every colour, as all marks share this class.
     */
    @Override
    public boolean m_19486_() {
        return true;
    }
}
