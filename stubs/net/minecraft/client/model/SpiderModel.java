// Plain stand-in for Minecraft's client: the spider model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class SpiderModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public SpiderModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition m_170985_() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(32, 4).m_171481_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F), PartPose.m_171419_(0.0F, 15.0F, -3.0F));
        root.m_171599_("body0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.m_171419_(0.0F, 15.0F, 0.0F));
        root.m_171599_("body1", CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(-5.0F, -4.0F, -6.0F, 10.0F, 8.0F, 12.0F), PartPose.m_171419_(0.0F, 15.0F, 9.0F));
        String[] sides = {"right", "left"};
        String[] legs = {"hind_leg", "middle_hind_leg", "middle_front_leg", "front_leg"};
        for (int s = 0; s < 2; s++) {
            float x = s == 0 ? -4.0F : 4.0F;
            float from = s == 0 ? -15.0F : -1.0F;
            for (int i = 0; i < legs.length; i++) {
                // Legs get no rotation and the left ones no mirror here, while Minecraft's layer
                // angles each leg outward and mirrors the left texture.
                root.m_171599_(sides[s] + "_" + legs[i], CubeListBuilder.m_171558_().m_171514_(18, 0).m_171481_(from, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F),
                        PartPose.m_171419_(x, 15.0F, 2.0F - i));
            }
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() { return root; }
}
