// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        super(type, level);
        m_5602_(shooter);
        // Allows a null shooter, left unplaced; the game's constructor dereferences it.
        if (shooter != null) m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
    }

    public double m_36789_() { return baseDamage; }
    public void m_36781_(double damage) { this.baseDamage = damage; }

    protected float getWaterInertia() { return 0.6F; }
}
