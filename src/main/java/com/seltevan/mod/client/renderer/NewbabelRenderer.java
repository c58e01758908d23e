/*
 * Draws Newbabel with the shared NPC player-shaped model, a 0.5 shadow radius and one fixed
 * texture. It adds no extra layers, so held and worn items are not shown.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.NpcPlayerModel;
import com.seltevan.mod.entity.NewbabelEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders Newbabel with the player model layout and a fixed texture.
 */
public class NewbabelRenderer extends MobRenderer<NewbabelEntity, NpcPlayerModel<NewbabelEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("seltevan", "textures/entity/newbabel.png");

    public NewbabelRenderer(EntityRendererProvider.Context context) {
        super(context, new NpcPlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(NewbabelEntity entity) {
        // Each Newbabel instance gets the same texture.
        return TEXTURE;
    }
}
