/*
 * Builds all three resource locations once from a species name, so one class can serve several
 * CarbunclewEntity subtypes. After the superclass animation pass it turns an optional look bone to
 * follow the head. The rotation is written as zero whenever turning is locked, so the bone never
 * keeps an angle from an earlier frame.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.AlienSnailEntity;
import com.seltevan.mod.entity.CarbunclewEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/** Model provider for critter species, with resources derived from the species name. */
public class CritterSpeciesGeoModel<T extends CarbunclewEntity> extends GeoModel<T> {

    private final ResourceLocation model;
    private final ResourceLocation animation;
    private final ResourceLocation texture;

    /**
     * For species "foo" the paths are geo/entity/foo.geo.json, animations/foo.animation.json and
     * textures/entity/foo.png, so the name must be valid in a ResourceLocation path.
     */
    public CritterSpeciesGeoModel(String species) {
        this.model = new ResourceLocation("seltevan", "geo/entity/" + species + ".geo.json");
        this.animation = new ResourceLocation("seltevan", "animations/" + species + ".animation.json");
        this.texture = new ResourceLocation("seltevan", "textures/entity/" + species + ".png");
    }

    @Override public ResourceLocation getModelResource(T entity) { return model; }
    @Override public ResourceLocation getAnimationResource(T entity) { return animation; }
    @Override public ResourceLocation getTextureResource(T entity) { return texture; }

    @Override
    public void setCustomAnimations(T entity, long instanceId, AnimationState<T> state) {
        super.setCustomAnimations(entity, instanceId, state);
        GeoBone look = getBone("look").orElse(null);
        // Models without a look bone get no head-follow.
        if (look == null) return;
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Because data == null is tested first, data.headPitch() below runs only when data exists;
        // a shelled AlienSnailEntity also keeps the bone still.
        boolean locked = data == null || entity.m_21224_()
                || (entity instanceof AlienSnailEntity snail && snail.isShelled());
        // degrees to radians, damped to two thirds of the head turn
        look.setRotX(locked ? 0f : data.headPitch() * 0.017453292F * 0.66f);
        // Example: a yaw of 45 degrees gives 45 * 0.017453292 * 0.66 ≈ 0.518.
        look.setRotY(locked ? 0f : data.netHeadYaw() * 0.017453292F * 0.66f);
    }
}
