/*
 * Draws a line outline of the Dove Tower volume at the AFTER_TRANSLUCENT_BLOCKS stage, only while
 * holding() matches and the crosshair hit is a block. From the hit it derives foot and builds a
 * shaft box, a crown box above it and a thin ground box. Each box is shifted by minus the camera
 * position and drawn into one shared line buffer, which is ended after the last box. Colour
 * reflects valid: warm yellow when true, red when false.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.stormmod.DoveCoverage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client preview of a Dove Tower's aura frame + ground radius while holding it. */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DoveTowerPreview {

    private DoveTowerPreview() { }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so filtering to one stage keeps the outline from being
        // drawn several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // With no player or no level there is nothing to preview.
        if (player == null || mc.f_91073_ == null) return;
        if (!holding(player)) return;
        if (!(mc.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) return;

        BlockPos foot = hit.m_82425_().m_121945_(hit.m_82434_());

        // valid needs both DoveCoverage's dimension check and room for the 70-block height above
        // foot below the value from m_151558_, matching the crown's top.
        boolean valid = DoveCoverage.isDoveDimension(mc.f_91073_)
                && foot.m_123342_() + 70 < mc.f_91073_.m_151558_();
        float r = 1.0f;
        float g = valid ? 0.80f : 0.25f;
        float b = valid ? 0.30f : 0.20f;

        int f = 8; // floor footprint half-extent
        int shaftTop = 60;
        int c = 9;
        // With f = 8 the box spans x-8 to x+9, i.e. 17 blocks with foot's column in the middle;
        // the +1 covers the far block's full width.
        AABB shaft = new AABB(foot.m_123341_() - f, foot.m_123342_(), foot.m_123343_() - f,
                foot.m_123341_() + f + 1, foot.m_123342_() + shaftTop, foot.m_123343_() + f + 1);
        // The crown uses c = 9, one block wider on each side (19 across), and runs from shaftTop
        // 60 up to 70.
        AABB crown = new AABB(foot.m_123341_() - c, foot.m_123342_() + shaftTop, foot.m_123343_() - c,
                foot.m_123341_() + c + 1, foot.m_123342_() + 70,
                foot.m_123343_() + c + 1);

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // Boxes are built in world coordinates and shifted by minus the camera position, because
        // the pose stack at this stage is camera-relative.
        LevelRenderer.m_109646_(pose, lines, shaft.m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_),
                r, g, b, 0.55f);
        LevelRenderer.m_109646_(pose, lines, crown.m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_),
                r, g, b, 0.55f);

        // ground ring at the footprint (bright on the floor plane)
        AABB ground = new AABB(shaft.f_82288_, shaft.f_82289_, shaft.f_82290_,
                shaft.f_82291_, shaft.f_82289_ + 0.02, shaft.f_82293_);
        // ground is the shaft's footprint only 0.02 high, drawn at alpha 1.0 instead of 0.55 so
        // the floor outline stands out.
        LevelRenderer.m_109646_(pose, lines, ground.m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_),
                r, g, b, 1.0f);

        buffers.m_109912_(RenderType.m_110504_());
    }

    /**
     * Either of the two stacks matching DOVE_TOWER is enough.
     */
    private static boolean holding(Player player) {
        return player.m_21205_().m_150930_(ModItems.DOVE_TOWER.get())
                || player.m_21206_().m_150930_(ModItems.DOVE_TOWER.get());
    }
}
