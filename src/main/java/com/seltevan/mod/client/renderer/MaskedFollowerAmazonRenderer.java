/*
 * Draws the masked amazon follower on a humanoid model with one fixed texture. A head layer shows
 * any head item, and a hand layer shows held items.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.MaskedFollowerAmazonModel;
import com.seltevan.mod.entity.MaskedFollowerAmazonEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class MaskedFollowerAmazonRenderer extends HumanoidMobRenderer<MaskedFollowerAmazonEntity, MaskedFollowerAmazonModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("seltevan", "textures/entity/masked_follower_amazon.png");

    public MaskedFollowerAmazonRenderer(EntityRendererProvider.Context context) {
        // The 0.5F argument is the shadow radius.
        super(context, new MaskedFollowerAmazonModel(context.m_174023_(ModelLayers.f_171166_)), 0.5F);
        // Layers render in the order they are added, so the head item goes on before the held
        // item.
        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_(), context.m_234598_()));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(MaskedFollowerAmazonEntity entity) {
        // The texture does not change with the entity's state, so every amazon follower looks the
        // same.
        return TEXTURE;
    }
}
