package com.seltevan.mod.client.model;

import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

// The Storm skeleton: the vanilla skeleton rig with the Storm's
// crooked pose ({@link StormWarp}) laid over its own animation,
// seeded per entity so every skeleton leans its own way.
public class StormSkeletonModel<T extends Mob & RangedAttackMob> extends SkeletonModel<T> {

    private final StormWarp warp;

    public StormSkeletonModel(ModelPart root) {
        super(root);
        // Built after super, while the rig still holds its resting pose.
        this.warp = new StormWarp(this);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // The vanilla pose first; the warp adds onto it.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The entity id as seed keeps each skeleton's lean the same from frame to frame, while
        // ageInTicks lets it move over time.
        warp.apply(this, entity.m_19879_(), ageInTicks);
    }
}
