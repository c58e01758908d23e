// Plain stand-in for Forge: plumbing that loads the mod the way FML does (construct, subscribers, registries, configs, setup).
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.GameData;

public final class ModLoader {
    private static List<Event> clientRegistrations = List.of();

    private ModLoader() {
    }

    // Plumbing: posts the client registration events on the mod buses (overlays go to GuiOverlayManager);
    // the posted events keep what listeners registered (key mappings, renderers, layers, colours, particles, reload listeners).
    public static List<Event> postClientRegistrationEvents() {
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent(GuiOverlayManager.vanillaOrder());
        List<Event> events = List.of(new RegisterClientReloadListenersEvent(), new RegisterKeyMappingsEvent(),
                new RegisterColorHandlersEvent.Item(), new RegisterParticleProvidersEvent(),
                new EntityRenderersEvent.RegisterLayerDefinitions(), new EntityRenderersEvent.RegisterRenderers(), overlays);
        for (Event e : events) postOnModBuses(e);
        GuiOverlayManager.setOverlays(overlays.getOrdered());
        clientRegistrations = events;
        return events;
    }

    // Plumbing: the client registration events loadMods posted (empty before, or on a dedicated server).
    public static List<Event> getClientRegistrations() {
        return clientRegistrations;
    }

    // Plumbing: every class under a compiled-classes root (names only, nothing initialised).
    public static List<Class<?>> scanClasses(Path classesRoot, ClassLoader loader) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classesRoot)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = classesRoot.relativize(p).toString();
                if (!rel.endsWith(".class") || rel.endsWith("module-info.class") || rel.endsWith("package-info.class")) continue;
                String name = rel.substring(0, rel.length() - 6).replace('/', '.').replace('\\', '.');
                try {
                    out.add(Class.forName(name, false, loader));
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable: skipped
                }
            }
        }
        return out;
    }

    // Plumbing: constructs an @Mod class with its mod id active (so FMLJavaModLoadingContext.get() is its context).
    private static Object constructMod(Class<?> modClass) throws ReflectiveOperationException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod");
        ModLoadingContext.get().setActiveModId(mod.value());
        FMLJavaModLoadingContext.forMod(mod.value());
        Constructor<?> c = modClass.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    // Plumbing: registers one @Mod.EventBusSubscriber class on the bus it names, if its Dist list includes this one.
    private static boolean injectSubscriber(Class<?> cls) {
        Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null) return false;
        boolean distOk = false;
        for (Dist d : sub.value()) distOk |= d == FMLEnvironment.dist;
        if (!distOk) return false;
        String modid = sub.modid().isEmpty() ? ModLoadingContext.get().getActiveNamespace() : sub.modid();
        IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.forMod(modid).getModEventBus() : MinecraftForge.EVENT_BUS;
        bus.register(cls);
        return true;
    }

    // Plumbing: posts ModConfigEvent.Loading for every registered config (values stay at their defaults) and marks specs loaded.
    private static void loadConfigs() {
        for (ModConfig cfg : ModLoadingContext.getConfigs()) {
            if (cfg.getSpec() instanceof ForgeConfigSpec spec) spec.markLoaded();
            FMLJavaModLoadingContext.forMod(cfg.getModId()).getModEventBus().post(new ModConfigEvent.Loading(cfg));
        }
    }

    // Plumbing: posts an event on every mod bus.
    public static void postOnModBuses(Event event) {
        for (FMLJavaModLoadingContext ctx : FMLJavaModLoadingContext.all()) ctx.getModEventBus().post(event);
    }

    // Plumbing: the whole FML start-up in Forge's order. loadedModIds: what ModList.isLoaded answers true for.
    public static List<Object> loadMods(Path classesRoot, ClassLoader loader, List<String> loadedModIds) throws IOException, ReflectiveOperationException {
        List<Class<?>> classes = scanClasses(classesRoot, loader);
        List<String> ids = new ArrayList<>(loadedModIds);
        for (Class<?> c : classes) {
            Mod m = c.getAnnotation(Mod.class);
            if (m != null && !ids.contains(m.value())) ids.add(m.value());
        }
        ModList.setLoadedMods(ids);
        List<Object> instances = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                instances.add(constructMod(c));
                String modid = c.getAnnotation(Mod.class).value();
                for (Class<?> s : classes) {
                    Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                    if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modid))) injectSubscriber(s);
                }
            }
        }
        GameData.postRegisterEvents();
        postOnModBuses(new EntityAttributeCreationEvent());
        postOnModBuses(new EntityAttributeModificationEvent());
        loadConfigs();
        postOnModBuses(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            postClientRegistrationEvents();
            postOnModBuses(new FMLClientSetupEvent());
        }
        return instances;
    }
}
