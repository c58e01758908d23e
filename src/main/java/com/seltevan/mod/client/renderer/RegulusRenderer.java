/*
 * Renders the Regulus entity as a mob using the shared NPC player model and a single fixed
 * texture.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.NpcPlayerModel;
import com.seltevan.mod.entity.RegulusEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RegulusRenderer extends MobRenderer<RegulusEntity, NpcPlayerModel<RegulusEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/regulus.png");

    public RegulusRenderer(EntityRendererProvider.Context ctx) {
        // The final argument is the mob shadow radius in blocks.
        super(ctx, new NpcPlayerModel<>(
                ctx.m_174023_(ModelLayers.f_171166_), true), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(RegulusEntity entity) {
        return TEXTURE;
    }
}
