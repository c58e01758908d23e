/*
 * Gives GeckoLib the same model, animation and texture location, all in the seltevan namespace,
 * for every CritterKingbunclewEntity. It adds no per-frame bone changes, so the animation file
 * alone drives the pose.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.CritterKingbunclewEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Fixed model provider for the Critter Kingbunclew. */
public class CritterKingbunclewModel extends GeoModel<CritterKingbunclewEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/entity/critter_kingbunclew.geo.json");
    private static final ResourceLocation ANIM =
            new ResourceLocation("seltevan", "animations/critter_kingbunclew.animation.json");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/critter_kingbunclew.png");

    /**
     * The entity argument is ignored, and all three getters return shared static constants.
     */
    @Override public ResourceLocation getModelResource(CritterKingbunclewEntity e)     { return MODEL; }
    @Override public ResourceLocation getAnimationResource(CritterKingbunclewEntity e) { return ANIM; }
    @Override public ResourceLocation getTextureResource(CritterKingbunclewEntity e)   { return SKIN; }
}
