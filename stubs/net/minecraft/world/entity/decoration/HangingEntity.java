// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HangingEntity extends Entity {
    protected BlockPos f_31698_ = BlockPos.f_121853_;
    protected Direction f_31699_ = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected void m_6022_(Direction facing) {
        this.f_31699_ = facing;
        m_146922_(facing.m_122435_());
        m_6034_(f_31698_.m_123341_() + 0.5 + facing.m_122429_() * 0.46875, f_31698_.m_123342_() + 0.5,
                f_31698_.m_123343_() + 0.5 + facing.m_122431_() * 0.46875);
    }

    public void m_5553_(Entity breaker) {}
    public void m_7084_() {}
    public boolean m_7088_() { return true; }
}
