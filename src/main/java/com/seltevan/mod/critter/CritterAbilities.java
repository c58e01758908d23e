package com.seltevan.mod.critter;

import com.seltevan.mod.entity.CarbunclewEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/** The powers' questions before they are acted on: who is a foe, who is an ally. */
public final class CritterAbilities {
    private CritterAbilities() {}

    /**
     * Creatures a multi-target stroke may strike: hostiles and the critter's current
     * target, never the owner or the owner's tamed critters, and only those
     * {@link CritterTargeting#mayAttack} allows.
     */
    public static List<LivingEntity> foesNear(CarbunclewEntity critter, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        UUID owner = critter.getOwnerUUID();
        LivingEntity target = critter.m_5448_();
        // The box search is cube-shaped. Line 328 then cuts it down to a true sphere of the given
        // radius.
        for (LivingEntity e : critter.m_9236_().m_6443_(LivingEntity.class,
                critter.m_20191_().m_82400_(radius), LivingEntity::m_6084_)) {
            if (e == critter) continue;
            if (critter.m_20280_(e) > radius * radius) continue;
            // The owner and any critter tamed by the same owner are skipped before the hostility
            // test. An owned hostile can therefore never be picked.
            if (owner != null && (owner.equals(e.m_20148_()) || sameSide(owner, e))) continue;
            // Hostile-only, plus the critter's current target.
            boolean valid = e == target || (e instanceof Enemy);
            if (!valid) continue;
            if (CritterTargeting.mayAttack(critter, e)) out.add(e);
        }
        return out;
    }

    /**
     * The critter itself, plus, if it is tamed, its owner and the owner's other tamed
     * critters in range.
     */
    public static List<LivingEntity> alliesNear(CarbunclewEntity critter, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        out.add(critter);
        UUID owner = critter.getOwnerUUID();
        // An untamed or ownerless critter counts only itself as an ally.
        if (!critter.isTamed() || owner == null) return out;
        Player player = critter.getOwnerPlayer();
        // A spectating owner is left out.
        if (player != null && !player.m_5833_() && critter.m_20280_(player) <= radius * radius) {
            out.add(player);
        }
        for (CarbunclewEntity other : critter.m_9236_().m_6443_(CarbunclewEntity.class,
                critter.m_20191_().m_82400_(radius), LivingEntity::m_6084_)) {
            if (other == critter || !sameSide(owner, other)) continue;
            if (critter.m_20280_(other) <= radius * radius) out.add(other);
        }
        return out;
    }

    private static boolean sameSide(UUID owner, LivingEntity e) {
        // Only a tamed carbunclew with the same owner counts as the same side. The owner themself
        // is not matched here.
        return e instanceof CarbunclewEntity c && c.isTamed() && owner.equals(c.getOwnerUUID());
    }
}
