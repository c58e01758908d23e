// Plain stand-in for Minecraft's client: the worn-head-item layer.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class CustomHeadLayer<T extends LivingEntity, M extends EntityModel<T> & HeadedModel> extends RenderLayer<T, M> {
    public CustomHeadLayer(RenderLayerParent<T, M> renderer, EntityModelSet models, ItemInHandRenderer itemInHandRenderer) {
        // The model set and item renderer are ignored, so no head item is drawn.
        super(renderer);
    }
}
