package com.seltevan.mod.client.model;

import net.minecraft.client.model.HumanoidModel;

// A per-entity crooked pose layered on top of a humanoid model's
// own animation: head off-plumb at a drifting angle, shoulders
// that don't sit level, arms and legs rolled slightly wrong.
//
// Pure function of seed and age — nothing holds timers. Every
// offset is a fixed per-seed value plus a slow oscillation, all
// sharing one period. The math lives in {@link StormWarpMath}.
public final class StormWarp {

    private final float baseHeadY;
    private final float baseBodyY;
    private final float baseRightArmY;
    private final float baseLeftArmY;

    /** @param model the humanoid rig; its current Y positions are
     captured as the base so the vertical offsets can be applied
     absolutely each frame. */
    public StormWarp(HumanoidModel<?> model) {
        // Captured at construction, so the rig must be in its resting pose at that point.
        this.baseHeadY = model.f_102808_.f_104201_;
        this.baseBodyY = model.f_102810_.f_104201_;
        this.baseRightArmY = model.f_102811_.f_104201_;
        this.baseLeftArmY = model.f_102812_.f_104201_;
    }

    /** Warp the rig in place; call at the end of setupAnim, after
     the model's own animation has written its pose. */
    public void apply(HumanoidModel<?> model, int seed, float age) {
        StormWarpMath.Warp w = StormWarpMath.of(seed, age, 1f);

        // Head and body roll are set outright; the other rotations
        // add onto the existing pose.
        model.f_102808_.f_104205_ = w.headRoll();
        model.f_102808_.f_104204_ += w.headYaw();
        model.f_102808_.f_104203_ += w.headPitch();
        model.f_102810_.f_104205_ = w.bodyRoll();
        model.f_102810_.f_104203_ += w.bodyPitch();
        model.f_102811_.f_104205_ += w.rightArmRoll();
        model.f_102812_.f_104205_ += w.leftArmRoll();
        model.f_102813_.f_104205_ += w.rightLegRoll();
        model.f_102814_.f_104205_ += w.leftLegRoll();

        // Vertical drift is reset from the captured base; the arms
        // also drop independently. Positive Y is down in model space.
        model.f_102808_.f_104201_ = baseHeadY + w.bodyDrop();
        model.f_102810_.f_104201_ = baseBodyY + w.bodyDrop();
        model.f_102811_.f_104201_ = baseRightArmY + w.bodyDrop() + w.rightArmDrop();
        model.f_102812_.f_104201_ = baseLeftArmY + w.bodyDrop() + w.leftArmDrop();
        // The hat overlay must follow the head.
        model.f_102809_.m_104315_(model.f_102808_);
    }
}
