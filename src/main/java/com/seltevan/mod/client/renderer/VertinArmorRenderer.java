/*
 * GeckoLib armour renderer that draws the Vertin armour item using the Vertin armour geo model.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.VertinArmorGeoModel;
import com.seltevan.mod.item.VertinArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class VertinArmorRenderer extends GeoArmorRenderer<VertinArmorItem> {
    public VertinArmorRenderer() {
        super(new VertinArmorGeoModel());
    }
}
