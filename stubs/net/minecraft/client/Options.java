// Plain stand-in for Minecraft's client: the client options the seltevan mod reads (keys, volumes, camera type, particles).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

/**
 * Every value here starts at a fixed default and is never read from or written to a file, while
 * the game loads its options from options.txt.
 */
public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    public final KeyMapping f_92085_ = key("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = key("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = key("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = key("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92092_ = key("key.inventory", 69, "key.categories.inventory");
    /** All the game's key mappings (here only the ones above). */
    public final KeyMapping[] f_92059_ = { f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92092_ };

    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, int key, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, category);
    }

    public OptionInstance<Double> m_231924_() { return screenEffectScale; }
    public OptionInstance<Double> m_231925_() { return fovEffectScale; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }
    public OptionInstance<Boolean> m_231935_() { return hideLightningFlash; }

    public float m_92147_(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }
    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
}
