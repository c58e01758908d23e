package com.seltevan.mod.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The Storm Syndrome mark, a harmful status with no per-tick behaviour of its
 * own.
 */
public class StormSyndromeEffect extends MobEffect {

    public StormSyndromeEffect() {
        // Harmful, so it is reported as a negative effect; the tick hook below never fires.
        super(MobEffectCategory.HARMFUL, 0x6B0ECC);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
