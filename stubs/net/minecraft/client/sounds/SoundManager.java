// Plain stand-in for Minecraft's client: keeps the sounds playing until stopped; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    /** Plays a sound; Forge's PlaySoundEvent may replace it or silence it (null). */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance played = event.getSound();
        if (played != null && !playing.contains(played)) playing.add(played);
    }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** Stops the sounds with that id (any, if null) in that source (any, if null). */
    public void m_120386_(ResourceLocation id, SoundSource source) {
        playing.removeIf(s -> (id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    /**
     * Only stores the volume; Minecraft also applies it to sounds already playing.
     */
    public void m_120358_(SoundSource source, float volume) { volumes.put(source, volume); }

    /** No sound definitions (sounds.json) are loaded, so no id resolves. */
    public WeighedSoundEvents m_120384_(ResourceLocation id) { return null; }

    /** Plumbing for the host launcher: ticks the tickable sounds and drops the stopped ones. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance t) {
                t.m_7788_();
                if (t.m_7801_()) playing.remove(sound);
            }
        }
    }
}
