// Plain stand-in for Minecraft's client: a part definition: cubes, pose and child parts.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<ModelPart.Cube> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<ModelPart.Cube> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.cubes(), pose);
        children.put(name, child);
        return child;
    }

    /**
     * Minecraft's bake also takes the texture size and stores the pose as the part's initial pose,
     * and here neither happens.
     */
    ModelPart bake() {
        Map<String, ModelPart> baked = new HashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        ModelPart part = new ModelPart(cubes, baked);
        part.f_104200_ = pose.f_171405_;
        part.f_104201_ = pose.f_171406_;
        part.f_104202_ = pose.f_171407_;
        part.f_104203_ = pose.f_171408_;
        part.f_104204_ = pose.f_171409_;
        part.f_104205_ = pose.f_171410_;
        return part;
    }
}
