// Plain stand-in for Minecraft's client: the level renderer (light lookups and line boxes; draws nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class LevelRenderer {
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Always full block and sky light here; Minecraft reads the level's light at pos.
        return LightTexture.m_109885_(15, 15);
    }

    public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
    }

    public void m_109770_(int x, int y, int z) {
    }

    private int ticks;
    private boolean fancyGraphics = true;

    /** Rain and snow around the camera: the column radius, fall scroll and texture tiling it would draw with (draws nothing). */
    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
        int radius = fancyGraphics ? 10 : 5;
        float scroll = -((float) (ticks & 131071) + partialTick) / 32.0F;
        float tiling = 0.25F;
    }

    public void renderClouds(PoseStack poseStack, Matrix4f projection, float partialTick, double camX, double camY, double camZ) {
    }
}
