// Plain stand-in for JEI: the host side that runs plugins and keeps what they register (host plumbing).
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Runs plugins in place of JEI and keeps what they register, and every focus they ask to show, in
 * public static lists that callers can read. Nothing here draws a screen.
 */
public final class JeiHost {
    private JeiHost() {}

    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final List<IUniversalRecipeTransferHandler<?>> UNIVERSAL_TRANSFER_HANDLERS = new ArrayList<>();
    /** Every focus the recipe screen was asked to show, in order. */
    public static final List<IFocus<?>> SHOWN = new ArrayList<>();
    public static final KeyMapping SHOW_RECIPE = new KeyMapping();
    public static final KeyMapping SHOW_USES = new KeyMapping();

    public record Focus<V>(RecipeIngredientRole getRole, IIngredientType<V> getType, V getValue) implements IFocus<V> {}

    public record TransferError(IRecipeTransferError.Type getType, Component message, List<IRecipeSlotView> missingSlots)
            implements IRecipeTransferError {}

    /** A JEI key binding whose key the host sets. */
    public static final class KeyMapping implements IJeiKeyMapping {
        private InputConstants.Key key;

        public void setKey(InputConstants.Key key) {
            this.key = key;
        }

        @Override
        public boolean isActiveAndMatches(InputConstants.Key pressed) {
            // Matches only once a key has been set and it equals the pressed key. No check is made
            // that the binding is active in the current context, which JEI's own mapping also
            // requires.
            return key != null && key.equals(pressed);
        }
    }

    public static final IRecipeTransferHandlerHelper TRANSFER_HELPER = new IRecipeTransferHandlerHelper() {
        @Override
        public IRecipeTransferError createInternalError() {
            return new TransferError(IRecipeTransferError.Type.INTERNAL, null, List.of());
        }

        @Override
        public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage) {
            return new TransferError(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.of());
        }

        @Override
        public IRecipeTransferError createUserErrorForMissingSlots(Component tooltipMessage, Collection<IRecipeSlotView> missing) {
            return new TransferError(IRecipeTransferError.Type.USER_FACING, tooltipMessage, List.copyOf(missing));
        }
    };

    public static final IRecipeTransferRegistration TRANSFER_REGISTRATION = new IRecipeTransferRegistration() {
        @Override
        public IRecipeTransferHandlerHelper getTransferHelper() {
            return TRANSFER_HELPER;
        }

        @Override
        public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler) {
            UNIVERSAL_TRANSFER_HANDLERS.add(handler);
        }
    };

    private static final IFocusFactory FOCUS_FACTORY = new IFocusFactory() {
        @Override
        public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
            return new Focus<>(role, type, ingredient);
        }
    };

    public static final IJeiRuntime RUNTIME = new IJeiRuntime() {
        private final IJeiKeyMappings keys = new IJeiKeyMappings() {
            @Override public IJeiKeyMapping getShowRecipe() { return SHOW_RECIPE; }
            @Override public IJeiKeyMapping getShowUses() { return SHOW_USES; }
        };
        private final IJeiHelpers helpers = () -> FOCUS_FACTORY;
        private final IRecipesGui gui = new IRecipesGui() {
            @Override
            public <V> void show(IFocus<V> focus) {
                // Only records the focus, where JEI would open its recipe screen on it.
                SHOWN.add(focus);
            }
        };

        @Override public IJeiKeyMappings getKeyMappings() { return keys; }
        @Override public IJeiHelpers getJeiHelpers() { return helpers; }
        @Override public IRecipesGui getRecipesGui() { return gui; }
    };

    /** Runs a plugin the way JEI does: registration first, then the runtime. */
    public static void load(IModPlugin plugin) {
        PLUGINS.add(plugin);
        // Only the transfer-handler hook runs before the runtime here. JEI also calls a plugin's
        // other registration hooks first.
        plugin.registerRecipeTransferHandlers(TRANSFER_REGISTRATION);
        plugin.onRuntimeAvailable(RUNTIME);
    }
}
