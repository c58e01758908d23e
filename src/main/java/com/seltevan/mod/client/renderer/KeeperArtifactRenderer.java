/*
 * Draws a worn item's model part on a humanoid wearer by applying one chosen body bone's transform
 * to the pose before drawing, so the part follows that bone. The part is looked up by name once
 * and cached in the instance. Arm-anchored parts are narrowed for slim player models.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.model.KeeperWornModels;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * {@link ICurioRenderer} that draws the wearer's slot item anchored to one body
 * part's {@link ModelPart} of a humanoid model, so it pivots and sways with
 * that segment.
 */
public class KeeperArtifactRenderer implements ICurioRenderer {
    /**
     * Selects which of the humanoid model's bones the part follows.
     */
    public enum Anchor { HEAD, BODY, RIGHT_ARM, RIGHT_LEG }

    /**
     * Key passed to KeeperWornModels.part on the first visible render.
     */
    private final String partName;
    private final Anchor anchor;
    private ModelPart part; // resolved lazily on first render

    public KeeperArtifactRenderer(String partName, Anchor anchor) {
        this.partName = partName;
        this.anchor = anchor;
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack,
            SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent,
            MultiBufferSource bufferSource, int light, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // A hidden slot or a non-humanoid parent returns before the part lookup, so the lookup
        // waits for the first drawable case.
        if (!slotContext.visible() || !(renderLayerParent.m_7200_() instanceof HumanoidModel<?> model)) {
            return; // hidden slot or non-humanoid model
        }
        if (part == null) {
            part = KeeperWornModels.part(partName);
        }

        ModelPart bone = switch (anchor) {
            case HEAD -> model.f_102808_;
            case BODY -> model.f_102810_;
            case RIGHT_ARM -> model.f_102811_;
            case RIGHT_LEG -> model.f_102813_;
        };

        poseStack.m_85836_();
        // Applying the bone's transform before drawing is what makes the part move with that limb;
        // the push above lets the pop below undo it.
        bone.m_104299_(poseStack);

        // Slim arms are narrower: squeeze arm-anchored parts to 0.8 width to fit.
        if (anchor == Anchor.RIGHT_ARM && slotContext.entity() instanceof AbstractClientPlayer player
                && "slim".equals(player.m_108564_())) {
            // The three steps together map x to 0.8x + 0.01875: x 0 moves to 0.01875 and x 0.0625
            // moves to 0.06875.
            poseStack.m_252880_(-0.03125F, 0, 0);
            poseStack.m_85841_(0.8F, 1, 1);
            poseStack.m_252880_(0.0625F, 0, 0);
        }

        // Every part drawn by this renderer uses the single shared KeeperWornModels texture,
        // whatever its name or anchor.
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(KeeperWornModels.TEXTURE));
        part.m_104301_(poseStack, buffer, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }
}
