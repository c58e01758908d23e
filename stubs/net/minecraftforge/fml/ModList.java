// Plain stand-in for Forge: which mods are present; the host fills the set of loaded mod ids.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "forge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // Plumbing for the host: declares which mod ids count as loaded ("minecraft" and "forge" always do).
    public static void setLoadedMods(Collection<String> modIds) {
        INSTANCE.loaded.clear();
        INSTANCE.loaded.add("minecraft");
        INSTANCE.loaded.add("forge");
        INSTANCE.loaded.addAll(modIds);
    }
}
