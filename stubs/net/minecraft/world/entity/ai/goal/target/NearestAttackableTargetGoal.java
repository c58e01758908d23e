// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> type;
    private final int interval;
    private final Predicate<LivingEntity> selector;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        this(mob, type, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach,
            Predicate<LivingEntity> selector) {
        // mustReach is dropped and mustSee unused; the game checks sight and reachability.
        super(mob, mustSee);
        this.type = type;
        this.interval = m_186073_(interval); // halved as the game does, since the selector runs every other tick
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (interval > 0 && mob.m_217043_().m_188503_(interval) != 0) return false;
        double range = mob.m_21133_(Attributes.f_22277_);
        found = null;
        double best = Double.MAX_VALUE;
        // Only the box bounds the search; the game also caps distance at follow range.
        for (T e : mob.m_9236_().m_6443_(type, mob.m_20191_().m_82377_(range, 4.0, range),
                e -> selector == null || selector.test(e))) {
            double d = mob.m_20280_(e);
            if (d < best && m_26150_(e, TargetingConditions.f_26872_)) {
                best = d;
                found = e;
            }
        }
        return found != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(found); }
}
