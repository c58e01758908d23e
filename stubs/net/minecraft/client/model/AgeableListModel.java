// Plain stand-in for Minecraft's client: a model of head parts and body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {}

    protected Iterable<ModelPart> m_5607_() { return List.of(); }

    protected Iterable<ModelPart> m_5608_() { return List.of(); }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        // Ignores f_102610_; Minecraft shrinks and shifts the parts of young models.
        for (ModelPart part : m_5607_()) part.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        for (ModelPart part : m_5608_()) part.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
