/*
 * Draws a softly breathing flat ring at the feet of each nearby player who wears four or more
 * arcanist pieces, once per frame after translucent blocks. Hidden and spectating players are
 * skipped, and so are those beyond RANGE. Every ring is one quad in the shared glow buffer for the
 * ring texture. That buffer is flushed once at the end, and only if at least one quad was added.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.event.ArcanistArmorEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * A dim, warm ring at the feet of every visible player wearing the full
 * arcanist set.
 */
@Mod.EventBusSubscriber(
        modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class FoundationUniformVfx {

    private FoundationUniformVfx() {}

    private static final ResourceLocation RING = new ResourceLocation("seltevan", "textures/aura/flask_ring.png");

    /** Range to keep rendering, blocks. */
    private static final double RANGE = 64;
    /** Half-width of the ring quad, blocks. */
    private static final float RADIUS = 0.85f;
    /** Ring colour, dimmed; scaled by the breathing factor per vertex. */
    private static final float R = 0.30f, G = 0.27f, B = 0.19f;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The handler is called for every render stage, so rings are emitted only at this one to
        // draw each ring once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();

        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        Matrix4f m = event.getPoseStack().m_85850_().m_252922_();

        boolean drew = false;
        for (Player player : mc.f_91073_.m_6907_()) {
            if (player.m_20145_() || player.m_5833_()) continue;
            // Squared distance is compared with RANGE squared (64 gives 4096), which needs no
            // square root.
            if (player.m_20238_(cam) > RANGE * RANGE) continue;

            // Full set only.
            if (ArcanistArmorEvents.pieces(player) < 4) continue;

            // Blends last tick's position with the current one by the partial tick, then subtracts
            // the camera so the vertices are camera-relative like the pose matrix. The 0.03 on y
            // lifts the quad slightly above the player's foot height.
            double x = Mth.m_14139_(partial, player.f_19790_, player.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partial, player.f_19791_, player.m_20186_()) - cam.f_82480_ + 0.03;
            double z = Mth.m_14139_(partial, player.f_19792_, player.m_20189_()) - cam.f_82481_;

            // Breathe very slowly.
            float k = 0.80f + 0.20f * Mth.m_14031_((player.f_19797_ + partial) * 0.08f);
            // The radius barely moves with k: k = 1 gives 0.85 × 1.0 = 0.85 blocks, and k = 0.8
            // gives 0.85 × 0.99 ≈ 0.842.
            float rad = RADIUS * (0.95f + 0.05f * k);

            // Every ring uses the same render type, so the single flush at the end draws them all
            // together.
            VertexConsumer vc = buffer.m_6299_(AuraRenderType.GLOW.apply(RING));
            // One quad spanning the whole texture.
            vertex(vc, m, x - rad, y, z - rad, 0, 0, k);
            vertex(vc, m, x - rad, y, z + rad, 0, 1, k);
            vertex(vc, m, x + rad, y, z + rad, 1, 1, k);
            vertex(vc, m, x + rad, y, z - rad, 1, 0, k);
            drew = true;
        }

        // The flush happens only when at least one ring was added this frame.
        if (drew) buffer.m_109912_(AuraRenderType.GLOW.apply(RING));
    }

    /**
     * The colour is the dim base tint scaled by k, so breathing changes only brightness. Alpha
     * stays 1, light is packed full brightness (0xF000F0), and the normal points straight up for a
     * floor quad.
     */
    private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z,
                               float u, float v, float k) {
        vc.m_252986_(m, (float) x, (float) y, (float) z)
            .m_85950_(R * k, G * k, B * k, 1.0f)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(0xF000F0)
            .m_5601_(0, 1, 0)
            .m_5752_();
    }
}
