/*
 * Each lookup ignores the item passed in and returns a constant, so every glasfeder shares the
 * same geometry, skin and animation set. GlasfederRenderer builds one of these for its use.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.item.GlasfederItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Points the renderer at the glasfeder's model, texture and animation files.
 */
public class GlasfederModel extends GeoModel<GlasfederItem> {

    private static final ResourceLocation MODEL =
        new ResourceLocation("seltevan", "geo/item/glasfeder.geo.json");
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("seltevan", "textures/item/glasfeder.png");
    private static final ResourceLocation ANIM =
        new ResourceLocation("seltevan", "animations/glasfeder.animation.json");

    /**
     * The paths sit under the seltevan namespace in separate geo, textures and animations folders.
     */
    @Override
    public ResourceLocation getModelResource(GlasfederItem item) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(GlasfederItem item) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(GlasfederItem item) { return ANIM; }
}
