// Plain stand-in for Minecraft's client: the skeleton model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * A plain humanoid here; Minecraft's raises its arms to aim.
 */
public class SkeletonModel<T extends Mob & RangedAttackMob> extends HumanoidModel<T> {
    public SkeletonModel(ModelPart root) {
        super(root);
    }
}
