// Plain stand-in for Minecraft's client: a dimension's sky settings.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    private final float cloudLevel;

    public DimensionSpecialEffects(float cloudLevel) {
        this.cloudLevel = cloudLevel;
    }

    public float m_108871_() { return cloudLevel; }
}
