/*
 * Draws the masked thrall follower on a humanoid model with one fixed texture. On top of that it
 * stacks a mask layer, a head-item layer and a held-item layer.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.MaskedFollowerThrallModel;
import com.seltevan.mod.entity.MaskedFollowerThrallEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class MaskedFollowerThrallRenderer extends HumanoidMobRenderer<MaskedFollowerThrallEntity, MaskedFollowerThrallModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("seltevan", "textures/entity/masked_follower_thrall.png");

    public MaskedFollowerThrallRenderer(EntityRendererProvider.Context context) {
        super(context, new MaskedFollowerThrallModel(context.m_174023_(ModelLayers.f_171166_)), 0.5F);
        // The mask layer is added before the head-item layer, so anything worn on the head is
        // drawn after the mask.
        this.m_115326_(new ThrallMaskLayer(this, context.m_174027_()));
        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_(), context.m_234598_()));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(MaskedFollowerThrallEntity entity) {
        // One shared texture serves every thrall, whatever its state.
        return TEXTURE;
    }
}
