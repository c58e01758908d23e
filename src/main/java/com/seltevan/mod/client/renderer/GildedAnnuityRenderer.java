/*
 * Renders the gilded annuity block entity through GeckoLib, backed by its own
 * GildedAnnuityGeoModel instance.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class GildedAnnuityRenderer extends GeoBlockRenderer<GildedAnnuityBlockEntity> {

    public GildedAnnuityRenderer() {
        super(new GildedAnnuityGeoModel());
    }
}
