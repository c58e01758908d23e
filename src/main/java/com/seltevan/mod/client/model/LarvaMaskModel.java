/*
 * Supplies a plain humanoid armour mesh, puffed out evenly, for the larva mask, and hands out one
 * shared instance that is built lazily from the baked layer.
 */
package com.seltevan.mod.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Armour model for the larva mask: the humanoid mesh inflated by 0.75.
 */
public class LarvaMaskModel extends HumanoidModel<LivingEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("seltevan", "larva_mask"), "main");

    public LarvaMaskModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createLayer() {
        // Every cube grows by 0.75 on each side, so a box 8 wide becomes 9.5 wide; no extra parts
        // are added.
        MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.75F), 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    private static LarvaMaskModel model;

    /** The cached armour model (built once from the layer on first use). */
    public static HumanoidModel<?> get() {
        if (model == null) {
            // Needs LAYER to be registered in the client's model set; later calls reuse this
            // instance, so any pose or visibility a caller sets carries over to the next caller.
            model = new LarvaMaskModel(Minecraft.m_91087_().m_167973_().m_171103_(LAYER));
        }
        return model;
    }
}
