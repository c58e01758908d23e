/*
 * Tells GeckoLib where the model, texture and animation files for TheDragonHandArmorItem are found
 * in the seltevan namespace. Each getter ignores the item passed in and returns one of three
 * shared constants, so every stack resolves to the same files.
 */
package com.seltevan.mod.client.gecko;

import com.seltevan.mod.item.TheDragonHandArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TheDragonHandGeoModel extends GeoModel<TheDragonHandArmorItem> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/the_dragon_hand.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/item/the_dragon_hand.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("seltevan", "animations/the_dragon_hand.animation.json");

    @Override
    public ResourceLocation getModelResource(TheDragonHandArmorItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TheDragonHandArmorItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TheDragonHandArmorItem animatable) {
        return ANIMATION;
    }
}
