// Plain stand-in for Minecraft's client: the camera, following the camera entity's eye position and rotation.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity() { return Minecraft.m_91087_().m_91288_(); }

    /**
     * With no camera entity this gives the origin, whereas Minecraft's camera keeps the position
     * from its last setup.
     */
    public Vec3 m_90583_() {
        Entity e = entity();
        return e == null ? new Vec3(0.0, 0.0, 0.0) : e.m_146892_();
    }

    public float m_90590_() {
        Entity e = entity();
        return e == null ? 0.0F : e.m_146908_();
    }

    private float xRot() {
        Entity e = entity();
        return e == null ? 0.0F : e.m_146909_();
    }

    public Quaternionf m_253121_() {
        float deg = (float) Math.PI / 180.0F;
        return new Quaternionf().rotationYXZ(-m_90590_() * deg, xRot() * deg, 0.0F);
    }

    public Vector3f m_253058_() { return new Vector3f(0.0F, 0.0F, 1.0F).rotate(m_253121_()); }
    public Vector3f m_253028_() { return new Vector3f(0.0F, 1.0F, 0.0F).rotate(m_253121_()); }
    public Vector3f m_252775_() { return new Vector3f(1.0F, 0.0F, 0.0F).rotate(m_253121_()); }
}
