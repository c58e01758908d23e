package com.seltevan.mod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Storm Spider — triple health and triple damage; every landed bite applies two
 * extra effects. Everything else is inherited from the vanilla spider.
 */
public class StormSpiderEntity extends Spider {
    /**
     * Applied as max health 48 and attack damage 6 below, not computed from these fields.
     */
    public static final double HEALTH_MULT = 3;
    public static final double DAMAGE_MULT = 3;

    /** Lift duration, ticks (= 1.5 s). */
    public static final int LIFT_TICKS = 30;

    public StormSpiderEntity(EntityType<? extends Spider> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_33815_() {
        return Spider.m_33815_()
                .m_22268_(Attributes.f_22276_, 48.0)
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    /**
     * On a landed bite, adds two short effects on top of the vanilla attack.
     */
    @Override
    public boolean m_7327_(Entity target) {
        // Effects follow only when the vanilla attack reports a hit on a living entity.
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity le) {
            // Same effect as the creeper lift, amplifier 0, for LIFT_TICKS.
            le.m_147207_(new MobEffectInstance(MobEffects.f_19620_, LIFT_TICKS, 0), this); // 1.5 s
            le.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 0), this); // 3 s
        }
        return hit;
    }

    public static boolean checkStormSpiderSpawnRules(EntityType<StormSpiderEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }
}
