// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** Package helper: the array tag types (byte[] 7, int[] 11, long[] 12). */
final class ArrayTag implements Tag {
    final byte id;
    final Object array;

    ArrayTag(int id, Object array) {
        this.id = (byte) id;
        this.array = array;
    }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() {
        return new ArrayTag(id, id == 7 ? ((byte[]) array).clone() : id == 11 ? ((int[]) array).clone() : ((long[]) array).clone());
    }
    @Override public String m_7916_() {
        // Prints the plain Arrays.toString form such as [1, 2], unlike Minecraft, whose array tags
        // print typed SNBT such as [I;1,2].
        return id == 7 ? Arrays.toString((byte[]) array) : id == 11 ? Arrays.toString((int[]) array) : Arrays.toString((long[]) array);
    }
    @Override public void m_6434_(DataOutput out) throws IOException {
        if (id == 7) { byte[] a = (byte[]) array; out.writeInt(a.length); out.write(a); }
        else if (id == 11) { int[] a = (int[]) array; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
        else { long[] a = (long[]) array; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
    }
    @Override public boolean equals(Object o) { return o instanceof ArrayTag t && t.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{t.array}); }
    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}); }
    @Override public String toString() { return m_7916_(); }
}
