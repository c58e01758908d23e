// Plain stand-in for Minecraft's client: the creeper model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * No animation here; Minecraft's swings the legs.
 */
public class CreeperModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public CreeperModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public ModelPart m_142109_() { return root; }
}
