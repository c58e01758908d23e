/*
 * Registers the myth mural painting variant in the "seltevan" namespace through a deferred
 * register; MythMuralEntity resolves MYTH_MURAL's holder with orElseThrow, so register must be
 * called with the event bus before any mural is made.
 */
package com.seltevan.mod.depth;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModPaintings {

    private ModPaintings() {}

    public static final DeferredRegister<PaintingVariant> PAINTINGS =
            DeferredRegister.create(Registries.f_256836_, "seltevan");

    /** The mural's painting variant, 384 by 160 pixels. */
    public static final RegistryObject<PaintingVariant> MYTH_MURAL =
            PAINTINGS.register("myth_mural", () -> new PaintingVariant(384, 160));

    /**
     * Attaches the deferred register to the given bus so its entries are created during
     * registration.
     */
    public static void register(IEventBus bus) {
        PAINTINGS.register(bus);
    }
}
