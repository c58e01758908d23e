/*
 * Points GeckoLib at the broom jet's geometry, texture and animation files for the item form; each
 * getter ignores its argument and returns a fixed location, so every stack shares one asset set.
 */
package com.seltevan.mod.client.model;

import com.seltevan.mod.item.BroomJetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BroomJetItemModel extends GeoModel<BroomJetItem> {

    /**
     * The geometry is read from geo/item while the texture is read from textures/entity;
     * BroomJetModel reads these same three paths.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/item/broom_jet.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/broom_jet.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("seltevan", "animations/broom_jet.animation.json");

    @Override
    public ResourceLocation getModelResource(BroomJetItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(BroomJetItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(BroomJetItem animatable) {
        return ANIMATION;
    }
}
