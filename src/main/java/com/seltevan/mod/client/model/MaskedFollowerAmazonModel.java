package com.seltevan.mod.client.model;

import com.seltevan.mod.entity.MaskedFollowerAmazonEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

// 3D model for the Masked Follower (Amazon). Reuses
// Minecraft's slim-arm player rig and layers two extra poses on
// top of the vanilla animation: the cast gesture and the
// breathing reactions.
public class MaskedFollowerAmazonModel extends PlayerModel<MaskedFollowerAmazonEntity> {

    public MaskedFollowerAmazonModel(ModelPart root) {
        // slim = true — the slim-armed player rig.
        super(root, true);
    }

    @Override
    public void m_6973_(MaskedFollowerAmazonEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The vanilla pose is written first so the cast and breathing overrides below replace it,
        // not the other way round.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Cast gesture: both arms raised forward and turned inward
        // with a slow sway (the same pose the Thrall uses).
        if (entity.isCasting()) {
            // Cosine sway of ±0.15 rad; the arms get opposite signs so they rock against each
            // other.
            float sway = Mth.m_14089_(ageInTicks * 0.45F) * 0.15F;
            f_102811_.f_104203_ = -1.7F + sway;
            f_102812_.f_104203_ = -1.7F - sway;
            f_102811_.f_104204_ = -0.4F;
            f_102812_.f_104204_ = 0.4F;
            f_102811_.f_104205_ = 0.25F;
            f_102812_.f_104205_ = -0.25F;
            // Sleeves copy the arm transforms after the arms are set, or they would stay in the
            // vanilla pose.
            f_103375_.m_104315_(f_102811_);
            f_103374_.m_104315_(f_102812_);
        }

        // Breathing reactions on top of whatever was set above,
        // with a fast shake that is stronger in phase 2.
        int breath = entity.breathPhase();
        // Phase 0 means no breathing reaction; any value other than 1 is posed as phase 2.
        if (breath > 0) {
            // Phase 2 shakes with twice the amplitude of phase 1 (0.06 against 0.03 rad).
            float shake = Mth.m_14031_(ageInTicks * 2.1F)
                    * (breath == 2 ? 0.06F : 0.03F);
            if (breath == 1) {
                // Phase 1: head tipped back, arms swung back and out.
                f_102808_.f_104203_ = -0.65F + shake;
                f_102811_.f_104203_ = 0.55F + shake;
                f_102812_.f_104203_ = 0.55F - shake;
                f_102811_.f_104205_ = 0.95F;
                f_102812_.f_104205_ = -0.95F;
            } else {
                // Phase 2: head lowered, arms forward and spread wide.
                f_102808_.f_104203_ = 0.2F + shake;
                f_102811_.f_104203_ = -0.7F + shake;
                f_102812_.f_104203_ = -0.7F - shake;
                f_102811_.f_104205_ = 1.15F;
                f_102812_.f_104205_ = -1.15F;
            }
            // Yaw is zeroed so a cast pose's inward turn (±0.4) does not carry into the breathing
            // pose.
            f_102811_.f_104204_ = 0.0F;
            f_102812_.f_104204_ = 0.0F;
            // The hat copies the head here; without it the hat would stay on the pre-breathing
            // head angle.
            f_102809_.m_104315_(f_102808_);
            f_103375_.m_104315_(f_102811_);
            f_103374_.m_104315_(f_102812_);
        }
    }
}
