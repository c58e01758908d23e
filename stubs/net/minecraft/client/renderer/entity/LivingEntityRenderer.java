// Plain stand-in for Minecraft's client: a living entity renderer: its model and layers (draws nothing).
package net.minecraft.client.renderer.entity;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = Lists.newArrayList();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() { return f_115290_; }

    protected float m_6441_(T entity) { return 90.0F; }

    protected boolean isBodyVisible(T entity) { return !entity.m_20145_(); }

    /**
     * Applies no rotation here, whereas the game turns the pose by the body's yaw and tips dying
     * entities over.
     */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {}

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    /** Packed overlay coordinates: white flash progress and the red hurt tint. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15.0F);
        int v = entity.f_20916_ > 0 || entity.f_20919_ > 0 ? 3 : 10;
        return u | v << 16;
    }
}
