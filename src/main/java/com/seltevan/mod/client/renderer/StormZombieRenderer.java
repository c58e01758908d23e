/*
 * Gives the storm zombie its own model, skin and two extra layers, reusing ZombieRenderer for
 * everything else. The constructor builds the parent first, then overrides its model and adds the
 * layers.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.StormZombieModel;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

/** 暴风雨僵尸：自定义皮肤 + 腐化层 + 碎裂层。 */
public class StormZombieRenderer extends ZombieRenderer {

    private static final ResourceLocation DECAY =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_decay_zombie.png");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/storm/storm_zombie.png");

    @Override
    public ResourceLocation m_5478_(Zombie pEntity) {
        return SKIN;
    }

    public StormZombieRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
        // Assigning after super(pContext) replaces whatever the parent constructor left in
        // f_115290_. The new model reuses the vanilla key ModelLayers.f_171223_.
        this.f_115290_ = new StormZombieModel<>(pContext.m_174023_(ModelLayers.f_171223_));
        this.m_115326_(new StormDecayLayer<>(this, DECAY));
        this.m_115326_(new StormCrumbleLayer<>(this, StormCrumbleLayer.Rig.ZOMBIE));
    }
}
