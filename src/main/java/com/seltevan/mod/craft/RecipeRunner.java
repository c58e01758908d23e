package com.seltevan.mod.craft;

import com.seltevan.mod.SelteVanMod;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * The bridge to the {@code Recipe} API. Recipe code may belong to other mods, so every
 * call is guarded, and a process whose recipes throw is quarantined for the rest of the
 * session.
 */
public final class RecipeRunner {
    private RecipeRunner() {}

    /**
     * Process ids whose recipes threw. This is a concurrent set because lookups may run off the
     * server thread, and it lasts until resetQuarantine.
     */
    private static final Set<ResourceLocation> BROKEN = ConcurrentHashMap.newKeySet();

    /**
     * Forget which processes have been quarantined.
     */
    public static void resetQuarantine() {
        BROKEN.clear();
    }

    public static boolean isQuarantined(CraftProcess process) {
        return BROKEN.contains(process.id());
    }

    /** The inputs container a machine expects, built from the process's own layout. */
    public static Container newInputs(CraftProcess process, AbstractContainerMenu menu) {
        // A shaped process gets a grid of its own width and height, so shaped recipes see the
        // layout they expect. Otherwise a flat container of size slots is used.
        if (process.shaped()) return new TransientCraftingContainer(menu, process.width(), process.height());
        return new SimpleContainer(process.size());
    }

    /**
     * Match the inputs against the level's recipes of the process's type. Returns null if
     * nothing matches, the type is unknown, or the process is quarantined.
     */
    @SuppressWarnings("unchecked")
    public static Recipe<Container> find(Level level, CraftProcess process, Container inputs) {
        // A quarantined process is never asked again, so a throwing recipe is paid for only once
        // per session.
        if (BROKEN.contains(process.id())) return null;
        RecipeType<?> type = process.type();
        if (type == null) return null;
        try {
            return (Recipe<Container>) level.m_7465_().m_44015_(type, inputs, level).orElse(null);
        } catch (Throwable t) {
            quarantine(process, t, "matching");
            return null;
        }
    }

    public static boolean matches(Level level, CraftProcess process, Recipe<Container> recipe, Container inputs) {
        if (BROKEN.contains(process.id())) return false;
        try {
            return recipe.m_5818_(inputs, level);
        } catch (Throwable t) {
            // The items were not touched by a failed match, so there is nothing to return.
            quarantine(process, t, "matching");
            return false;
        }
    }

    /** Assemble the result from the inputs without consuming anything from the network. */
    public static ItemStack assemble(Level level, CraftProcess process, Recipe<Container> recipe, Container inputs) {
        if (BROKEN.contains(process.id())) return ItemStack.f_41583_;
        try {
            return recipe.m_5874_(inputs, level.m_9598_());
        } catch (Throwable t) {
            // No result, and the process is quarantined so it is not tried again.
            quarantine(process, t, "assembling");
            return ItemStack.f_41583_;
        }
    }

    /**
     * What remains in the container after a craft, such as container items the recipe
     * hands back.
     */
    public static List<ItemStack> remainders(CraftProcess process, Recipe<Container> recipe, Container inputs) {
        // Not quarantined and no BROKEN check: a failure here only loses container items. The
        // craft itself has already been committed by then.
        try {
            return recipe.m_7457_(inputs);
        } catch (Throwable t) {
            // Without the remainders nothing can be handed back; the warning says so.
            SelteVanMod.LOGGER.warn("[Craft] {} could not compute remainders for {} — container items will not be returned",
                    process.id(), recipeId(recipe), t);
            return Collections.emptyList();
        }
    }

    private static void quarantine(CraftProcess process, Throwable t, String phase) {
        // add returns true only the first time, so the warning is logged once per process.
        if (BROKEN.add(process.id())) {
            SelteVanMod.LOGGER.warn("[Craft] recipe type {} threw while {} against a generic container — the Suitcase Tablet cannot run this machine's recipes and will stop offering them. This is a limitation of crafting outside the machine's own UI, not a corrupt world.",
                    process.id(), phase, t);
        }
    }

    private static String recipeId(Recipe<?> r) {
        // Even reading the id is guarded, because it is code from the same recipe that just threw.
        try {
            return String.valueOf(r.m_6423_());
        } catch (Throwable t) {
            return "<unknown>";
        }
    }
}
