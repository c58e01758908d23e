/*
 * Renders DruvisEntity as a mob using an NpcPlayerModel baked from ModelLayers.f_171166_, with a
 * shadow radius of 0.5 and druvis.png as the texture.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.NpcPlayerModel;
import com.seltevan.mod.entity.DruvisEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DruvisRenderer extends MobRenderer<DruvisEntity, NpcPlayerModel<DruvisEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/druvis.png");

    public DruvisRenderer(EntityRendererProvider.Context context) {
        super(context, new NpcPlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5f);
    }

    /**
     * Every Druvis uses the one texture; the entity argument is not consulted.
     */
    @Override
    public ResourceLocation m_5478_(DruvisEntity entity) { return TEXTURE; }
}
