// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class TargetGoal extends Goal {
    final Mob mob;
    private final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8036_() { return false; }

    /**
     * Continues at any distance, seen or not; the game drops far or long-unseen targets.
     */
    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && TargetingConditions.f_26872_.m_26885_(mob, target);
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }

    protected boolean m_26150_(LivingEntity target, TargetingConditions conditions) {
        return conditions.m_26885_(mob, target);
    }
}
