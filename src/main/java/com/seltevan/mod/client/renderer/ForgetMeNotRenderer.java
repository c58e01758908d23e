/*
 * Draws the ForgetMeNotEntity as a mob built on the player model, with a held-item layer and a
 * head-item layer added on top. Every instance shares one fixed skin.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.ForgetMeNotEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class ForgetMeNotRenderer extends MobRenderer<ForgetMeNotEntity, PlayerModel<ForgetMeNotEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/foget_me_not.png");

    public ForgetMeNotRenderer(EntityRendererProvider.Context context) {
        // The 0.5f is the shadow radius MobRenderer takes. The model is baked from a ModelLayers
        // entry through the renderer context.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        // Each render layer is built from the same context and attached to this renderer.
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_(), context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(ForgetMeNotEntity entity) {
        return TEXTURE;
    }
}
