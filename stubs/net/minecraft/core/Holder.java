// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    default T get() { return m_203334_(); }
    default boolean m_203656_(TagKey<T> tag) { return false; }
    default Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

    class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        Reference(MappedRegistry<T> owner, ResourceKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        void bindValue(T v) { this.value = v; }
        boolean isBound() { return value != null; }
        public ResourceKey<T> key() { return key; }

        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        @Override public boolean m_203656_(TagKey<T> tag) { return owner.inTag(tag, this); }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
