/*
 * Draws short, camera-facing, upward-fading streaks over the ground in every nearby column whose
 * biome passes the `m_264473_` check, whenever the level's rain value for this frame is above
 * zero. Two square passes around the camera, a wide dim one and then a narrow brighter one, write
 * quads into one buffer that is drawn once at the end. Vertical texture scrolling comes from
 * `StormClientEffects.getRainTimeUV`. Culling, blending, depth writes and the light texture are
 * changed before drawing and put back afterwards, in reverse order.
 */
package com.seltevan.mod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.seltevan.mod.client.handler.StormClientEffects;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Short vertical streaks with a slight tilt.
 * Two concentric zones (far / near) for a space-filling look.
 */
public class ReverseRainRenderer {

    private static final ResourceLocation RAIN_TEXTURE =
            new ResourceLocation("textures/environment/rain.png");

    // Two concentric render zones
    private static final int RADIUS_BG = 12;  // far background layer
    private static final int RADIUS_FG = 8;   // near foreground layer (brighter)

    // Short streaks
    private static final float BASE_STREAK_HEIGHT = 10.0f;

    /**
     * Both early returns happen before any render state changes, so nothing needs restoring when
     * there is no level or no rain.
     */
    public static void render(LightTexture lightTexture, float partialTick,
                               double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        float rainLevel = level.m_46722_(partialTick);
        if (rainLevel <= 0) return;

        lightTexture.m_109896_();

        float timeUV = StormClientEffects.getRainTimeUV(level.m_46467_(), partialTick);

        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);

        RenderSystem.setShader(GameRenderer::m_172829_);
        RenderSystem.setShaderTexture(0, RAIN_TEXTURE);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);

        int playerBX = Mth.m_14107_(camX);
        int playerBZ = Mth.m_14107_(camZ);

        // Two passes: background (wider, dimmer) then foreground (narrower, brighter)
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 covers 25 by 25 = 625 columns and pass 1 covers 17 by 17 = 289. The inner
            // columns are therefore drawn twice, and the brighter copy from pass 1 is drawn
            // second.
            int radius = (pass == 0) ? RADIUS_BG : RADIUS_FG;
            float alphaScale = (pass == 0) ? 0.40f : 0.65f;
            float passTime = (pass == 0) ? timeUV * 0.8f : timeUV; // BG scrolls slightly slower

            for (int wx = -radius; wx <= radius; wx++) {
                for (int wz = -radius; wz <= radius; wz++) {
                    int bx = playerBX + wx;
                    int bz = playerBZ + wz;

                    // The biome is always sampled at height 64, whatever the ground height of the
                    // column.
                    Biome biome = level.m_204166_(new BlockPos(bx, 64, bz)).m_203334_();
                    if (!biome.m_264473_()) continue;

                    // Rain streaks start at the ground surface of each column.
                    int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz);

                    // This gives a 4-bit value fixed per column. For example, at bx=2, bz=1: 6242
                    // + 103 = 6345, and 6345 & 15 = 9. The low bits (1) give a streak height of
                    // 11.8 and uMin 0.25. The high bits (2) shift V by -0.5.
                    int colHash = (Math.abs(bx) * 3121 + Math.abs(bz) * 103) & 15;
                    float streakH = BASE_STREAK_HEIGHT + (colHash & 3) * 1.8f;

                    float yBot = (float)(groundY - camY);
                    float yTop = yBot + streakH;

                    float relX = (float)(bx + 0.5 - camX);
                    float relZ = (float)(bz + 0.5 - camZ);
                    float dist = Mth.m_14116_(relX * relX + relZ * relZ);
                    // This skips a column whose centre sits horizontally at the camera, which
                    // would otherwise divide by zero below.
                    if (dist < 0.001f) continue;

                    // Camera-facing billboard
                    float perpX = (relZ / dist) * 0.5f;
                    float perpZ = -(relX / dist) * 0.5f;

                    // Diagonal lean: the top of the streak is offset
                    // along the camera-to-column direction, away from the camera.
                    float leanX = (relX / dist) * 0.35f;
                    float leanZ = (relZ / dist) * 0.35f;

                    // Bottom edge
                    float axB = relX - perpX;
                    float azB = relZ - perpZ;
                    float bxfB = relX + perpX;
                    float bzfB = relZ + perpZ;

                    // Top edge (shifted by the lean)
                    float axT = axB + leanX;
                    float azT = azB + leanZ;
                    float bxfT = bxfB + leanX;
                    float bzfT = bzfB + leanZ;

                    float uMin = (colHash & 3) * 0.25f;
                    float uMax = uMin + 0.25f;
                    // Offsetting V per column keeps neighbouring streaks from scrolling in step.
                    // Each quad spans a full 1.0 of V.
                    float vShift = passTime - (colHash >> 2) * 0.25f;

                    float vBot = vShift;
                    float vTop = vShift + 1.0f;

                    float r = 0.7f, g = 0.8f, b = 1.0f; // Bright melt-blue
                    // With rain at 1.0, pass 0 gives 0.40 at the bottom and 0.016 at the top.
                    float alphaBot = rainLevel * alphaScale;
                    // Alpha fades from bottom to top: the bottom is full strength,
                    // the top is nearly invisible.
                    float alphaTop = alphaBot * 0.04f;

                    // This is packed full-bright light, so the streaks ignore world lighting.
                    int light = 0xF000F0;

                    // Bottom edge (full alpha)
                    buffer.m_5483_(axB, yBot, azB).m_7421_(uMin, vBot).m_85950_(r, g, b, alphaBot).m_85969_(light).m_5752_();
                    buffer.m_5483_(bxfB, yBot, bzfB).m_7421_(uMax, vBot).m_85950_(r, g, b, alphaBot).m_85969_(light).m_5752_();
                    // Top edge (faded)
                    buffer.m_5483_(bxfT, yTop, bzfT).m_7421_(uMax, vTop).m_85950_(r, g, b, alphaTop).m_85969_(light).m_5752_();
                    buffer.m_5483_(axT, yTop, azT).m_7421_(uMin, vTop).m_85950_(r, g, b, alphaTop).m_85969_(light).m_5752_();
                }
            }
        }

        tesselator.m_85914_();

        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        lightTexture.m_109891_();
    }
}
