package com.seltevan.mod.critter;

import com.seltevan.mod.entity.CarbunclewEntity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;

/**
 * Who a critter may fight.  A tamed critter leaves other players' pets alone
 * unless that pet struck first, at the critter or at its owner.  Everything
 * else, and anything an untamed critter meets, is fair game.
 */
public final class CritterTargeting {

    /**
     * Static helpers only; never instantiated.
     */
    private CritterTargeting() {}

    /** A creature some player has tamed or owns. */
    public static boolean isSomebodysPet(@Nullable LivingEntity entity) {
        // A missing target is never counted as a pet.
        if (entity == null) return false;
        // Critters are checked first, so their own tame flag decides before the tamable and
        // ownable checks.
        if (entity instanceof CarbunclewEntity critter) return critter.isTamed();
        if (entity instanceof TamableAnimal tamable) return tamable.m_21824_();
        if (entity instanceof AbstractHorse horse) return horse.m_30614_();
        // Any other ownable creature counts as a pet only while it has an owner.
        return entity instanceof OwnableEntity ownable && ownable.m_21805_() != null;
    }

    /** True when the target last hurt this critter or its owner. */
    public static boolean struckFirst(CarbunclewEntity critter, LivingEntity target) {
        // Compared by identity: the target must be the very entity that last hurt the critter.
        if (critter.m_21188_() == target) return true;
        Player owner = critter.getOwnerPlayer();
        return owner != null && owner.m_21188_() == target;
    }

    /**
     * May this critter open attacks on the target?  Untamed critters may
     * always; tamed ones may attack someone's pet only if it struck first.
     */
    public static boolean mayAttack(CarbunclewEntity critter, @Nullable LivingEntity target) {
        // No target or the critter itself imposes no restriction here; callers filter those cases
        // out separately.
        if (target == null || target == critter) return true;
        if (!critter.isTamed()) return true;
        if (!isSomebodysPet(target)) return true;
        return struckFirst(critter, target);
    }

    /**
     * The owner's current fight the critter may join: whoever hurt the owner,
     * or else whoever the owner hurt, within the last 100 ticks.
     */
    @Nullable
    public static LivingEntity ownersFight(CarbunclewEntity critter) {
        Player owner = critter.getOwnerPlayer();
        if (owner == null) return null;
        LivingEntity hurtBy = owner.m_21188_();
        // Recent means the hurt happened less than 100 ticks ago: at tick 500 the time must be
        // above 400.
        if (viable(critter, hurtBy) && owner.m_21213_() > owner.f_19797_ - 100) {
            return hurtBy;
        }
        // Only reached when the attacker is stale, dead or off limits, so the owner's own victim
        // comes second.
        LivingEntity struck = owner.m_21214_();
        if (viable(critter, struck) && owner.m_21215_() > owner.f_19797_ - 100) {
            return struck;
        }
        return null;
    }

    private static boolean viable(CarbunclewEntity critter, @Nullable LivingEntity target) {
        // Dead targets and the critter itself are rejected before the pet rule is checked.
        return target != null && target.m_6084_() && target != critter && mayAttack(critter, target);
    }
}
