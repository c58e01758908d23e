// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter);

    List<? extends Player> m_6907_();

    /**
     * Spectators are kept here, as the filter accepts every entity; the game's overload filters
     * spectators out.
     */
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) {
        return m_6443_(clazz, box, e -> true);
    }

    /**
     * Also keeps spectators, unlike the game's overload, which leaves them out.
     */
    default List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    @Nullable
    default Player m_45930_(Entity entity, double distance) {
        return nearestPlayer(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false);
    }

    @Nullable
    private Player nearestPlayer(double x, double y, double z, double distance, boolean excludeCreative) {
        Player best = null;
        double bestSq = -1;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || excludeCreative && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestSq < 0 || d < bestSq)) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    @Nullable
    default Player m_5788_(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestSq = -1;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestSq < 0 || d < bestSq)) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    @Nullable
    default Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (uuid.equals(p.m_20148_())) return p;
        return null;
    }

}
