package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.seltevan.mod.client.model.MaskedFollowerThrallModel;
import com.seltevan.mod.client.model.ThrallMaskModel;
import com.seltevan.mod.entity.MaskedFollowerThrallEntity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the mask model over the masked follower thrall's face, following the pose of the
 * parent model's head part.
 */
public class ThrallMaskLayer extends RenderLayer<MaskedFollowerThrallEntity, MaskedFollowerThrallModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/thrall_mask.png");

    private static final float TX = -0.25F;
    private static final float TY = 7.0F;
    private static final float TZ = -0.6F;
    private static final float SX = 2.05F;
    private static final float SY = 2.0F;
    private static final float SZ = 1.5F;

    private final ModelPart mask;

    public ThrallMaskLayer(RenderLayerParent<MaskedFollowerThrallEntity, MaskedFollowerThrallModel> parent,
                           EntityModelSet models) {
        super(parent);
        this.mask = models.m_171103_(ThrallMaskModel.LAYER);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight,
                       MaskedFollowerThrallEntity entity,
                       float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // An invisible thrall gets no mask.
        if (entity.m_20145_()) return;

        // Attach to the head part, then turn around and flip into block-model space.
        pose.m_85836_();
        // Moves the pose onto the head part so the mask follows head yaw and pitch.
        this.m_117386_().m_5585_().m_104299_(pose);
        pose.m_252880_(0.0f, -0.25f, 0.0f);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        // The negative y and z scale flips the head's y-down space into block-model space.
        pose.m_85841_(0.625f, -0.625f, -0.625f);

        // Fit offset on the face.
        pose.m_252880_(-0.015625f, 0.4375f, -0.0375f);

        // Stretch the mask to the head's proportions.
        pose.m_85841_(2.05f, 2.0f, 1.5f);

        // Centre the unit-sized mask part on the origin.
        pose.m_252880_(-0.5f, -0.5f, -0.5f);

        // The overlay coords show the hurt or death tint the same way as the body.
        mask.m_104301_(pose, buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, LivingEntityRenderer.m_115338_(entity, 0.0f));
        pose.m_85849_();
    }
}
