package com.seltevan.mod.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared mesh for the worn keeper artifacts. Each artifact is one named part of this mesh.
 */
public final class KeeperWornModels {
    private KeeperWornModels() {}

    public static final ResourceLocation TEXTURE =
            new ResourceLocation("seltevan", "textures/entity/keeper_artifacts_worn.png");

    /**
     * Baked once and kept for later calls; create() builds a new definition each time it is
     * called.
     */
    private static ModelPart root;

    /** The part named {@code name}; the {@link #create() layer} is baked on first use. */
    public static ModelPart part(String name) {
        // The first call bakes the mesh; later calls only look up the name.
        if (root == null) root = create().m_171564_();
        // The name must be one of the parts defined in create().
        return root.m_171324_(name);
    }

    public static LayerDefinition create() {
        // A plain mesh, not a humanoid one, so no parent bones exist; every part is placed in
        // absolute coordinates from the root.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition p = mesh.m_171576_();

        // Tamer's Glove — a fist with a band at the wrist.
        p.m_171599_("tamer_glove", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.5f, 6f, -2.5f, 5, 5, 5)   // fist
                .m_171514_(20, 0).m_171481_(-4f, 5f, -3f, 6, 1, 6),     // wrist band
                PartPose.f_171404_);

        // Kinship Locket — a pendant hanging from two chain links.
        p.m_171599_("kinship_locket", CubeListBuilder.m_171558_()
                .m_171514_(44, 0).m_171481_(-2.5f, 0.5f, -2.5f, 1, 3, 1)   // left chain link
                .m_171514_(48, 0).m_171481_(1.5f, 0.5f, -2.5f, 1, 3, 1)    // right chain link
                .m_171514_(0, 10).m_171481_(-1.5f, 3f, -2.8f, 3, 3, 1),    // pendant
                PartPose.f_171404_);

        // Mentor's Monocle — lens at the eye.
        p.m_171599_("mentor_monocle", CubeListBuilder.m_171558_()
                .m_171514_(8, 10).m_171481_(-4f, -6f, -4.8f, 3, 3, 1)           // lens
                .m_171514_(16, 10).m_171481_(-4.5f, -3f, -4.5f, 1, 3, 1),      // chain
                PartPose.f_171404_);

        // Harmony's Anklet — a band with three small beads.
        p.m_171599_("harmony_anklet", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-2.5f, 9f, -2.5f, 5, 1, 5)         // band
                .m_171514_(20, 16).m_171481_(-0.5f, 9f, -3f, 1, 1, 1)          // bead
                .m_171514_(24, 16).m_171481_(-3f, 9f, -0.5f, 1, 1, 1)          // side bead
                .m_171514_(28, 16).m_171481_(-0.5f, 10f, -3.2f, 1, 1, 1),      // front bead (lower)
                PartPose.f_171404_);

        // Pack Leader's Charm — a small badge.
        p.m_171599_("pack_leader_charm", CubeListBuilder.m_171558_()
                .m_171514_(52, 0).m_171481_(1f, 8.5f, -2.6f, 3, 3, 1),          // badge
                PartPose.f_171404_);

        // 64x64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
