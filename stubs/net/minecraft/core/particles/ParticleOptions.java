// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
