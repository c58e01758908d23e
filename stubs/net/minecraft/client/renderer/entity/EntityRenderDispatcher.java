// Plain stand-in for Minecraft's client: the entity render dispatcher; it looks through the main camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public final Camera f_114358_;

    public EntityRenderDispatcher(Camera camera) {
        this.f_114358_ = camera;
    }

    /**
     * This gives full block and sky light for every entity, because LevelRenderer.m_109541_ in
     * this stub ignores the level.
     */
    public <E extends Entity> int m_114394_(E entity, float partialTick) {
        return LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_());
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers, int packedLight) {
    }

    public Quaternionf m_253208_() {
        return f_114358_.m_253121_();
    }
}
