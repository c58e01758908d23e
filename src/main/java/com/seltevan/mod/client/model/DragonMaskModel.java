/*
 * Builds a 14-cube mesh on a 16 by 16 texture and renders it from a baked root part.
 * `createBodyLayer` produces the definition, and the constructor receives the part baked under
 * `LAYER_LOCATION`. Each cube is a separate direct child of the root, named c0 to c13, with its
 * own pivot and rotation. Rendering hands the whole tree to the root part, with the caller's
 * light, overlay and colour.
 */
package com.seltevan.mod.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Head-mounted dragon face.
 *
 * 14 cubes added directly to the root part, each with its own pivot and
 * rotation (given in degrees, converted to radians).
 */
public class DragonMaskModel extends Model {

    /**
     * `TheDragonHeadLayer` looks up the baked part by this location, so it must match the location
     * `createBodyLayer` is registered under.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("seltevan", "the_dragon"), "main");

    private final ModelPart root;

    public DragonMaskModel(ModelPart root) {
        // The render type factory given here is the same one the head layer uses when it draws the
        // mask.
        super(RenderType::m_110458_);
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The arguments are texture offset (8,11), box origin (1,0,-1.3), size (0.5,2,3), pivot
        // (10,2,6) and rotation in degrees. For example, 12.55912 degrees becomes about 0.2192
        // radians.
        addCube(root, "c0", 8, 11, 1f, 0f, -1.3f, 0.5f, 2f, 3f, 10f, 2f, 6f, 12.55912f, 7.44048f, -6.95447f);
        addCube(root, "c1", 0, 0, -4.22016f, -1.30005f, -0.31432f, 3f, 3f, 1f, 7.92016f, 3.95472f, 2.76461f, 0f, 40f, 15f);
        addCube(root, "c2", 8, 5, -2.12907f, -1.43293f, -0.96007f, 2.5f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, 0f, 27.5f, 15f);
        addCube(root, "c3", 10, 13, -1.62016f, -1.15472f, -1.16461f, 1.5f, 0.5f, 0.5f, 5.92016f, 6.95472f, 5.76461f, 4.26175f, 9.05478f, 40.33761f);
        addCube(root, "c4", 9, 0, -1.91592f, -0.75663f, -0.92248f, 3f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, 0f, 10f, 15f);
        addCube(root, "c5", 8, 3, -1.70277f, 0.21966f, -0.8849f, 3.5f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, 0f, 10f, 15f);
        addCube(root, "c6", 8, 10, -1.48962f, 1.19596f, -0.84731f, 3f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, 0f, 10f, 15f);
        addCube(root, "c7", 9, 5, -1.44888f, 1.28864f, 0.22063f, 3f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, -177.68266f, 5.55803f, 167.81393f);
        addCube(root, "c8", 1, 14, -0.93984f, 0.08486f, -0.45539f, 1.5f, 0.5f, 0.5f, 9.8f, 5.4f, 4.95539f, -9.07947f, 4.20854f, -50.33431f);
        addCube(root, "c9", 8, 8, -1.62178f, 0.31234f, 0.37809f, 3.5f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, -177.69028f, 3.06006f, 167.71274f);
        addCube(root, "c10", 0, 12, -1.78853f, -0.66395f, 0.40118f, 3f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, -177.68266f, 5.55803f, 167.81393f);
        addCube(root, "c11", 3, 12, -2.04808f, -1.45472f, 0.30292f, 2.5f, 0.5f, 0.5f, 7.92016f, 3.95472f, 3.76461f, -177.6059f, 15.54962f, 168.2315f);
        addCube(root, "c12", 3, 0, -3.62016f, -1.28786f, 0.13539f, 3f, 3f, 1f, 7.92016f, 3.95472f, 3.76461f, -179.82195f, 30.53514f, 168.95074f);
        addCube(root, "c13", 5, 8, 0.3f, 0f, 0f, 0.5f, 2f, 3f, 5f, 2f, 5f, 12.60443f, -7.32123f, 10.86781f);

        // The u and v offsets of every cube are texel positions within this 16 by 16 texture.
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    private static void addCube(PartDefinition parent, String name, int u, int v,
                                 float ox, float oy, float oz,
                                 float dx, float dy, float dz,
                                 float px, float py, float pz,
                                 float rxDeg, float ryDeg, float rzDeg) {
        // The texture offset is set before the box is added so that the box takes it. The box then
        // sits at its origin relative to a pose at the pivot, rotated by the converted angles.
        parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, v)
                        .m_171481_(ox, oy, oz, dx, dy, dz),
                PartPose.m_171423_(px, py, pz,
                        (float) Math.toRadians(rxDeg),
                        (float) Math.toRadians(ryDeg),
                        (float) Math.toRadians(rzDeg)));
    }

    @Override
    public void m_7695_(PoseStack stack, VertexConsumer vc,
                      int light, int overlay, float r, float g, float b, float a) {
        // Every child cube is drawn through the root part. The head layer passes 1 for all four
        // colour factors, which leaves the texture unchanged.
        root.m_104306_(stack, vc, light, overlay, r, g, b, a);
    }
}
