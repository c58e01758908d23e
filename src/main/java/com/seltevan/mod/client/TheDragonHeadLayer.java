package com.seltevan.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.model.DragonMaskModel;
import com.seltevan.mod.item.ModItems;

import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.ImmutableTriple;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Renders {@link com.seltevan.mod.client.model.DragonMaskModel} on the
 * player's head when The Dragon is equipped in a Curios slot.
 *
 *  - resolve {@link PlayerModel#f_102808_} ({@code head})
 *  - apply its transform for the base vanilla-head position
 *  - apply our own offset / scale
 *  - render the baked model part with {@link RenderType#m_110458_}
 */
public class TheDragonHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/item/the_dragon.png");

    // ── Tunable offsets (in pixels) ──
    private static final float OFFSET_X = -8.0f;
    /**
     * ROT_*_DEG and these offsets take effect only where they are read below; the rotations are
     * never applied in render.
     */
    private static final float OFFSET_Y = 1.0f;
    private static final float OFFSET_Z = -8.0f;
    // Scale multiplier
    private static final float SCALE = 1.0f;
    // Static rotation in degrees
    private static final float ROT_X_DEG = 0f;
    private static final float ROT_Y_DEG = 0f;
    private static final float ROT_Z_DEG = 0f;

    private final DragonMaskModel model;

    public TheDragonHeadLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                              EntityModelSet modelSet) {
        super(parent);
        this.model = new DragonMaskModel(modelSet.m_171103_(DragonMaskModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                      AbstractClientPlayer player, float walkAnim, float walkAnimSpeed,
                      float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // Nothing renders unless the item is found in a Curios slot and the stack is not empty.
        Optional<ImmutableTriple<String, Integer, ItemStack>> found =
                CuriosApi.getCuriosHelper().findEquippedCurio(ModItems.THE_DRAGON.get(), player);
        if (found.isEmpty()) return;
        ItemStack stack = found.get().getRight();
        if (stack.m_41619_()) return;

        // Every transform below is popped at the end so later layers see the unchanged pose.
        pose.m_85836_();

        // Apply the head part's transform so we stick on top of the player skin.
        ((PlayerModel<?>)(Object) m_117386_()).f_102808_.m_104299_(pose);

        // Offsets are in pixels, converted to blocks here.
        // Scaling by -1 on Y flips the model upright.
        pose.m_252880_(OFFSET_X * 0.0625f, OFFSET_Y * 0.0625f, OFFSET_Z * 0.0625f);
        // Changing SCALE keeps the Y flip because the sign stays on the Y axis.
        pose.m_85841_(SCALE, -SCALE, SCALE);

        RenderType solid = RenderType.m_110458_(TEXTURE);
        VertexConsumer vc = buffers.m_6299_(solid);
        model.m_7695_(pose, vc, light, OverlayTexture.f_118083_,
                1f, 1f, 1f, 1f);

        pose.m_85849_();
    }
}
