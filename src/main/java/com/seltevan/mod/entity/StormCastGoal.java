package com.seltevan.mod.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Shared mob spell-cast goal for the Storm reskins. Owns the cooldown and hands
 * the cast itself to {@link StormSpellBridge}; if the bridge cannot cast, the mob
 * simply fights without its spell.
 */
public class StormCastGoal extends Goal {

    private final Mob mob;
    private final String spellId;
    private final int spellLevel;
    private final int cooldownTicks;
    private final double rangeSqr;

    private int cooldown;

    public StormCastGoal(Mob mob, String spellId, int spellLevel, int cooldownTicks, double range) {
        this.mob = mob;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        // Clamped to at least 1 so the random start below has a positive bound.
        this.cooldownTicks = Math.max(1, cooldownTicks);
        this.rangeSqr = range * range;
        // Randomize the first cast so a group of mobs does not cast together.
        this.cooldown = mob.m_217043_().m_188503_(this.cooldownTicks);
        // LOOK only: movement and attack goals keep running.
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The countdown lives in canUse, so it only ticks while the goal selector polls this goal.
        if (this.cooldown > 0) { this.cooldown--; return false; }
        LivingEntity target = this.mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // Squared distance against squared range; a mob exactly at range may still cast.
        if (this.mob.m_20280_(target) > this.rangeSqr) return false;
        // Requires current line of sight from the mob's sensing.
        return this.mob.m_21574_().m_148306_(target);
    }

    @Override
    public boolean m_8045_() { return false; }

    @Override
    public void m_8056_() {
        LivingEntity target = this.mob.m_5448_();
        if (target != null) this.mob.m_21563_().m_24960_(target, 30f, 30f);
        // A failed or unavailable cast leaves the cooldown at zero, so the goal retries on the
        // next poll.
        if (StormSpellBridge.cast(this.mob, this.spellId, this.spellLevel)) {
            this.cooldown = this.cooldownTicks;
        }
    }
}
