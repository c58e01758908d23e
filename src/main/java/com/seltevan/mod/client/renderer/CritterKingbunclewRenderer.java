package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.CritterKingbunclewEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for the Critter Kingbunclew; CritterKingbunclewModel fixes its resources. */
public class CritterKingbunclewRenderer extends GeoEntityRenderer<CritterKingbunclewEntity> {

    public CritterKingbunclewRenderer(EntityRendererProvider.Context context) {
        // Each renderer builds its own model. The shadow radius set next replaces whatever the
        // base constructor left.
        super(context, new CritterKingbunclewModel());
        // A broad shadow for a 2-block-wide body.
        this.f_114477_ = 1.1f;
    }
}
