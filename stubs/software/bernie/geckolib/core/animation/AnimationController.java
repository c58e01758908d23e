// Plain stand-in for GeckoLib: a named controller that keeps the animation the mod sets or triggers.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentRawAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredName;
    private boolean needsReset;
    private double animationSpeed = 1.0;
    /**
     * Stored but never read in this stub, while GeckoLib multiplies the controller's speed by this
     * function's result as it plays.
     */
    private Function<T, Double> animationSpeedModifier;
    private SoundKeyframeHandler<T> soundKeyframeHandler;

    /**
     * transitionTickTime is ignored, so changing animation never blends, while in GeckoLib it sets
     * how many ticks the blend takes.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedModFunction) {
        this.animationSpeedModifier = speedModFunction;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
        return this;
    }

    public AnimationController<T> setSoundKeyframeHandler(SoundKeyframeHandler<T> handler) {
        this.soundKeyframeHandler = handler;
        return this;
    }

    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            return;
        }
        if (needsReset || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            needsReset = false;
        }
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) {
            return false;
        }
        triggeredName = animName;
        triggeredAnimation = anim;
        return true;
    }

    public void stopTriggeredAnimation(String animName) {
        if (animName == null || animName.equals(triggeredName)) {
            triggeredName = null;
            triggeredAnimation = null;
        }
    }

    /** Host plumbing: runs the mod's state handler (unless a triggered animation is playing). */
    public PlayState process(AnimationState<T> state) {
        // Only picks the animation, unlike GeckoLib, so no keyframes advance, and tick, speed and
        // sound keyframes have no effect here.
        state.withController(this);
        if (triggeredAnimation != null) {
            return PlayState.CONTINUE;
        }
        return stateHandler.handle(state);
    }

    /** Host plumbing: hands a sound keyframe to the handler the mod set. */
    public void fireSoundKeyframe(SoundKeyframeEvent<T> event) {
        if (soundKeyframeHandler != null) {
            soundKeyframeHandler.handle(event);
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    @FunctionalInterface
    public interface SoundKeyframeHandler<A extends GeoAnimatable> {
        void handle(SoundKeyframeEvent<A> event);
    }
}
