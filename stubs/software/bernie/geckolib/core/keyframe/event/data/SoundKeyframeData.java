// Plain stand-in for GeckoLib: a sound keyframe's start tick and sound name.
package software.bernie.geckolib.core.keyframe.event.data;

public class SoundKeyframeData {
    private final double startTick;
    private final String sound;

    public SoundKeyframeData(double startTick, String sound) {
        this.startTick = startTick;
        this.sound = sound;
    }

    public String getSound() { return sound; }
}
