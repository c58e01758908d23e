// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    T m_6246_(ResourceKey<T> key);
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    HolderGetter<T> m_255303_();
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
}
