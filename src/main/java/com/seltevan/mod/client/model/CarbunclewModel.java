/*
 * Defines and animates a small creature model on a 64×64 texture. createBodyLayer builds a part
 * tree under one root, "carbunclew": body with a two-jaw mouth, hat with an egg, and two eyes. The
 * constructor looks up the animated parts in the baked tree by those same names, so the two must
 * stay in step. Each frame m_6973_ resets every animated part, then blends weighted idle, walk,
 * sit, attack and death poses, then adds eye tracking and blinking. m_7695_ draws only the root,
 * and the rest of the tree is drawn beneath it.
 */
package com.seltevan.mod.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.entity.CarbunclewEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class CarbunclewModel<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("seltevan", "carbunclew"), "main");
	private final ModelPart carbunclew;
	private final ModelPart body;
	private final ModelPart mouthTop;
	private final ModelPart mouthBottom;
	private final ModelPart hat;
	private final ModelPart egg;
	private final ModelPart rightEyeBall;
	private final ModelPart leftEyeBall;

	/**
	 * The root passed in must be baked from createBodyLayer, because every lookup here goes by the
	 * child names defined there. The mouth and eye group parts are needed only to reach their
	 * children, so they are not kept as fields.
	 */
	public CarbunclewModel(ModelPart root) {
		this.carbunclew = root.m_171324_("carbunclew");
		this.body = carbunclew.m_171324_("body");
		ModelPart mouth = body.m_171324_("mouth");
		this.mouthTop = mouth.m_171324_("mouth_top");
		this.mouthBottom = mouth.m_171324_("mouth_bottom");
		this.hat = carbunclew.m_171324_("hat");
		this.egg = hat.m_171324_("egg");
		ModelPart eye = carbunclew.m_171324_("eye");
		this.rightEyeBall = eye.m_171324_("right_eye").m_171324_("right_eye_ball");
		this.leftEyeBall = eye.m_171324_("left_eye").m_171324_("left_eye_ball");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		// The root pivot sits at y 24, and m_6973_ puts it back to 24 on every frame, so a change
		// here must be made in both places.
		PartDefinition carbunclew = partdefinition.m_171599_("carbunclew", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

		PartDefinition body = carbunclew.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));
		body.m_171599_("body_top", CubeListBuilder.m_171558_().m_171514_(0, 11).m_171488_(-4.0F, -7.0F, -5.5F, 8.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 1.5F));
		body.m_171599_("body_base", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-6.0F, -2.0F, -5.3F, 8.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(2.0F, 1.0F, 1.3F));

		PartDefinition mouth = body.m_171599_("mouth", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 1.0F));
		mouth.m_171599_("mouth_top", CubeListBuilder.m_171558_().m_171514_(32, 11).m_171488_(-3.0F, -1.0F, -6.0F, 6.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -0.5F, 1.0F));
		// The odd cube offsets pair with the pivot so the lower jaw hinges under the upper one.
		// Its final place adds this pivot to the mouth offset (0,0,1) and the body offset
		// (0,-1,0).
		mouth.m_171599_("mouth_bottom", CubeListBuilder.m_171558_().m_171514_(32, 17).m_171488_(-3.0F, 3.8734F, -0.7825F, 6.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -5.4F, -4.0F));

		PartDefinition hat = carbunclew.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
		hat.m_171599_("hat_brim", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.5F, -1.4F, -2.5F, 9.0F, 2.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -7.0F, -2.0F));
		hat.m_171599_("hat_handle", CubeListBuilder.m_171558_().m_171514_(0, 34).m_171488_(-3.5F, -2.0F, -1.5F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-5.0F, -6.0F, 1.0F));

		PartDefinition egg = hat.m_171599_("egg", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
		egg.m_171599_("egg_top", CubeListBuilder.m_171558_().m_171514_(10, 34).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -7.0F, -2.0F));
		egg.m_171599_("egg_base", CubeListBuilder.m_171558_().m_171514_(32, 23).m_171488_(-2.0F, -1.8F, -2.0F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -7.0F, -2.0F));

		PartDefinition eye = carbunclew.m_171599_("eye", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

		PartDefinition right_eye = eye.m_171599_("right_eye", CubeListBuilder.m_171558_(), PartPose.m_171419_(3.0F, -5.0F, -5.0F));
		right_eye.m_171599_("right_eye_ball", CubeListBuilder.m_171558_().m_171514_(32, 29).m_171488_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-5.0F, 1.0F, 1.0F));
		right_eye.m_171599_("right_eye_lash", CubeListBuilder.m_171558_().m_171514_(22, 34).m_171488_(-5.0F, -0.5F, 0.4F, 0.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

		PartDefinition left_eye = eye.m_171599_("left_eye", CubeListBuilder.m_171558_(), PartPose.m_171419_(3.0F, -5.0F, -5.0F));
		left_eye.m_171599_("left_eye_ball", CubeListBuilder.m_171558_().m_171514_(32, 33).m_171488_(0.0F, -2.0F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-2.0F, 1.0F, 1.0F));
		left_eye.m_171599_("left_eye_lash", CubeListBuilder.m_171558_().m_171514_(18, 34).m_171488_(4.0F, -1.5F, -0.6F, 0.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-5.0F, 1.0F, 1.0F));

		// Every texture offset above must fit within this 64×64 sheet.
		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Part rotations, offsets and scales persist between frames, and the sections below only
		// add to them, so without this reset the pose would drift further each frame.
		this.carbunclew.f_104201_ = 24.0F;

		this.body.f_104203_ = 0.0F;
		this.body.f_104204_ = 0.0F;
		this.body.f_104205_ = 0.0F;
		this.hat.f_104203_ = 0.0F;
		this.hat.f_104204_ = 0.0F;
		this.hat.f_104205_ = 0.0F;
		this.egg.f_104203_ = 0.0F;
		this.egg.f_104204_ = 0.0F;
		this.egg.f_104205_ = 0.0F;
		this.mouthTop.f_104203_ = 0.0F;
		this.mouthBottom.f_104203_ = 0.0F;
		this.rightEyeBall.f_104203_ = 0.0F;
		this.rightEyeBall.f_104204_ = 0.0F;
		this.rightEyeBall.f_104201_ = 0.0F;
		// The vertical eye scale is set back to 1 because sitting blends it down and blinking
		// overwrites it.
		this.rightEyeBall.f_233554_ = 1.0F;
		this.leftEyeBall.f_104203_ = 0.0F;
		this.leftEyeBall.f_104204_ = 0.0F;
		this.leftEyeBall.f_104201_ = 0.0F;
		this.leftEyeBall.f_233554_ = 1.0F;

		float time = ageInTicks;
		float idleLift = 0.0F;
		float death = 0.0F;
		float attack = 0.0F;
		float sitAmount = 0.0F;

		if (entity instanceof LivingEntity living) {
			// Per-entity offset so idle animations are not in sync
			idleLift = (living.m_19879_() * 37) % 100;
			if (living.m_21224_()) {
				// Ramps from 0.05 on the first death tick to 1 by death tick 19, then stays at 1.
				death = Math.min(1.0F, (living.f_20919_ + 1) / 20.0F);
			}
		}

		if (entity instanceof CarbunclewEntity carbunclew) {
			int attackTimer = carbunclew.getAttackTimer();
			if (carbunclew.isAttacking() || attackTimer > 0) {
				// An attack timer of 4 gives 0.4, and timers past 10 clamp to 1. While the entity
				// is attacking, the weight is held at no less than 0.55 so the bite reads even at
				// the start.
				float attackProgress = Mth.m_14036_(attackTimer / 10.0F, 0.0F, 1.0F);
				attack = carbunclew.isAttacking() ? Math.max(0.55F, attackProgress) : attackProgress;
			}
			sitAmount = carbunclew.getSitAmount(1.0F);
		}

		// A swing amount of 0.14 gives half weight, and 0.28 or more gives full weight. The next
		// line fades walking out while sitting or dying.
		float walk = Mth.m_14036_(limbSwingAmount / 0.28F, 0.0F, 1.0F);
		walk *= (1.0F - sitAmount) * (1.0F - death);
		attack *= 1.0F - death;
		sitAmount *= 1.0F - death;
		// Idle takes whatever weight the other poses leave. For example, walk 0.5 with nothing
		// else leaves idle at 0.5. The weights can add up to more than 1, hence the clamp.
		float idle = Mth.m_14036_(1.0F - walk - attack - sitAmount - death, 0.0F, 1.0F);

		if (idle > 0.0F) {
			// Phase runs from 0 up to 1 over 100 ticks, so sin(bob·π) stays between 0 and 1 and
			// the nod only tips one way.
			float bob = ((time + idleLift) % 100) / 100.0F;
			float sine = Mth.m_14031_(bob * (float)Math.PI);
			float breathe = Mth.m_14031_((time + idleLift) * 0.08F) * 0.02F;

			this.body.f_104203_ += idle * (breathe + sine * 0.06F);
			this.body.f_104205_ += idle * Mth.m_14031_((time + idleLift) * 0.05F) * 0.02F;
			this.hat.f_104205_ += idle * Mth.m_14031_((time + idleLift) * 0.06F) * 0.02F;
			this.hat.f_104203_ += idle * sine * 0.04F;
			this.egg.f_104205_ += idle * (Mth.m_14031_((time + idleLift) * 0.09F) * 0.04F + sine * 0.05F);
			this.egg.f_104203_ += idle * Mth.m_14089_((time + idleLift) * 0.11F) * 0.03F;
			this.mouthTop.f_104203_ -= idle * (0.02F + sine * 0.05F);
			this.mouthBottom.f_104203_ += idle * (0.02F + sine * 0.04F);
			this.rightEyeBall.f_104201_ += idle * Mth.m_14031_((time + idleLift) * 0.07F) * 0.08F;
			// The added π puts the left eye half a cycle behind the right, so the eyes bob in
			// opposite directions.
			this.leftEyeBall.f_104201_ += idle * Mth.m_14031_((time + idleLift) * 0.07F + (float)Math.PI) * 0.08F;
			this.rightEyeBall.f_104203_ += idle * (Mth.m_14089_((time + idleLift) * 0.05F) * 0.05F + sine * 0.08F);
			this.leftEyeBall.f_104203_ += idle * (Mth.m_14089_((time + idleLift) * 0.05F + 1.0F) * 0.05F + sine * 0.08F);
		}

		if (walk > 0.0F) {
			float gait = Mth.m_14031_(limbSwing * 0.6662F) * limbSwingAmount * 0.3F;
			this.body.f_104205_ += walk * gait;
			this.hat.f_104205_ -= walk * gait * 0.5F;
			this.egg.f_104205_ += walk * gait * 0.4F;

			// Negative halves of the sine are dropped, so the body lifts on only half of each hop
			// cycle. That cycle runs at half the gait frequency (0.3331 vs 0.6662). The lift is
			// subtracted from y because smaller y is higher in model space.
			float hop = Math.max(0.0F, Mth.m_14031_(limbSwing * 0.3331F));
			float walkHop = hop * limbSwingAmount * 2.2F;
			this.carbunclew.f_104201_ -= walk * walkHop;
			this.body.f_104203_ += walk * Mth.m_14089_(limbSwing * 0.3331F) * limbSwingAmount * 0.18F;
			this.mouthTop.f_104203_ -= walk * (0.05F + walkHop * 0.05F);
			this.mouthBottom.f_104203_ += walk * (0.05F + walkHop * 0.05F);
		}

		if (sitAmount > 0.0F) {
			// Sitting lowers the root by up to 2.4 units and blends the eyes toward 0.55 of their
			// height.
			this.carbunclew.f_104201_ += sitAmount * 2.4F;
			this.body.f_104203_ -= sitAmount * 0.28F;
			this.hat.f_104203_ += sitAmount * 0.16F;
			this.egg.f_104203_ += sitAmount * 0.22F;
			this.rightEyeBall.f_233554_ = Mth.m_14179_(sitAmount, this.rightEyeBall.f_233554_, 0.55F);
			this.leftEyeBall.f_233554_ = Mth.m_14179_(sitAmount, this.leftEyeBall.f_233554_, 0.55F);
			this.mouthTop.f_104203_ -= sitAmount * 0.04F;
			this.mouthBottom.f_104203_ += sitAmount * 0.04F;
		}

		if (attack > 0.0F) {
			// bite = sin(attack·π/2). At attack 0.55 this gives about 0.76, so each jaw turns by
			// 0.55 × (0.7 + 0.19) ≈ 0.49.
			float bite = Mth.m_14031_(attack * (float)Math.PI * 0.5F);
			this.mouthTop.f_104203_ -= attack * (0.7F + bite * 0.25F);
			this.mouthBottom.f_104203_ += attack * (0.7F + bite * 0.25F);
			this.body.f_104203_ += attack * (0.35F + bite * 0.15F);
			this.hat.f_104203_ -= attack * bite * 0.2F;
			this.egg.f_104203_ -= attack * bite * 0.3F;
			this.rightEyeBall.f_104203_ -= attack * 0.15F;
			this.leftEyeBall.f_104203_ -= attack * 0.15F;
		}

		if (death > 0.0F) {
			this.mouthTop.f_104203_ -= death * 0.8F;
			this.mouthBottom.f_104203_ += death * 0.8F;
			this.body.f_104203_ += death * 0.35F;
			this.hat.f_104203_ += death * 0.5F;
			this.egg.f_104203_ -= death * 1.4F;
			this.body.f_104205_ += death * 0.2F;
		}

		// Eye tracking fades out while dying and drops to 40% at full attack, for example (1 − 0)
		// × (1 − 0.6).
		float headLookScale = (1.0F - death) * (1.0F - attack * 0.6F);
		this.rightEyeBall.f_104204_ += headLookScale * netHeadYaw * 0.006F;
		this.leftEyeBall.f_104204_ += headLookScale * netHeadYaw * 0.006F;
		this.rightEyeBall.f_104203_ += headLookScale * headPitch * 0.005F;
		this.leftEyeBall.f_104203_ += headLookScale * headPitch * 0.005F;

		// For 3 of every 80 ticks, offset per entity, both eyes are squashed to 0.1, which
		// overrides the sit squash. Dying entities skip the blink.
		if (death <= 0.0F) {
			float blinkCycle = 80.0F;
			float blinkTime = (time + idleLift) % blinkCycle;
			if (blinkTime < 3.0F) {
				this.rightEyeBall.f_233554_ = 0.1F;
				this.leftEyeBall.f_233554_ = 0.1F;
			}
		}
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Only the root needs drawing, since the children of each part are drawn with their
		// parent's transforms.
		carbunclew.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
