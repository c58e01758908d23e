// Plain stand-in for Minecraft's client: an Ogg stream; no Vorbis decoder is here, so it yields no samples.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.sounds.AudioStream;

public class OggAudioStream implements AudioStream {
    private final InputStream input;
    /**
     * The format here is fixed, while the real stream reads it from the Ogg header.
     */
    private final AudioFormat format = new AudioFormat(44100.0F, 16, 2, true, false);

    public OggAudioStream(InputStream input) throws IOException {
        this.input = input;
    }

    @Override
    public AudioFormat m_6206_() { return format; }

    @Override
    public ByteBuffer m_7118_(int size) { return ByteBuffer.allocate(0); }

    @Override
    public void close() throws IOException { input.close(); }
}
