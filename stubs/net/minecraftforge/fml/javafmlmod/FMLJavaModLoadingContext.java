// Plain stand-in for Forge: gives a mod its own mod event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new LinkedHashMap<>();
    private final String modId;
    private final IEventBus modEventBus = BusBuilder.builder().build();

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static FMLJavaModLoadingContext get() {
        return forMod(ModLoadingContext.get().getActiveNamespace());
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    // Plumbing: the context (and mod bus) of a given mod id.
    public static synchronized FMLJavaModLoadingContext forMod(String modId) {
        return CONTEXTS.computeIfAbsent(modId, FMLJavaModLoadingContext::new);
    }

    // Plumbing: every mod bus made so far.
    public static synchronized Iterable<FMLJavaModLoadingContext> all() {
        return new java.util.ArrayList<>(CONTEXTS.values());
    }
}
