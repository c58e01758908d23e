/*
 * Maps the umbrella item to its GeckoLib geometry, texture and animation files; all three getters
 * return constants and ignore the item passed, so its look never varies per stack.
 */
package com.seltevan.mod.client.model;

import com.seltevan.mod.item.EquilibriumUmbrellaItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class EquilibriumUmbrellaModel extends GeoModel<EquilibriumUmbrellaItem> {

    /**
     * Unlike the broom jet, both the geometry and the texture here are read from item folders.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/item/equilibrium_umbrella.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/item/equilibrium_umbrella.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("seltevan", "animations/equilibrium_umbrella.animation.json");

    @Override
    public ResourceLocation getModelResource(EquilibriumUmbrellaItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EquilibriumUmbrellaItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EquilibriumUmbrellaItem animatable) {
        return ANIMATION;
    }
}
