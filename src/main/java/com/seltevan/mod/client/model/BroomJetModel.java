/*
 * Supplies GeckoLib with fixed resource locations for the broom entity, returning the same three
 * constants whatever entity is passed, so every broom shares one model, texture and animation
 * file.
 */
package com.seltevan.mod.client.model;

import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model for the broom jet entity ({@link com.seltevan.mod.entity.BroomJetEntity}).
 * The same asset as {@link BroomJetItemModel} (same geo/anim/tex) — only the animatable type
 * differs.
 */
public class BroomJetModel extends GeoModel<BroomJetEntity> {

    /**
     * These paths must stay equal to the ones in BroomJetItemModel for the item and the entity to
     * look alike; editing only one class makes them differ.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/item/broom_jet.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/broom_jet.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("seltevan", "animations/broom_jet.animation.json");

    @Override
    public ResourceLocation getModelResource(BroomJetEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(BroomJetEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(BroomJetEntity entity) {
        return ANIMATION;
    }
}
