// Plain stand-in for Minecraft's client: the sound engine (volume and pitch a sound would play at; plays nothing; a mixin target).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public class SoundEngine {
    /**
     * Always 1; Minecraft clamps the sound's own pitch.
     */
    private float calculatePitch(SoundInstance sound) {
        return Mth.m_14036_(1.0F, 0.5F, 2.0F);
    }

    private float calculateVolume(SoundInstance sound) {
        return calculateVolume(1.0F, sound.m_8070_());
    }

    private float calculateVolume(float volume, SoundSource source) {
        return Mth.m_14036_(volume, 0.0F, 1.0F);
    }
}
