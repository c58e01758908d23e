// Plain stand-in for Forge: mod-bus event registering particle providers.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        // Only stores it here, replacing any earlier one for the type; Forge registers it with the
        // particle engine.
        providers.put(type, provider);
    }

    // Plumbing: the providers registered per particle type.
    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() {
        return providers;
    }
}
