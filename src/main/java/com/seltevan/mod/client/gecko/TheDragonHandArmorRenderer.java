/*
 * Draws a worn TheDragonHandArmorItem through GeckoLib, using its own new TheDragonHandGeoModel.
 */
package com.seltevan.mod.client.gecko;

import com.seltevan.mod.item.TheDragonHandArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class TheDragonHandArmorRenderer extends GeoArmorRenderer<TheDragonHandArmorItem> {
    public TheDragonHandArmorRenderer() {
        super(new TheDragonHandGeoModel());
    }
}
