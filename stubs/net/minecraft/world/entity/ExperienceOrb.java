// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /** As the game's award: the amount comes down in orbs of the game's sizes, the largest that fit first. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = 1;
            for (int size : SIZES) if (amount >= size) { value = size; break; }
            amount -= value;
            // Always a new orb; the game first tries to merge the value into an orb already near
            // the spot.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, value));
        }
    }

    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};

    /** In water the orb drifts up slowly and is slowed sideways. */
    private void setUnderwaterMovement() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.99, Math.min(v.f_82480_ + 5.0E-4, 0.06), v.f_82481_ * 0.99);
    }
}
