// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Every sound event in these constants is null here, while Minecraft's carry real sounds; only
     * volume and pitch are set.
     */
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.5F, null, null, null, null, null);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56762_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

}
