// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = new TargetingConditions();

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        return target != null && attacker != target && target.m_6084_() && !target.m_5833_();
    }
}
