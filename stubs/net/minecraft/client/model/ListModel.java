// Plain stand-in for Minecraft's client: a model made of a flat list of parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class ListModel<E extends Entity> extends EntityModel<E> {
    /**
     * Abstract in Minecraft; empty here, so nothing is drawn.
     */
    public Iterable<ModelPart> m_6195_() { return List.of(); }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : m_6195_()) part.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
