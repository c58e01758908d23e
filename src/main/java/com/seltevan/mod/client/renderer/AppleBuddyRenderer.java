package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.AppleBuddyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** GeckoLib renderer for Mr. Apple, the buddy; one model, texture and animation set for all. */
public class AppleBuddyRenderer extends GeoEntityRenderer<AppleBuddyEntity> {

    public AppleBuddyRenderer(EntityRendererProvider.Context context) {
        // One model per renderer, shared by every buddy it draws.
        super(context, new Model());
        // Shadow radius for a buddy 0.9 blocks wide.
        this.f_114477_ = 0.45f;
    }

    /** Fixed resource paths; the entity argument is ignored. */
    static class Model extends GeoModel<AppleBuddyEntity> {
        private static final ResourceLocation GEO =
                new ResourceLocation("seltevan", "geo/entity/apple_buddy.geo.json");
        private static final ResourceLocation ANIM =
                new ResourceLocation("seltevan", "animations/apple_buddy.animation.json");
        private static final ResourceLocation SKIN =
                new ResourceLocation("seltevan", "textures/entity/apple_buddy.png");

        /**
         * Each getter ignores its entity, so every buddy looks the same; a variant would need
         * these to read e.
         */
        @Override public ResourceLocation getModelResource(AppleBuddyEntity e)     { return GEO; }
        @Override public ResourceLocation getAnimationResource(AppleBuddyEntity e) { return ANIM; }
        @Override public ResourceLocation getTextureResource(AppleBuddyEntity e)   { return SKIN; }
    }
}
