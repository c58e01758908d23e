// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** Reads a gzip-compressed NBT file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128928_(in);
        }
    }

    /** Plumbing (structure templates): reads gzip-compressed NBT from a stream. */
    public static CompoundTag m_128939_(InputStream stream) throws IOException {
        // Leaves the given stream open, whereas Minecraft's version closes it once the tag is
        // read.
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream))));
    }

    /** Plumbing (saved data): writes a gzip-compressed NBT file. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** Plumbing (buffers): writes a named root compound. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.m_6434_(out);
    }

    /** Plumbing (buffers): reads a named root compound. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(type, in, 0);
    }

    static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case 1: return new NumberTag(1, in.readByte());
            case 2: return new NumberTag(2, in.readShort());
            case 3: return new NumberTag(3, in.readInt());
            case 4: return new NumberTag(4, in.readLong());
            case 5: return new NumberTag(5, in.readFloat());
            case 6: return new NumberTag(6, in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ArrayTag(7, a); }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte et = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(et, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.entries().put(key, read(t, in, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ArrayTag(11, a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ArrayTag(12, a); }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
