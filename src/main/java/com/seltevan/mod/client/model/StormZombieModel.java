package com.seltevan.mod.client.model;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

// The Storm zombie: the vanilla zombie rig with the Storm's
// crooked pose ({@link StormWarp}) laid over its own animation,
// seeded per entity.
public class StormZombieModel<T extends Zombie> extends ZombieModel<T> {

    private final StormWarp warp;

    public StormZombieModel(ModelPart root) {
        super(root);
        // Built after super, while the rig still holds its resting pose.
        this.warp = new StormWarp(this);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // The zombie's arms-forward pose first; the warp adds onto it.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The entity id as seed gives each zombie its own lean, stable across frames; ageInTicks
        // drives change over time.
        warp.apply(this, entity.m_19879_(), ageInTicks);
    }
}
