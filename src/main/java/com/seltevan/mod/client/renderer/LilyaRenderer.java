/*
 * Renders the Lilya NPC with NpcPlayerModel built from a vanilla player model layer, a shadow size
 * of 0.5 and one fixed texture for every instance.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.NpcPlayerModel;
import com.seltevan.mod.entity.LilyaEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LilyaRenderer extends MobRenderer<LilyaEntity, NpcPlayerModel<LilyaEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("seltevan", "textures/entity/lilya.png");

    public LilyaRenderer(EntityRendererProvider.Context context) {
        super(context, new NpcPlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(LilyaEntity entity) {
        return TEXTURE;
    }
}
