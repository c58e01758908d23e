// Plain stand-in for Minecraft's client: the vanilla model layer ids the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = create("player", "main");
    public static final ModelLayerLocation f_171164_ = create("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = create("player", "outer_armor");
    public static final ModelLayerLocation f_171166_ = create("player_slim", "main");
    public static final ModelLayerLocation f_171223_ = create("zombie", "main");
    public static final ModelLayerLocation f_171236_ = create("skeleton", "main");

    /**
     * Unlike Minecraft's, this does not record each id in a set of all layers.
     */
    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
