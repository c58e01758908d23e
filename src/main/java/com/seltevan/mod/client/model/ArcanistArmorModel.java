/*
 * Builds and serves armour models that draw the humanoid armour boxes plus ten decorative parts,
 * showing only those that belong to the slot being rendered. createLayer defines the mesh, the
 * constructor looks the decorative parts up by name, and get hands out one of two cached instances
 * after setSlotDecor toggles their visibility. At draw time each decorative part copies the pose
 * of a vanilla body part, and then the parent class draws it with the rest.
 */
package com.seltevan.mod.client.model;

import com.google.common.collect.Iterables;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Humanoid armour model with extra decorative parts. One instance serves the inner (legs) layer and
 * one the outer (head/chest/feet) layer; only the parts of the slot being drawn are shown.
 */
public class ArcanistArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * Both layers share one resource location and differ only by layer name; get builds the LEGS
     * model from INNER and every other slot's model from OUTER.
     */
    public static final ModelLayerLocation INNER =
            new ModelLayerLocation(new ResourceLocation("seltevan", "arcanist_armor"), "inner");
    public static final ModelLayerLocation OUTER =
            new ModelLayerLocation(new ResourceLocation("seltevan", "arcanist_armor"), "outer");

    private final ModelPart eyepiece;
    private final ModelPart collar;
    private final ModelPart coatTail;
    private final ModelPart capeR, capeL;
    private final ModelPart brooch;
    private final ModelPart tailR, tailL;
    private final ModelPart spatR, spatL;

    /**
     * Each name passed to m_171324_ must match a top-level part added in createLayer; the child
     * panels are reached only through their groups.
     */
    public ArcanistArmorModel(ModelPart root) {
        super(root);
        eyepiece = root.m_171324_("eyepiece");
        collar = root.m_171324_("collar");
        coatTail = root.m_171324_("coat_tail");
        capeR = root.m_171324_("cape_right");
        capeL = root.m_171324_("cape_left");
        brooch = root.m_171324_("brooch");
        tailR = root.m_171324_("waistcoat_right");
        tailL = root.m_171324_("waistcoat_left");
        spatR = root.m_171324_("spat_right");
        spatL = root.m_171324_("spat_left");
    }

    /**
     * These inflations apply whatever deformation createLayer receives; for example, the 10-wide
     * collar box grows 0.5 on each side to span x -5.5 to 5.5.
     */
    private static final CubeDeformation COLLAR_FIT = new CubeDeformation(0.5F);
    private static final CubeDeformation CAPE_FIT = new CubeDeformation(0.25F);
    private static final CubeDeformation SPAT_FIT = new CubeDeformation(0.6F);

    /**
     * Only the base humanoid cubes take d, so layers created with different deformations still
     * have decorative parts of the same size.
     */
    public static LayerDefinition createLayer(CubeDeformation d) {
        MeshDefinition mesh = HumanoidModel.m_170681_(d, 0.0F);
        PartDefinition root = mesh.m_171576_();

        // Each part is drawn only when its armour piece is being rendered (see setSlotDecor).

        // Eyepiece on the (56,32) texture patch.
        root.m_171599_("eyepiece", CubeListBuilder.m_171558_().m_171514_(56, 32)
                .m_171488_(-3.5F, -5.0F, -5.0F, 3.0F, 3.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.f_171404_);

        // Collar over the upper chest.
        root.m_171599_("collar", CubeListBuilder.m_171558_().m_171514_(20, 32)
                .m_171488_(-5.0F, -4.0F, -4.0F, 10.0F, 4.0F, 8.0F, COLLAR_FIT), PartPose.f_171404_);

        // Coat tail hanging behind, tilted slightly back.
        PartDefinition coat = root.m_171599_("coat_tail", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The panel's pivot sits 3.2 behind its group's origin and is rotated 0.12 rad about x, so
        // the tail hangs tilted back.
        coat.m_171599_("coat_tail_panel", CubeListBuilder.m_171558_().m_171514_(0, 32)
                .m_171488_(-4.5F, 0.5F, 0.0F, 9.0F, 19.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, 0, 3.2F, 0.12F, 0, 0));

        // Shoulder cape panels — both halves on the same texture patch.
        root.m_171599_("cape_right", CubeListBuilder.m_171558_().m_171514_(20, 44)
                .m_171488_(-3.5F, -2.6F, -3.0F, 6.0F, 3.0F, 6.0F, CAPE_FIT), PartPose.f_171404_);
        // Mirrored so that the left cape reuses the right cape's (20,44) patch; its box starts at
        // x -2.5, not -3.5.
        root.m_171599_("cape_left", CubeListBuilder.m_171558_().m_171514_(20, 44).m_171480_()
                .m_171488_(-2.5F, -2.6F, -3.0F, 6.0F, 3.0F, 6.0F, CAPE_FIT), PartPose.f_171404_);

        // Brooch badge on the chest.
        root.m_171599_("brooch", CubeListBuilder.m_171558_().m_171514_(56, 36)
                .m_171488_(1.0F, 2.0F, -4.0F, 3.0F, 3.0F, 1.0F, CubeDeformation.f_171458_), PartPose.f_171404_);

        // Waistcoat tails — split right/left, each angled from the waist.
        PartDefinition tr = root.m_171599_("waistcoat_right", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The right panel spans x -4.5 to -0.5 and the left spans 0.5 to 4.5, leaving a one-unit
        // gap at the centre; both pivot at y 12, z -2.2 and tilt -0.15 rad.
        tr.m_171599_("waistcoat_right_panel", CubeListBuilder.m_171558_().m_171514_(44, 44)
                .m_171488_(-4.5F, 0.0F, -1.0F, 4.0F, 8.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, 12.0F, -2.2F, -0.15F, 0, 0));
        PartDefinition tl = root.m_171599_("waistcoat_left", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        tl.m_171599_("waistcoat_left_panel", CubeListBuilder.m_171558_().m_171514_(44, 44).m_171480_()
                .m_171488_(0.5F, 0.0F, -1.0F, 4.0F, 8.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0, 12.0F, -2.2F, -0.15F, 0, 0));

        // Spats over the top of each foot, on the (0,52) patch.
        root.m_171599_("spat_right", CubeListBuilder.m_171558_().m_171514_(0, 52)
                .m_171488_(-2.5F, 7.5F, -2.5F, 5.0F, 3.0F, 5.0F, SPAT_FIT), PartPose.f_171404_);
        // Both spats use the same box; they land on different feet only because m_7695_ copies a
        // different leg pose into each.
        root.m_171599_("spat_left", CubeListBuilder.m_171558_().m_171514_(0, 52).m_171480_()
                .m_171488_(-2.5F, 7.5F, -2.5F, 5.0F, 3.0F, 5.0F, SPAT_FIT), PartPose.f_171404_);

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** Show only this piece's extra parts. */
    public void setSlotDecor(EquipmentSlot slot) {
        // At most one of these flags is true; for LEGS or any other slot all three are false, so
        // no decorative part is drawn.
        boolean head = slot == EquipmentSlot.HEAD;
        // True for CHEST; it gates the seven parts that are posed from the torso and arms.
        boolean inner = slot == EquipmentSlot.CHEST;
        boolean feet = slot == EquipmentSlot.FEET;
        eyepiece.f_104207_ = head;
        collar.f_104207_ = inner;
        coatTail.f_104207_ = inner;
        capeR.f_104207_ = inner;
        capeL.f_104207_ = inner;
        brooch.f_104207_ = inner;
        tailR.f_104207_ = inner;
        tailL.f_104207_ = inner;
        spatR.f_104207_ = feet;
        spatL.f_104207_ = feet;
    }

    // Add the extra parts to the head and body part lists.
    @Override
    protected Iterable<ModelPart> m_5607_() {
        return Iterables.concat(super.m_5607_(), List.of(eyepiece));
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        // The spats go into this list too, even though their pose comes from the legs rather than
        // the torso.
        return Iterables.concat(super.m_5608_(),
                List.of(collar, coatTail, capeR, capeL, brooch, tailR, tailL, spatR, spatL));
    }

    @Override
    public void m_7695_(PoseStack p, VertexConsumer b, int light, int overlay,
                               float r, float g, float bb, float a) {
        // Bind each part to its vanilla parent so it follows head/torso/arm/leg movement.
        eyepiece.m_104315_(this.f_102808_);
        collar.m_104315_(this.f_102810_);
        coatTail.m_104315_(this.f_102810_);
        brooch.m_104315_(this.f_102810_);
        tailR.m_104315_(this.f_102810_);
        tailL.m_104315_(this.f_102810_);
        capeR.m_104315_(this.f_102811_);
        capeL.m_104315_(this.f_102812_);
        spatR.m_104315_(this.f_102813_);
        spatL.m_104315_(this.f_102814_);
        super.m_7695_(p, b, light, overlay, r, g, bb, a);
    }

    // Inner (legs) and outer models, built on first use.
    private static ArcanistArmorModel inner, outer;

    /** The cached model for {@code slot}, configured to draw just that armor piece. */
    public static HumanoidModel<?> get(EquipmentSlot slot) {
        // Both models are built together on the first call, which needs the client's model set to
        // already hold the INNER and OUTER layers.
        if (inner == null) {
            EntityModelSet set = Minecraft.m_91087_().m_167973_();
            inner = new ArcanistArmorModel(set.m_171103_(INNER));
            outer = new ArcanistArmorModel(set.m_171103_(OUTER));
        }
        ArcanistArmorModel m = slot == EquipmentSlot.LEGS ? inner : outer;
        // Visibility is set on the shared instance, so a caller must finish drawing with it before
        // get is called for another slot that uses the same model.
        m.setSlotDecor(slot);
        return m;
    }
}
