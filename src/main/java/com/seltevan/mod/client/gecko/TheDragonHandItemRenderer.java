/*
 * Draws TheDragonHandArmorItem as an item stack through GeckoLib, using its own
 * TheDragonHandGeoModel instance.
 */
package com.seltevan.mod.client.gecko;

import com.seltevan.mod.item.TheDragonHandArmorItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class TheDragonHandItemRenderer extends GeoItemRenderer<TheDragonHandArmorItem> {
    public TheDragonHandItemRenderer() {
        super(new TheDragonHandGeoModel());
    }
}
