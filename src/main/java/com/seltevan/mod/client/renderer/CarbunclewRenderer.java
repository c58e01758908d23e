/*
 * Renders CarbunclewEntity through GeckoLib's entity renderer with a CarbunclewGeoModel, and sets
 * f_114477_ to 0.35, the field CritterSpeciesRenderer fills from its shadow argument.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.CarbunclewEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CarbunclewRenderer extends GeoEntityRenderer<CarbunclewEntity> {

    public CarbunclewRenderer(EntityRendererProvider.Context context) {
        super(context, new CarbunclewGeoModel());
        this.f_114477_ = 0.35f;
    }

}
