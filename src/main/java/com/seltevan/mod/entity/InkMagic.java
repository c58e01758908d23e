package com.seltevan.mod.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Who ink magic may hurt: living targets other than the caster, except
 * creative or spectator players, fellow manus when a manus casts, and the
 * caster's own tamed creatures.
 */
public final class InkMagic {
    private InkMagic() {}

    public static boolean canHurt(@Nullable Entity owner, Entity target) {
        if (!(target instanceof LivingEntity living) || !living.m_6084_() || target == owner) return false;
        // creative and spectator players are never hit
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        // Manus casters never hurt other manus.
        if (owner != null && Manus.is(owner) && Manus.is(target)) return false;
        // The caster's own tamed creatures are spared; pets without an owner are still hit.
        if (owner != null && target instanceof OwnableEntity pet
                && owner.m_20148_().equals(pet.m_21805_())) return false;
        return true;
    }
}
