// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract HitResult.Type m_6662_();

    public Vec3 m_82450_() { return location; }

    public enum Type { MISS, BLOCK, ENTITY }
}
