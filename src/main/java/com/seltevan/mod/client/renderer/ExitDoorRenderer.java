/*
 * Draws an ExitDoorBlockEntity as the block state it carries as a disguise. That state is passed,
 * with the incoming pose, buffers, light and overlay, to the client's block renderer.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.seltevan.mod.block.entity.ExitDoorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

public class ExitDoorRenderer implements BlockEntityRenderer<ExitDoorBlockEntity> {

    /**
     * The context is unused, and the renderer keeps no state.
     */
    public ExitDoorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ExitDoorBlockEntity be, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        BlockState disguise = be.getDisguise();
        // A null disguise, or one for which m_60795_ is true, draws nothing.
        if (disguise == null || disguise.m_60795_()) return;
        Minecraft.m_91087_().m_91289_().m_110912_(disguise, pose, buffers, light, overlay);
    }
}
