// Plain stand-in for Minecraft's client: the creeper renderer (its model is baked from the mod-registered layer, if any).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;

public class CreeperRenderer extends MobRenderer<Creeper, CreeperModel<Creeper>> {
    private static final ModelLayerLocation CREEPER = new ModelLayerLocation(new ResourceLocation("minecraft", "creeper"), "main");

    /**
     * Minecraft's adds a charged power layer and swell scaling; this has neither.
     */
    public CreeperRenderer(EntityRendererProvider.Context context) {
        super(context, new CreeperModel<>(context.m_174023_(CREEPER)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Creeper entity) {
        return new ResourceLocation("minecraft", "textures/entity/creeper/creeper.png");
    }
}
