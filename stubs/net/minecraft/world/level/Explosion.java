// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    /** No knockback is dealt here, so no player is ever pushed. */
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = interaction;
    }

    /** Collects the blocks within the blast radius that can be destroyed. */
    public void m_46061_() {
        // Takes every block in the sphere whose destroy time is not negative, ignoring blast
        // resistance, and hurts or pushes no entity; the game casts rays whose power falls off by
        // each block's resistance.
        toBlow.clear();
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = centre.m_7918_(dx, dy, dz);
                    BlockState s = level.m_8055_(p);
                    if (!s.m_60795_() && s.m_60800_(level, p) >= 0.0F && s.m_60819_().m_76178_()) toBlow.add(p);
                }
            }
        }
        double reach = radius * 2.0;
        List<Entity> hit = level.m_6249_(source, new net.minecraft.world.phys.AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> e.m_20275_(x, y, z) <= reach * reach);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, this, hit));
    }

    /** Removes the collected blocks (on the server). */
    public void m_46075_(boolean spawnParticles) {
        if (level.m_5776_() || !m_254884_()) return;
        // Ignores fire and drops nothing, unlike the game.
        for (BlockPos p : toBlow) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_254884_() { return blockInteraction != BlockInteraction.KEEP; }

    public List<BlockPos> m_46081_() { return toBlow; }

    public Map<Player, Vec3> m_46078_() { return hitPlayers; }

    // Forge additions
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    @Nullable
    public Entity getExploder() { return source; }

    public enum BlockInteraction { KEEP, DESTROY }
}
