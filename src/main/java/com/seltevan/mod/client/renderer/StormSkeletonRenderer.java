/*
 * Sets up client rendering for the storm skeleton on top of SkeletonRenderer. The constructor
 * swaps in a StormSkeletonModel and attaches a decay layer and a skeleton-rigged crumble layer.
 * The texture override returns the storm skin in every case.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.StormSkeletonModel;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class StormSkeletonRenderer extends SkeletonRenderer {

    private static final ResourceLocation DECAY =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_decay_skeleton.png");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_skeleton.png");

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton pSkeleton) {
        return SKIN;
    }

    public StormSkeletonRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        // Runs after super(pContext), so it replaces whatever the parent constructor left in
        // f_115290_. The model is built from the vanilla key ModelLayers.f_171236_.
        this.f_115290_ = new StormSkeletonModel<>(pContext.m_174023_(ModelLayers.f_171236_));
        this.m_115326_(new StormDecayLayer<>(this, DECAY));
        this.m_115326_(new StormCrumbleLayer<>(this, StormCrumbleLayer.Rig.SKELETON));
    }
}
