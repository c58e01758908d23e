// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return data; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * Adds quotes without escaping the text, unlike Minecraft's escaped SNBT form.
     */
    @Override public String toString() { return '"' + data + '"'; }
}
