// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** Plumbing: adds a recipe (as loaded from data). */
    public void add(Recipe<?> recipe) { byId.put(recipe.m_6423_(), recipe); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<?>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : byId.values()) {
            if (r.m_6671_() == type && ((Recipe<C>) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
}
