// Plain stand-in for Minecraft's client: the zombie model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Arms hang here; Minecraft's zombie holds them forward.
 */
public class ZombieModel<T extends Zombie> extends HumanoidModel<T> {
    public ZombieModel(ModelPart root) {
        super(root);
    }
}
