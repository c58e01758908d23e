// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> f_135803_ = Codec.STRING.comapFlatMap(
            s -> { ResourceLocation r = m_135820_(s); return r == null ? DataResult.error(() -> "Not a valid resource location: " + s) : DataResult.success(r); },
            ResourceLocation::toString);

    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int i = id.indexOf(':');
        String ns = i >= 0 ? id.substring(0, i) : "minecraft";
        String p = i >= 0 ? id.substring(i + 1) : id;
        this.namespace = ns.isEmpty() ? "minecraft" : ns;
        this.path = p;
        check();
    }

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
        check();
    }

    /**
     * A bad character throws IllegalArgumentException here, whereas Minecraft throws its own
     * ResourceLocationException.
     */
    private void check() {
        for (char c : namespace.toCharArray())
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this);
        for (char c : path.toCharArray())
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
                throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this);
    }

    public static ResourceLocation m_135820_(String id) {
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
