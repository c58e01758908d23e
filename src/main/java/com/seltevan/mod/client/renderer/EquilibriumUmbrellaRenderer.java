package com.seltevan.mod.client.renderer;

import com.seltevan.mod.client.model.EquilibriumUmbrellaModel;
import com.seltevan.mod.item.EquilibriumUmbrellaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer backed by EquilibriumUmbrellaModel, so every umbrella stack shares one model,
 * texture and animation.
 */
public class EquilibriumUmbrellaRenderer extends GeoItemRenderer<EquilibriumUmbrellaItem> {

    public EquilibriumUmbrellaRenderer() {
        // One model instance is made here and reused for every umbrella stack this renderer draws.
        super(new EquilibriumUmbrellaModel());
    }
}
