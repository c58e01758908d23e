// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biome {
    public static final Codec<Holder<Biome>> f_47431_ = ResourceLocation.f_135803_.comapFlatMap(Biome::lookup,
            holder -> holder.m_203543_().map(ResourceKey::m_135782_).orElse(null));

    private final float temperature;
    private final boolean hasPrecipitation;

    /** Plumbing: a biome with its base temperature and whether it rains. */
    public Biome(float temperature, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.hasPrecipitation = hasPrecipitation;
    }

    private static DataResult<Holder<Biome>> lookup(ResourceLocation id) {
        try {
            Registry<Biome> registry = RegistryAccess.GLOBAL.m_175515_(Registries.f_256952_);
            return DataResult.success(registry.m_246971_(ResourceKey.m_135785_(Registries.f_256952_, id)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Unknown biome: " + id);
        }
    }

    /**
     * The position is ignored here and the base temperature is compared with 0.15, whereas
     * Minecraft first lowers the temperature with height.
     */
    public boolean m_198904_(net.minecraft.core.BlockPos pos) { return temperature < 0.15F; }

    public boolean m_264473_() { return hasPrecipitation; }
}
