package com.seltevan.mod.client.model;

import com.seltevan.mod.client.data.NpcGestureClient;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

// Stock player geometry with one capability added: the gesture
// patches write arm/head/leg poses on top of the vanilla
// walk/attack animation, and a seated NPC drops its core so the
// legs sit instead of stepping.
public class NpcPlayerModel<T extends Mob> extends PlayerModel<T> {

    /** The rig's resting Y positions, captured once per model
     instance, so parts can be offset each frame and reset. */
    private final float baseHeadY = f_102808_.f_104201_;
    /**
     * These field initializers run after super(), so they capture the rig's resting Y positions.
     */
    private final float baseBodyY = f_102810_.f_104201_;
    private final float baseRightArmY = f_102811_.f_104201_;
    private final float baseLeftArmY = f_102812_.f_104201_;
    private final float baseRightLegY = f_102813_.f_104201_;
    private final float baseLeftLegY = f_102814_.f_104201_;

    /** The current frame's seated drop (model px, 0 = standing). */
    private float drop;

    public NpcPlayerModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    /** Drop every part by {@code drop} px for a seated pose, and
     clear any shoulder lift. */
    void dropBy(float drop) {
        // Stores the drop so a later shrugBy builds on it.
        this.drop = drop;
        offsets(0f);
    }

    /** Lift the shoulders by {@code lift} px on top of the current
     drop. The arms get the full lift, head and body 30% of it,
     the legs none. */
    void shrugBy(float lift) {
        // Replaces any earlier shrug in the same frame rather than adding to it.
        offsets(lift);
    }

    private void offsets(float lift) {
        float torso = lift * 0.3f;
        // Positive Y is down, so the drop is added and the lift subtracted.
        f_102808_.f_104201_ = baseHeadY + drop - torso;
        f_102810_.f_104201_ = baseBodyY + drop - torso;
        f_102811_.f_104201_ = baseRightArmY + drop - lift;
        f_102812_.f_104201_ = baseLeftArmY + drop - lift;
        f_102813_.f_104201_ = baseRightLegY + drop;
        f_102814_.f_104201_ = baseLeftLegY + drop;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Reset any drop left from the previous frame.
        dropBy(0f);

        // Any of these early returns leaves the frame standing with no drop applied.
        NpcGestureClient.Playing playing = NpcGestureClient.playing(entity.m_19879_());
        if (playing == null) return; // no gesture — untouched vanilla frame
        float t = NpcGestureClient.progress(entity.m_19879_(), ageInTicks);
        if (t < 0f) return; // not started yet
        NpcGesturePoses.Pose pose = NpcGesturePoses.of(playing.gesture());
        if (pose == null) return;

        // Gestures marked holds stay at full weight rather than fading out.
        float e = playing.gesture().holds ? 1f : NpcGesturePoses.envelopeFor(t);
        pose.apply(this, t, e, ageInTicks);
        // Runs last so the overlays pick up every gesture change.
        copyOverlays();
    }

    /** Mirror the moved parts into the skin overlays (hat, jacket,
     sleeves, pants) so they follow the pose. */
    private void copyOverlays() {
        f_102809_.m_104315_(f_102808_);
        f_103378_.m_104315_(f_102810_);
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
    }
}
