// Plain stand-in for Minecraft's client: the view frustum (nothing is culled: every box counts as visible).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean m_113029_(AABB box) { return true; }
}
