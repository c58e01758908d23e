// Plain stand-in for Minecraft's client: a model (rendering draws nothing).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class Model {
    /**
     * Drops the function, which Minecraft's Model keeps.
     */
    public Model(Function<ResourceLocation, RenderType> renderType) {
    }

    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {}
}
