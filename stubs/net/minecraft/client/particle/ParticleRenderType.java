// Plain stand-in for Minecraft's client: how a particle kind is drawn (set up and finished, drawing nothing).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType NO_RENDER = new ParticleRenderType() {
        @Override public void m_6505_(BufferBuilder builder, TextureManager textures) {}
        @Override public void m_6294_(Tesselator tesselator) {}
    };

    void m_6505_(BufferBuilder builder, TextureManager textures);

    void m_6294_(Tesselator tesselator);
}
