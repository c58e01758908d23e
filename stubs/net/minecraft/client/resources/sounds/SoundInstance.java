// Plain stand-in for Minecraft's client: a sound to play.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() { return RandomSource.m_216327_(); }

    ResourceLocation m_7904_();

    SoundSource m_8070_();

    /** Forge: the stream to play; no audio is decoded here, so none by default. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
        // Forge's default opens the sound file's stream instead.
        return CompletableFuture.completedFuture(null);
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
