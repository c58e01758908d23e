// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    public Vec3 m_45693_() { return to; }

    public Vec3 m_45702_() { return from; }

    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (block) {
            case COLLIDER -> state.m_60742_(level, pos, collisionContext);
            case OUTLINE -> state.m_60651_(level, pos, collisionContext);
        };
    }

    boolean fluidHits() { return fluid != Fluid.NONE; }

    public enum Block { COLLIDER, OUTLINE }

    /**
     * Only NONE and ANY exist here, and any fluid counts as a hit; the game also has SOURCE_ONLY
     * and WATER to choose which fluids stop the ray.
     */
    public enum Fluid { NONE, ANY }
}
