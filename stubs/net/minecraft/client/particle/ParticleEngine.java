// Plain stand-in for Minecraft's client: the particle engine: particles are accepted and dropped.
package net.minecraft.client.particle;

public class ParticleEngine {
    public void m_107344_(Particle particle) {}
}
