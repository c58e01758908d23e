// Plain stand-in for Minecraft's client: a tickable sound that can be stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        super(event, source, random);
    }

    @Override
    public boolean m_7801_() { return stopped; }

    /**
     * This stub gives an empty body, whereas Minecraft's leaves tick abstract for each subclass to
     * supply.
     */
    @Override
    public void m_7788_() {}

    protected final void m_119609_() {
        stopped = true;
        f_119578_ = false;
    }
}
