// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.phys.Vec3;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ItemEntity extends Entity {
    private ItemStack stack;
    private int pickupDelay;
    private boolean unlimitedLifetime;
    private UUID thrower;
    private boolean onGround;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.stack = ItemStack.f_41583_;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    public void m_32052_(UUID thrower) { this.thrower = thrower; }

    /** The entity that threw the item, if it is still in this level. */
    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(thrower) : null;
    }

    public ItemStack m_32055_() { return stack; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    public void m_32060_() { this.pickupDelay = 10; }
    public void m_149678_() { this.unlimitedLifetime = true; }

    @Override
    public boolean m_20096_() { return onGround; }

    /**
     * As the game's tick: the pickup delay runs down (32767, "never", does not), gravity pulls 0.04 a tick unless the
     * item has none, it moves by its velocity and lands on the first solid block below (then it is on ground), and
     * the air keeps 98 % of its speed (the ground 59 % sideways). No water, merging or despawning in the stand-in.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        Vec3 v = m_20068_() ? m_20184_() : m_20184_().m_82520_(0.0, -0.04, 0.0);
        double x = m_20185_() + v.f_82479_, y = m_20186_() + v.f_82480_, z = m_20189_() + v.f_82481_;
        double floor = floorBelow(x, m_20186_(), z);
        onGround = v.f_82480_ <= 0.0 && y <= floor;
        if (onGround) y = floor;
        m_6034_(x, y, z);
        double slow = onGround ? 0.6 * 0.98 : 0.98;
        m_20334_(v.f_82479_ * slow, onGround ? 0.0 : v.f_82480_ * 0.98, v.f_82481_ * slow);
    }

    /** The top of the first block below the feet (or holding them) whose collision shape is not empty. */
    private double floorBelow(double x, double feet, double z) {
        Level level = m_9236_();
        for (int y = (int) Math.floor(feet); y >= level.m_141937_(); y--) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            double top = shape.m_83281_() ? Double.POSITIVE_INFINITY : y + shape.m_83297_(Direction.Axis.Y);
            if (top <= feet + 1.0E-7) return top;
        }
        return Double.NEGATIVE_INFINITY;
    }

    /** In water the item floats up slowly and is slowed sideways. */
    private void setUnderwaterMovement() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.99, v.f_82480_ + (v.f_82480_ < 0.06 ? 5.0E-4 : 0.0), v.f_82481_ * 0.99);
    }
}
