// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {
    }

    private boolean accept(Tag t) {
        if (t == null) return false;
        if (list.isEmpty()) { type = t.m_7060_(); return true; }
        return type == t.m_7060_();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        // With exactly one element, a tag of another type replaces it and takes over the element
        // type here; Minecraft's ListTag throws in that case as well.
        if (!accept(t) && !(list.size() == 1)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        type = t.m_7060_();
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) {
        if (!accept(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        list.add(i, t);
    }
    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag ? t.m_7916_() : t.toString();
    }
    /** Plumbing (structure templates): the int at i, 0 if it is not an int. */
    public int m_128763_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumberTag n && n.id == 3 ? n.value.intValue() : 0;
    }
    public double m_128772_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumberTag n && n.id == 6 ? n.value.doubleValue() : 0.0D;
    }

    public float m_128775_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof NumberTag n && n.id == 5 ? n.value.floatValue() : 0.0F;
    }

    byte elementType() { return type; }

    @Override public byte m_7060_() { return 9; }
    @Override public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
    /**
     * Gives Java's list form with ", " between the elements, unlike Minecraft's SNBT form.
     */
    @Override public String m_7916_() { return list.toString(); }
    @Override public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
