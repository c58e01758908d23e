// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Package helper: the numeric tag types (byte 1, short 2, int 3, long 4, float 5, double 6). */
final class NumberTag implements Tag {
    final byte id;
    final Number value;

    NumberTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    /**
     * Bare number; Minecraft's numeric tags print SNBT suffixes such as 1b or 2.0d.
     */
    @Override public String m_7916_() { return String.valueOf(value); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NumberTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return m_7916_(); }
}
