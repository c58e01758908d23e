/*
 * Renders a stack worn in a Curios slot at head position, and only when the slot is visible.
 * Between the m_85836_ and m_85849_ calls on the pose stack it applies, in order, the Curios sneak
 * offset and, for a humanoid parent, the transform of its f_102808_ part. It then adds a fixed
 * lift, a 180-degree turn and a scale, and draws the stack with ItemDisplayContext.HEAD.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class ForgetGlassesRenderer implements ICurioRenderer {
    /**
     * A factor of 0.625 shrinks the item to five eighths; the scale call negates it on Y and Z,
     * flipping those two axes.
     */
    private static final float SCALE = 0.625f;
    /**
     * The lift is applied before the rotation and scale, so it moves in the head's own space.
     */
    private static final float LIFT_Y = -0.25f;

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource bufferSource,
            int light, float limbSwing, float limbSwingAmount, float partialTicks,
            float ageInTicks, float netHeadYaw, float headPitch) {
        if (!slotContext.visible()) return;
        T entity = (T) slotContext.entity();

        poseStack.m_85836_();
        ICurioRenderer.translateIfSneaking(poseStack, entity);
        // For a non-humanoid parent this step is skipped, and only the later offsets place the
        // item.
        if (renderLayerParent.m_7200_() instanceof HumanoidModel<?> humanoidModel) {
            humanoidModel.f_102808_.m_104299_(poseStack);
        }

        poseStack.m_252880_(0.0F, LIFT_Y, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(SCALE, -SCALE, -SCALE);
        Minecraft.m_91087_().m_91291_().m_269491_(entity, stack, ItemDisplayContext.HEAD, false,
                poseStack, bufferSource, entity.m_9236_(), light, OverlayTexture.f_118083_, 0);
        // Pairs with the m_85836_ call above so these transforms do not carry into later render
        // layers.
        poseStack.m_85849_();
    }
}
