package com.seltevan.mod.entity;

import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Storm Zombie — triple health and triple damage, a configurable spell, a chance
 * to spawn holding a sword, and no reinforcement calls.
 */
public class StormZombieEntity extends Zombie {

    /** 3× health. */
    public static final double HEALTH_MULT = 3;
    /** 3× damage. */
    public static final double DAMAGE_MULT = 3;

    /** Chance to spawn holding a sword. */
    public static final float SWORD_CHANCE = 0.35f;

    /** Spell cooldown, ticks (= 10 s). */
    public static final int SPELL_COOLDOWN = 200;

    public StormZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Health 60 and attack 9, three times the vanilla 20 and 3.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                // No reinforcement spawns.
                .m_22268_(Attributes.f_22287_, 0.0);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 runs ahead of the zombie's attack goals.
        this.f_21345_.m_25352_(1, new StormCastGoal(this, SelteVanCommonConfig.STORM_ZOMBIE_SPELL.get(), 1, SPELL_COOLDOWN, 12));
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        super.m_213945_(random, difficulty);
        // A roll below 0.35 overwrites whatever the base equipment gave.
        if (random.m_188501_() < SWORD_CHANCE) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42425_));
        }
    }

    // Does not convert when submerged.
    @Override
    protected boolean m_7593_() { return false; }

    public static boolean checkStormZombieSpawnRules(EntityType<StormZombieEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }
}
