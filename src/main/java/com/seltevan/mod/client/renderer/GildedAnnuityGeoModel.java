/*
 * Gives GeckoLib the geometry, animation and texture locations for the gilded annuity block
 * entity. Each method ignores the block entity passed in and returns a constant, so every instance
 * shares one model, one animation set and one skin.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GildedAnnuityGeoModel extends GeoModel<GildedAnnuityBlockEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/block/gilded_annuity.geo.json");
    private static final ResourceLocation ANIM =
            new ResourceLocation("seltevan", "animations/gilded_annuity.animation.json");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/block/gilded_annuity.png");

    @Override
    public ResourceLocation getModelResource(GildedAnnuityBlockEntity blockEntity) { return MODEL; }

    @Override
    public ResourceLocation getAnimationResource(GildedAnnuityBlockEntity blockEntity) { return ANIM; }

    @Override
    public ResourceLocation getTextureResource(GildedAnnuityBlockEntity blockEntity) { return SKIN; }
}
