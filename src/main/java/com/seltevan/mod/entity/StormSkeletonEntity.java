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
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Storm Skeleton — triple health, triple arrow damage, and a configurable spell.
 * Keeps its bow half of the time and spawns empty-handed otherwise.
 */
public class StormSkeletonEntity extends Skeleton {

    /** 3× health. */
    public static final double HEALTH_MULT = 3;
    /** 3× damage — arrows via the arrow hook, melee via the attribute. */
    public static final double DAMAGE_MULT = 3;
    /** Chance to keep the bow. */
    public static final float BOW_CHANCE = 0.5f;
    /** Spell cooldown, ticks (= 10 s). */
    public static final int SPELL_COOLDOWN = 200;

    public StormSkeletonEntity(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    /**
     * Max health 60 and attack damage 6; the melee multiplier lives only in this attribute value.
     */
    public static AttributeSupplier.Builder m_32166_() {
        return AbstractSkeleton.m_32166_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 1 runs ahead of the skeleton's attack goals.
        this.f_21345_.m_25352_(1, new StormCastGoal(this, SelteVanCommonConfig.STORM_SKELETON_SPELL.get(), 1, SPELL_COOLDOWN, 16));
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // The base call equips the bow first; the roll below may then strip it.
        super.m_213945_(random, difficulty); // hands out the bow
        // Rolls in [0,1); a roll of 0.5 or more clears the hand, so about half keep the bow.
        if (random.m_188501_() >= BOW_CHANCE) {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_); // empty-handed
        }
    }

    @Override
    protected AbstractArrow m_7932_(ItemStack arrow, float velocity) {
        AbstractArrow abstractArrow = super.m_7932_(arrow, velocity);
        // Arrows hit for 3× their base damage.
        double dmg = abstractArrow.m_36789_();
        abstractArrow.m_36781_(dmg * DAMAGE_MULT);
        return abstractArrow;
    }

    public static boolean checkStormSkeletonSpawnRules(EntityType<StormSkeletonEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }
}
