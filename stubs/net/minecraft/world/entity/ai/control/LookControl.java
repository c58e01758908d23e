// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head straight to what it is told to look at. */
public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_148051_(Entity entity) { m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()); }

    /**
     * Limits ignored here; the game turns gradually within them.
     */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) { m_148051_(entity); }

    public void m_24946_(double x, double y, double z) {
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20188_();
        double dz = z - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-5 && Math.abs(dy) < 1.0E-5) return;
        mob.m_5616_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f);
        mob.m_146926_((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
    }
}
