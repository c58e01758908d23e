// Plain stand-in for Forge: per-mod loading context; keeps the configs the mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One shared instance for every thread; Forge keeps one instance per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeModId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        CONFIGS.add(new ModConfig(type, spec, activeModId));
    }

    // Plumbing: the mod whose construction is running (stays set afterwards, as there is one mod).
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    // Plumbing: every config registered so far.
    public static List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(CONFIGS);
    }
}
