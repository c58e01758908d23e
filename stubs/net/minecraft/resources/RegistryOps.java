// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class RegistryOps {
    private RegistryOps() {}

    /** A field-less codec part that yields the lookup of the named registry. */
    public static <E> MapCodec<HolderLookup.RegistryLookup<E>> retrieveRegistryLookup(ResourceKey<? extends Registry<? extends E>> key) {
        // Ignores the ops, while Minecraft fails unless given RegistryOps.
        return MapCodec.of((ops, in) -> DataResult.success(BuiltInRegistries.<E>registry(key).m_255303_()));
    }
}
