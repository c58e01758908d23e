// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;

    /**
     * Classes passed are ignored; the game spares attackers of those classes.
     */
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) {
        super(mob, true);
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        return attacker != null && mob.m_21213_() != timestamp && m_26150_(attacker, TargetingConditions.f_26872_);
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(mob.m_21188_());
        timestamp = mob.m_21213_();
    }
}
