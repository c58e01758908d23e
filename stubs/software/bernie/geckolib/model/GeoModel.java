// Plain stand-in for GeckoLib: names an animatable's model, texture and animation resources; bones come from the baked model if one is set.
package software.bernie.geckolib.model;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel bakedModel = new BakedGeoModel(List.of());

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public Optional<GeoBone> getBone(String name) {
        return bakedModel.getBone(name);
    }

    /** Host plumbing: the baked model whose bones getBone finds. */
    public void setBakedModel(BakedGeoModel model) {
        this.bakedModel = model;
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
