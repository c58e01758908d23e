// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_STRING = 8;
    int TAG_COMPOUND = 10;

    byte m_7060_();
    Tag m_6426_();
    String m_7916_();
    /** Plumbing: writes the payload in the binary NBT format. */
    void m_6434_(DataOutput out) throws IOException;
}
