// Plain stand-in for Minecraft's client: a stream of decoded audio.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public interface AudioStream extends AutoCloseable {
    AudioFormat m_6206_();

    ByteBuffer m_7118_(int size) throws IOException;

    @Override
    void close() throws IOException;
}
