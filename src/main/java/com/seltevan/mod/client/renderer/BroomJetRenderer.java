package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.client.model.BroomJetModel;
import com.seltevan.mod.entity.BroomJetEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * World-side renderer for the Broom Jet.
 *
 * <p>Yaw, pitch and roll are all applied to the render transform, so the broom banks into turns.
 */
public class BroomJetRenderer extends GeoEntityRenderer<BroomJetEntity> {

    public BroomJetRenderer(EntityRendererProvider.Context context) {
        super(context, new BroomJetModel());
        // Shadow radius of 0.7.
        this.f_114477_ = 0.7F;
        // Scaled to 1.25x.
        this.withScale(1.25F);
    }

    @Override
    protected void applyRotations(BroomJetEntity broom, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTick) {
        float yaw = Mth.m_14189_(partialTick, broom.f_19859_, broom.m_146908_());
        float pitch = Mth.m_14189_(partialTick, broom.f_19860_, broom.m_146909_());
        // 180 minus yaw turns the model to face its motion; the roll is applied last, so it banks
        // about the broom's own forward axis after yaw and pitch.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));

        // Bank into the turn.
        float roll = Mth.m_14189_(partialTick, broom.rollO(), broom.roll());
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-roll));
    }
}
