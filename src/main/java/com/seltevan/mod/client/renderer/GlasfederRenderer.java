/*
 * Draws the glasfeder item through GeckoLib using its own GlasfederModel.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.item.GlasfederItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GlasfederRenderer extends GeoItemRenderer<GlasfederItem> {

    public GlasfederRenderer() {
        super(new GlasfederModel());
    }
}
