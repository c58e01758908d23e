// Plain stand-in for Minecraft's client: a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Unlike the game's interface, this has no default method that tests distance against m_142163_.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {
    default boolean m_5932_(T blockEntity) { return false; }

    default int m_142163_() { return 64; }

    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);
}
