/*
 * Renders StormSpiderEntity with a vanilla SpiderModel baked from this class's own LAYER key. It
 * adds a decay layer and a spider-rigged crumble layer. Both overrides return constants, so
 * neither the skin nor the 180.0F value changes with the spider's state.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.StormSpiderEntity;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class StormSpiderRenderer extends MobRenderer<StormSpiderEntity, SpiderModel<StormSpiderEntity>> {

    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_spider.png");
    private static final ResourceLocation DECAY =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_decay_spider.png");
    /**
     * Public so other code can refer to the same key that the constructor passes to m_174023_.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("seltevan", "storm_spider"), "main");

    public StormSpiderRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new SpiderModel<>(pContext.m_174023_(LAYER)), 0.8F);
        // Decay is attached before crumble, each built with this renderer and its spider-specific
        // argument.
        this.m_115326_(new StormDecayLayer<>(this, DECAY));
        this.m_115326_(new StormCrumbleLayer<>(this, StormCrumbleLayer.Rig.SPIDER));
    }

    @Override
    protected float m_6441_(StormSpiderEntity livingEntity) {
        // Returns 180.0F for every spider, ignoring livingEntity.
        return 180.0F;
    }

    @Override
    public ResourceLocation m_5478_(StormSpiderEntity pSpider) {
        return SKIN;
    }
}
