// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.phys.Vec3;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack;
    private int pickupDelay;
    private boolean unlimitedLifetime;
    private UUID thrower;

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
    /**
     * Only sets a flag that nothing here reads, since items never despawn in this stub.
     */
    public void m_149678_() { this.unlimitedLifetime = true; }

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
        m_6478_(MoverType.SELF, v);
        boolean onGround = m_20096_();
        double slow = onGround ? 0.6 * 0.98 : 0.98;
        m_20334_(v.f_82479_ * slow, onGround ? 0.0 : v.f_82480_ * 0.98, v.f_82481_ * slow);
    }

    /** In water the item floats up slowly and is slowed sideways. */
    private void setUnderwaterMovement() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.99, v.f_82480_ + (v.f_82480_ < 0.06 ? 5.0E-4 : 0.0), v.f_82481_ * 0.99);
    }
}
