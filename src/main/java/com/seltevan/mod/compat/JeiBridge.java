package com.seltevan.mod.compat;

import net.minecraft.world.item.ItemStack;

/**
 * Decoupled bridge so shared GUIs can show an item's recipe without
 * referencing JEI directly; the JEI side installs the handlers.
 *
 * <p>Two actions, one bridge:
 * <ul>
 *   <li>a <b>hotkey</b> → {@link #showRecipe};</li>
 *   <li>a <b>button</b> → {@link #openRecipe}.</li>
 * </ul>
 * It also reports whether a handler is installed ({@link #available}).
 */
public final class JeiBridge {

    /** Receives a key press and the hovered item. Return true if a viewer opened. */
    @FunctionalInterface
    public interface RecipeKeyHandler {
        boolean show(int keyCode, int scanCode, ItemStack stack);
    }

    /**
     * Volatile so that a handler installed on one thread is seen by render or input threads;
     * readers copy it to a local first.
     */
    private static volatile RecipeKeyHandler handler;

    private JeiBridge() {}

    /** Installs the key handler. */
    public static void install(RecipeKeyHandler h) {
        handler = h;
    }

    /**
     * Hotkey path. Returns false when no handler is installed or the stack is
     * null or empty; otherwise the handler's result.
     */
    public static boolean showRecipe(int keyCode, int scanCode, ItemStack stack) {
        RecipeKeyHandler h = handler;
        // Reads the field once, so a concurrent reinstall cannot turn it null between the check
        // and the call.
        if (h == null || stack == null || stack.m_41619_()) return false;
        return h.show(keyCode, scanCode, stack);
    }

    // ---- button path (open the recipe for a stack directly) ----

    /** Opens a viewer for a stack; installed via {@link #installOpener}. */
    @FunctionalInterface
    public interface RecipeOpener {
        boolean open(ItemStack stack);
    }

    private static volatile RecipeOpener opener;

    /** Installs the recipe opener. */
    public static void installOpener(RecipeOpener o) {
        opener = o;
    }

    /** Button path: open a recipe view for {@code stack}. False when no opener / stack empty. */
    public static boolean openRecipe(ItemStack stack) {
        RecipeOpener o = opener;
        if (o == null || stack == null || stack.m_41619_()) return false;
        return o.open(stack);
    }

    /**
     * Reports only the hotkey handler; use canOpenRecipes for the button path.
     */
    public static boolean available() {
        return handler != null;
    }

    /** True when a recipe opener is installed. */
    public static boolean canOpenRecipes() {
        return opener != null;
    }
}
