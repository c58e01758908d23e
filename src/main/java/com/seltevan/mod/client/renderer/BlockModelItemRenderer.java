package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renders an item by drawing a stand-in block entity through the block entity render dispatcher.
 *
 * <p>Holds one stand-in instead of a live block entity: it always draws at the origin of the pose
 * it is given.
 */
public class BlockModelItemRenderer extends BlockEntityWithoutLevelRenderer {

    private final Supplier<BlockEntity> factory;

    /**
     * Built lazily, because the factory may need state that is not ready when the renderer is
     * constructed.
     */
    private BlockEntity standIn;

    /**
     * The stand-in is built lazily from the factory on first render.
     */
    public BlockModelItemRenderer(Supplier<BlockEntity> factory) {
        // The block entity dispatcher and the entity model set are taken from the client when the
        // renderer is constructed.
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
        this.factory = factory;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (standIn == null) {
            standIn = factory.get();
        }

        Minecraft.m_91087_().m_167982_()
                .m_112272_(standIn, pose, buffer, packedLight, packedOverlay);
    }

    /**
     * Returns the model unchanged.
     */
    public BakedModel resolve(BakedModel model) {
        return model;
    }
}
