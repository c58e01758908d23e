// Plain stand-in for GeckoLib: an entity with animation controllers; triggers go to the manager kept for its entity id.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoEntity extends GeoAnimatable {
    private AnimatableManager<GeoEntity> geoManager() {
        return getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_());
    }

    default void triggerAnim(String controllerName, String animName) {
        // Unlike GeckoLib, no packet goes out on the server; the trigger always applies locally.
        geoManager().tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnimation(String controllerName, String animName) {
        geoManager().stopTriggeredAnimation(controllerName, animName);
    }
}
