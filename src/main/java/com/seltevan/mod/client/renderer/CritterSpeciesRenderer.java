/*
 * Pairs a CritterSpeciesGeoModel for the given species with GeckoLib's entity renderer and stores
 * shadow in f_114477_. An AutoGlowingGeoLayer is added on top of the base render only when glowing
 * is true.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.CarbunclewEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class CritterSpeciesRenderer<T extends CarbunclewEntity> extends GeoEntityRenderer<T> {

    public CritterSpeciesRenderer(EntityRendererProvider.Context context, String species, float shadow,
                                  boolean glowing) {
        super(context, new CritterSpeciesGeoModel<>(species));
        this.f_114477_ = shadow;
        if (glowing) addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
