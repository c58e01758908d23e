/*
 * Draws the Broom Jet item through GeckoLib's item renderer, using the item-specific Broom Jet
 * model.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.BroomJetItemModel;
import com.seltevan.mod.item.BroomJetItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item-side GeckoLib renderer for the Broom Jet.
 */
public class BroomJetItemRenderer extends GeoItemRenderer<BroomJetItem> {

    public BroomJetItemRenderer() {
        // Each renderer gets its own new model instance, handed to the GeckoLib base class.
        super(new BroomJetItemModel());
    }
}
