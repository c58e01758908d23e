/*
 * Supplies one fixed model, animation and texture location for every CarbunclewEntity, and on each
 * setCustomAnimations call sets position Y, rotation X/Y and scale Y on both eye-ball bones. The
 * inputs are head yaw and pitch from the state's entity model data, the sit amount at the partial
 * tick, and the animation tick shifted by a per-entity phase. Turn, lid and drift are worked out
 * once per call and then written to both eyes. If either bone is missing, the method returns after
 * the superclass call and leaves both bones untouched.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.CarbunclewEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Determines the Carbunclew resources and, per frame, turns, drifts and blinks
 * the two eye-ball bones (right_eye_ball / left_eye_ball).
 */
public class CarbunclewGeoModel extends GeoModel<CarbunclewEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("seltevan", "geo/entity/carbunclew.geo.json");
    private static final ResourceLocation ANIM =
            new ResourceLocation("seltevan", "animations/carbunclew.animation.json");
    private static final ResourceLocation SKIN =
            new ResourceLocation("seltevan", "textures/entity/carbunclew.png");

    @Override
    public ResourceLocation getModelResource(CarbunclewEntity e) { return MODEL; }
    @Override
    public ResourceLocation getAnimationResource(CarbunclewEntity e) { return ANIM; }
    @Override
    public ResourceLocation getTextureResource(CarbunclewEntity e) { return SKIN; }

    /**
     * Returns null instead of an Optional so both eyes can be tested in one condition.
     */
    private GeoBone bone(String name) {
        return getBone(name).orElse(null);
    }

    @Override
    public void setCustomAnimations(CarbunclewEntity entity, long instanceId, AnimationState<CarbunclewEntity> state) {
        super.setCustomAnimations(entity, instanceId, state);

        GeoBone rightEye = bone("right_eye_ball");
        GeoBone leftEye = bone("left_eye_ball");
        // Both eyes are required, so a model lacking either one gets no eye changes at all.
        if (rightEye == null || leftEye == null) return;

        float pt = state.getPartialTick();
        float tick = (float) state.getAnimationTick();
        // Per-entity phase, so different entities blink and drift out of step; for a non-negative
        // value from m_19879_ it lies in 0..99, e.g. 5 * 37 = 185 and 185 % 100 = 85.
        float ph = (entity.m_19879_() * 37) % 100;

        // head-look tracking (head yaw/pitch relative to body)
        float yaw = 0f, pitch = 0f;
        EntityModelData md = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without model data, yaw and pitch stay 0 and the eyes stay centred.
        if (md != null) { yaw = md.netHeadYaw(); pitch = md.headPitch(); }
        boolean dead = entity.m_21224_();

        float sit = dead ? 0f : entity.getSitAmount(pt);
        float hf = dead ? 0f : 1.0f;

        // eye-ball turn toward the look direction
        float yb = hf * yaw * 0.006f;
        // hf zeroes both turns when dead; otherwise a yaw of 30 gives 30 * 0.006 = 0.18, and a
        // pitch of 20 gives 20 * 0.005 = 0.1.
        float pb = hf * pitch * 0.005f;

        // eyelid: fully shut when dead, partly closed while sitting, plus a periodic blink
        float lid = dead ? 1f : sit * 0.45f;
        int blEvery = 80;
        if (!dead) {
            float bt = (tick + ph) % blEvery;
            // Every 80 ticks a 4-tick window ramps the lid 0 to 1 to 0, peaking at bt = 2; bt = 1
            // gives 1 - 1/2 = 0.5, and Math.max keeps the sitting closure when it is larger.
            if (bt < 4f) lid = Math.max(lid, 1f - Math.abs(bt - 2f) / 2f);
        }
        // slight vertical drift so the eye is never frozen-still
        float externalDrift = dead ? 0f : Mth.m_14031_((tick + ph) * 0.07f) * 0.08f;

        for (GeoBone eye : new GeoBone[]{rightEye, leftEye}) {
            boolean right = (eye == rightEye);
            // The right eye moves by +drift and the left by -drift, so the two shift in opposite
            // directions.
            eye.setPosY(externalDrift * (right ? 1f : -1f));
            eye.setRotX(-pb);
            eye.setRotY(-yb);
            // Scale example: lid 1 gives 1 - 0.9 = 0.1, equal to the lower bound passed in, so a
            // shut eye never scales to zero; a full sit (lid 0.45) gives 0.595.
            eye.setScaleY(Mth.m_14036_(1.0f - lid * 0.9f, 0.1f, 1f));
        }
    }
}
