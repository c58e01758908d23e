/*
 * Draws the parent's model a second time with the stored texture through a translucent render
 * type, tinted white, so only the alpha changes from frame to frame.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pulsing translucent overlay drawn over the parent model with the given texture.
 * Skipped for invisible entities; the pulse phase is offset per entity id.
 */
public class StormDecayLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    private final ResourceLocation texture;

    public StormDecayLayer(RenderLayerParent<T, M> parent, ResourceLocation texture) {
        super(parent);
        this.texture = texture;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (entity.m_20145_()) return;
        // Alpha stays between 0.2 and 0.9. The sine repeats about every 105 ticks (2π / 0.06), and
        // each step in the id shifts the phase by 7 ticks, which is 0.42 rad. For example, id 0 at
        // tick 0 gives alpha 0.55.
        float pulse = 0.55f + 0.35f * Mth.m_14031_((ageInTicks + entity.m_19879_() * 7L) * 0.06f);
        // The render type is built from this layer's own texture, not from the parent renderer's
        // texture.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(texture));
        m_117386_().m_7695_(pose, vc, packedLight, OverlayTexture.f_118083_,
                1f, 1f, 1f, pulse);
    }
}
