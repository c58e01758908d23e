// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_;
    protected double f_25727_;
    protected double f_25728_;
    private final double speed;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.f_25725_ = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // One chance in 120; the game halves that interval to 60.
        if (f_25725_.m_217043_().m_188503_(120) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        f_25726_ = pos.f_82479_;
        f_25727_ = pos.f_82480_;
        f_25728_ = pos.f_82481_;
        return true;
    }

    @Override
    public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, speed); }

    @Override
    public void m_8041_() { f_25725_.m_21573_().m_26573_(); }

    /** A random spot up to 10 blocks away horizontally and 7 vertically. */
    protected Vec3 m_7037_() {
        var r = f_25725_.m_217043_();
        // Any offset is taken, even inside blocks; the game's goal looks for a reachable spot.
        return new Vec3(f_25725_.m_20185_() + r.m_188503_(21) - 10, f_25725_.m_20186_() + r.m_188503_(15) - 7,
                f_25725_.m_20189_() + r.m_188503_(21) - 10);
    }
}
