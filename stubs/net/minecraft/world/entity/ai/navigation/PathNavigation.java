// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob straight at where it was sent, with no path finding: each server tick (the mob calls
 * {@link #m_7638_}) it steps its movement speed times the asked speed along the ground, facing the way it goes,
 * and is done once within a block of the spot (the game's paths end within accuracy 1 too).
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here, even for an unreachable spot; the game answers false when no path is
        // found.
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public void m_26573_() { destination = null; }
    public boolean m_26571_() { return destination == null; }

    public void m_7638_() {
        if (destination == null) return;
        double dx = destination.f_82479_ - mob.m_20185_(), dz = destination.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= 1.0) {
            destination = null;
            return;
        }
        double step = Math.min(dist, speed * mob.m_21133_(Attributes.f_22279_));
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.m_146922_(yaw);
        mob.m_5618_(yaw);
        mob.m_6034_(mob.m_20185_() + dx / dist * step, mob.m_20186_(), mob.m_20189_() + dz / dist * step);
    }
}
