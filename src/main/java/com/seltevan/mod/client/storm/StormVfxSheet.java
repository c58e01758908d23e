package com.seltevan.mod.client.storm;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * The Storm's particle sheet: one 4x4 grid texture shared by its motes, rain, fragments and death
 * effects, and the sky flash. Two passes draw it: {@link #SHEET} alpha-blended, {@link #GLOW}
 * additive. Neither writes depth, so overlapping translucent sprites don't hide each other.
 */
public final class StormVfxSheet {
    private StormVfxSheet() {}

    /**
     * Both passes bind this same texture, so a sprite's UVs work in either.
     */
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/vfx/storm/storm_sheet.png");

    /** Plain pass: the default alpha blend. */
    public static final ParticleRenderType SHEET = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager tm) {
            RenderSystem.depthMask(false);
            tm.m_118506_(TEXTURE).m_117960_(true, false);
            RenderSystem.setShaderTexture(0, TEXTURE);
            RenderSystem.enableBlend();
            // Blend state is global, so it is set explicitly here rather than trusting what an
            // earlier pass left.
            RenderSystem.defaultBlendFunc();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() {
            return "seltevan:storm_sheet";
        }
    };

    /** Glow pass: additive, for embers, gold and flashes; the default blend is restored after. */
    public static final ParticleRenderType GLOW = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager tm) {
            RenderSystem.depthMask(false);
            tm.m_118506_(TEXTURE).m_117960_(true, false);
            RenderSystem.setShaderTexture(0, TEXTURE);
            RenderSystem.enableBlend();
            // Colour is added scaled by alpha: overlaps brighten, and black texels add nothing.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            // Must follow the draw call, which uses whatever blend is active. Restoring it keeps
            // the next pass from inheriting the additive blend.
            RenderSystem.defaultBlendFunc();
        }

        @Override
        public String toString() {
            return "seltevan:storm_sheet_glow";
        }
    };
}
