// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends Entity {
    protected BlockPos f_31698_ = BlockPos.f_121853_;
    protected Direction f_31699_ = Direction.SOUTH;
    private AABB box;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    /** Width and height in pixels (16 a block). */
    public abstract int m_7076_();
    public abstract int m_7068_();

    protected void m_6022_(Direction facing) {
        this.f_31699_ = facing;
        m_146922_(facing.m_122435_());
        f_19859_ = m_146908_();
        m_7087_();
    }

    /** As the game's setPos: the position names the block it hangs in; the box follows. */
    @Override
    public void m_6034_(double x, double y, double z) {
        f_31698_ = BlockPos.m_274561_(x, y, z);
        m_7087_();
    }

    /**
     * As the game's recalculateBoundingBox: against the wall side of its block, centred on its width and height
     * (shifted half a block where a size is a whole even number of blocks), a box of its width and height and
     * 1/16 deep.
     */
    protected void m_7087_() {
        if (f_31699_ == null) return;
        Direction along = f_31699_.m_122428_();
        double x = f_31698_.m_123341_() + 0.5 - f_31699_.m_122429_() * 0.46875 + offs(m_7076_()) * along.m_122429_();
        double y = f_31698_.m_123342_() + 0.5 + offs(m_7068_());
        double z = f_31698_.m_123343_() + 0.5 - f_31699_.m_122431_() * 0.46875 + offs(m_7076_()) * along.m_122431_();
        super.m_6034_(x, y, z);
        double w = m_7076_() / 32.0, h = m_7068_() / 32.0, d = 1 / 32.0;
        box = f_31699_.m_122434_() == Direction.Axis.Z ? new AABB(x - w, y - h, z - d, x + w, y + h, z + d)
                : new AABB(x - d, y - h, z - w, x + d, y + h, z + w);
    }

    private static double offs(int size) { return size % 32 == 0 ? 0.5 : 0.0; }

    @Override
    public AABB m_20191_() { return box != null ? box : super.m_20191_(); }

    /**
     * Empty here; the game drops the entity's item and plays its placement sound.
     */
    public void m_5553_(Entity breaker) {}
    public void m_7084_() {}

    /**
     * As the game's survives: no block collides with its box, every block behind its cells is solid (the stand-in
     * has no diodes, which the game lets it hang on too), and no other hanging entity overlaps it.
     */
    public boolean m_7088_() {
        if (!m_9236_().m_45786_(this)) return false;
        int wide = Math.max(1, m_7076_() / 16), tall = Math.max(1, m_7068_() / 16);
        BlockPos behind = f_31698_.m_121945_(f_31699_.m_122424_());
        Direction along = f_31699_.m_122428_();
        for (int k = 0; k < wide; k++) {
            for (int l = 0; l < tall; l++) {
                BlockPos cell = behind.m_5484_(along, k + (wide - 1) / -2).m_5484_(Direction.UP, l + (tall - 1) / -2);
                if (!m_9236_().m_8055_(cell).m_280296_()) return false;
            }
        }
        return m_9236_().m_6249_(this, m_20191_(), e -> e instanceof HangingEntity).isEmpty();
    }
}
