// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** What the entity hits moving by its delta movement this tick: the nearest entity on the way, else the block clip. */
    public static HitResult m_278158_(Entity entity, Predicate<Entity> filter) {
        Level level = entity.m_9236_();
        Vec3 from = entity.m_20182_();
        Vec3 to = from.m_82549_(entity.m_20184_());
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        to = hit.m_82450_();
        AABB sweep = entity.m_20191_().m_82400_(entity.m_20184_().m_82553_() + 1.0);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity other : level.m_6249_(entity, sweep, filter)) {
            Optional<Vec3> at = other.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent()) {
                double d = from.m_82557_(at.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = other;
                }
            }
        }
        return best != null ? new EntityHitResult(best) : hit;
    }
}
