// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * Every level reports the overworld's range here; the game takes height and minimum build
     * height from the dimension type, so the Nether gives 256 and 0.
     */
    default int m_141928_() { return 384; }

    default int m_141937_() { return -64; }

    default int m_151558_() { return m_141937_() + m_141928_(); }

    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Hits always report this face, unlike the game, which gives the face of the shape that
        // was struck.
        Direction face = Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_);
        if (len < 1.0E-7) return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
        int steps = (int) Math.ceil(len * 8.0);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(p);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = m_8055_(pos);
            VoxelShape shape = ctx.m_45694_(state, this, pos);
            boolean fluidHit = ctx.fluidHits() && !state.m_60819_().m_76178_();
            if (fluidHit || !shape.m_83281_()) {
                if (fluidHit) return new BlockHitResult(p, face, pos, false);
                for (AABB box : shape.m_83299_()) {
                    java.util.Optional<Vec3> hit = box.m_82338_(pos).m_82371_(from, to);
                    if (hit.isPresent()) return new BlockHitResult(hit.get(), face, pos, false);
                }
            }
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }
}
