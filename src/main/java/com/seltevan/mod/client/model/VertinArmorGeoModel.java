package com.seltevan.mod.client.model;

import com.seltevan.mod.item.VertinArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Fixed resources for the Vertin outfit: every piece shares one geometry, one texture (the same
 * path the item's getArmorTexture names) and one animation file.
 */
public class VertinArmorGeoModel extends GeoModel<VertinArmorItem> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/vertin_armor.geo.json");
    /**
     * Must stay equal to the path the item's getArmorTexture returns.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/item/armor/vertin.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("seltevan", "animations/vertin_armor.animation.json");

    /**
     * The piece being drawn is never read, so every slot and every item state gets the same three
     * files.
     */
    @Override
    public ResourceLocation getModelResource(VertinArmorItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VertinArmorItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VertinArmorItem animatable) {
        return ANIMATION;
    }
}
