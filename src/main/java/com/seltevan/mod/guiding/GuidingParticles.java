/*
 * Holds a Forge DeferredRegister for particle types under the "seltevan" namespace and three
 * SimpleParticleType entries created through it, each built with false. register must be given an
 * event bus before the entries can resolve. The get() calls in the font and puddle entities rely
 * on that.
 */
package com.seltevan.mod.guiding;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Particle types for the creation's ink effects. */
public final class GuidingParticles {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private GuidingParticles() { }

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "seltevan");

    public static final RegistryObject<SimpleParticleType> INK =
            PARTICLE_TYPES.register("guiding_ink", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> INK_GLOW =
            PARTICLE_TYPES.register("guiding_ink_glow", () -> new SimpleParticleType(false));

    /** Ground splats of ink. */
    public static final RegistryObject<SimpleParticleType> INK_SPLAT =
            PARTICLE_TYPES.register("guiding_ink_splat", () -> new SimpleParticleType(false));

    public static void register(IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
