/*
 * Renders the Vertin mob with a player-shaped NPC model built from a standard model layer, a 0.5
 * shadow radius, and an added layer that draws held items.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.NpcPlayerModel;
import com.seltevan.mod.entity.VertinEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class VertinRenderer extends MobRenderer<VertinEntity, NpcPlayerModel<VertinEntity>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/vertin.png");

    public VertinRenderer(EntityRendererProvider.Context context) {
        super(context, new NpcPlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.5F);
        // Renders held items.
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    /**
     * Every Vertin uses the same fixed skin texture, whatever its state.
     */
    @Override
    public ResourceLocation m_5478_(VertinEntity entity) {
        return TEXTURE;
    }
}
