// Plain stand-in for Forge: plumbing that posts RegisterEvent for every known registry in Forge's order.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
    private GameData() {
    }

    // Every registry key known so far, blocks first, then items, then the rest in the order met.
    private static List<ResourceKey<? extends Registry<?>>> registryOrder() {
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        keys.add(Registries.f_256747_);
        keys.add(Registries.f_256913_);
        addKeyFields(Registries.class, keys);
        addKeyFields(ForgeRegistries.Keys.class, keys);
        synchronized (DeferredRegister.KNOWN_KEYS) {
            keys.addAll(DeferredRegister.KNOWN_KEYS);
        }
        return new ArrayList<>(keys);
    }

    @SuppressWarnings("unchecked")
    private static void addKeyFields(Class<?> holder, Set<ResourceKey<? extends Registry<?>>> out) {
        for (Field f : holder.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !ResourceKey.class.isAssignableFrom(f.getType())) continue;
            try {
                Object v = f.get(null);
                if (v != null) out.add((ResourceKey<? extends Registry<?>>) v);
            } catch (IllegalAccessException ignored) {
                // not readable: skip
            }
        }
    }

    // Plumbing for the host: posts one RegisterEvent per known registry on every mod bus (Forge's own included).
    public static void postRegisterEvents() {
        ForgeMod.bootstrap();
        for (ResourceKey<? extends Registry<?>> key : registryOrder()) {
            for (FMLJavaModLoadingContext ctx : FMLJavaModLoadingContext.all()) {
                IEventBus bus = ctx.getModEventBus();
                bus.post(new RegisterEvent(key));
            }
        }
    }
}
