package com.seltevan.mod.client.model;

import com.seltevan.mod.entity.MaskedFollowerThrallEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

// 3D model for the Masked Follower (Thrall). Reuses Minecraft's
// slim-arm player rig and animates one extra pose: the cast
// gesture.
public class MaskedFollowerThrallModel extends PlayerModel<MaskedFollowerThrallEntity> {

    public MaskedFollowerThrallModel(ModelPart root) {
        super(root, true);
    }

    @Override
    public void m_6973_(MaskedFollowerThrallEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The cast override only makes sense after the vanilla arm swing has been written.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Cast gesture: bring the hands together at chest height.
        // Both arms rotate forward (x = -1.7 rad ~= -97 deg, arms
        // stretched out front), turn inward (y = +/-0.4) and roll
        // slightly (z = +/-0.25). Only the arms are overridden; the
        // rest of the vanilla pose from super() stays.
        if (entity.isCasting()) {
            // Sway is ±0.15 rad around -1.7, so the arms range from about -1.85 to -1.55.
            float sway = Mth.m_14089_(ageInTicks * 0.45F) * 0.15F;
            f_102811_.f_104203_ = -1.7F + sway;
            f_102812_.f_104203_ = -1.7F - sway;
            f_102811_.f_104204_ = -0.4F;
            f_102812_.f_104204_ = 0.4F;
            f_102811_.f_104205_ = 0.25F;
            f_102812_.f_104205_ = -0.25F;
            // The sleeve overlays must copy the arms after they are posed.
            f_103375_.m_104315_(f_102811_);
            f_103374_.m_104315_(f_102812_);
        }
    }
}
