// Plain stand-in for Forge: a projectile is about to hit something; cancelling stops the impact.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    private final Projectile projectile;

    /**
     * ray is dropped; Forge keeps it for getRayTraceResult().
     */
    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
    }
}
