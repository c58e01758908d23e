// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = new TargetingConditions();

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        // as the game's canBeSeenAsEnemy: a creative player is no one's target
        return target != null && attacker != target && target.m_6084_() && !target.m_5833_()
                && !(target instanceof Player p && p.m_7500_());
    }
}
