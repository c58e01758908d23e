package com.seltevan.mod.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The thrall's mask: one unit-sized plate (16 x 16 pixels, 2 deep) with its corner at the origin.
 * {@code ThrallMaskLayer} bakes the layer, centres the plate on the thrall's face and stretches it
 * to the head's proportions.
 */
public final class ThrallMaskModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("seltevan", "thrall_mask"), "main");

    private ThrallMaskModel() {}

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The face sits on the front (the -z side), the rim wraps the two pixels of depth.
        root.m_171599_("mask",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(0f, 0f, 0f, 16f, 16f, 2f),
                PartPose.f_171404_);
        // The texture is 64 by 32. The 16x16x2 cube at offset 0,0 unwraps to 36 by 18 pixels, so
        // it fits with room to spare.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }
}
