// Plain stand-in for Minecraft's client: the skeleton renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends HumanoidMobRenderer<AbstractSkeleton, SkeletonModel<AbstractSkeleton>> {
    /**
     * Unlike Minecraft's skeleton renderer, which also adds an armour layer, this stub adds none.
     */
    public SkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, new SkeletonModel<>(context.m_174023_(ModelLayers.f_171236_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return new ResourceLocation("minecraft", "textures/entity/skeleton/skeleton.png");
    }
}
