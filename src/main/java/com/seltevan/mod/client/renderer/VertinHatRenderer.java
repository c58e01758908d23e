/*
 * Draws an equipped curio item on the wearer's head. It saves the pose, applies the sneak offset
 * and the humanoid head transform, then turns and shrinks the item. It then renders the item with
 * the head display context and restores the pose. Nothing is drawn when the slot is not visible.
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

public class VertinHatRenderer implements ICurioRenderer {

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer,
            int light, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // A hidden slot returns before any pose change, so there is nothing to restore on this
        // path.
        if (!slotContext.visible()) return;
        T entity = (T) slotContext.entity();

        // The pose saved here is restored by the matching call at the end. Without that, the head
        // transform, the two rotations and the 0.72 scale would carry over into whatever the
        // parent renders next.
        poseStack.m_85836_();
        ICurioRenderer.translateIfSneaking(poseStack, entity);

        // Align to the head like a regular hat
        if (renderLayerParent.m_7200_() instanceof HumanoidModel<?> humanModel) {
            // Moving onto the head part makes the item follow head yaw and pitch. Models that are
            // not humanoid skip this and keep only the sneak offset.
            humanModel.f_102808_.m_104299_(poseStack);
        }

        // Flip item so it sits upright on the head
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90f));
        // The two rotations are applied in this order after the head transform; swapping them
        // gives a different orientation, because rotations do not commute.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180f));

        // Scale down ~28% to fit the head
        poseStack.m_85841_(0.72f, 0.72f, 0.72f);

        // The head display context lets the item model's own head transforms apply on top of the
        // pose built above. The entity's level, the incoming light and the default overlay are
        // passed straight through.
        Minecraft.m_91087_().m_91291_().m_269491_(
                entity,
                stack,
                ItemDisplayContext.HEAD,
                false,
                poseStack,
                buffer,
                entity.m_9236_(),
                light,
                OverlayTexture.f_118083_,
                0
        );

        // Restores the pose saved at the start of the method.
        poseStack.m_85849_();
    }
}
