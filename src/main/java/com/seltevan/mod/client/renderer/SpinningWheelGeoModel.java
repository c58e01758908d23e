/*
 * Supplies GeckoLib with the geometry, animation and texture locations for the spinning wheel
 * block entity.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpinningWheelGeoModel extends GeoModel<SpinningWheelBlockEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/block/spinning_wheel.geo.json");
    private static final ResourceLocation ANIM =
            new ResourceLocation("seltevan", "animations/spinning_wheel.animation.json");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/spinning_wheel.png");

    /**
     * Every block entity instance gets the same three resources, because none of the getters reads
     * its argument.
     */
    @Override public ResourceLocation getModelResource(SpinningWheelBlockEntity e) { return MODEL; }
    @Override public ResourceLocation getAnimationResource(SpinningWheelBlockEntity e) { return ANIM; }
    @Override public ResourceLocation getTextureResource(SpinningWheelBlockEntity e) { return SKIN; }
}
