package com.seltevan.mod.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.compat.JeiBridge;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * JEI integration. Registers the Suitcase Tablet's recipe transfer handler
 * and, once the runtime is available on the client, wires JEI's recipe keys
 * to the tablet grid and the codex's Crafting card to the recipe screen.
 */
@JeiPlugin
public class SelteVanJeiPlugin implements IModPlugin {

    /**
     * The plugin id JEI uses to tell this plugin apart from others; it must stay the same across
     * runs.
     */
    private static final ResourceLocation UID =
            new ResourceLocation("seltevan", "jei_plugin");

    static {
        // Runs once, when JEI first loads this class.
        SelteVanMod.LOGGER.info("[JEI] Reverse Eon recipe transfer registered");
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Universal, so the handler is offered for every recipe category, not for one type; the
        // handler itself decides what it can take.
        registration.addUniversalRecipeTransferHandler(
                new SuitcaseRecipeTransfer(registration.getTransferHelper()));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The hooks are installed on the client only.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> installClientHooks(runtime));
    }

    private void installClientHooks(IJeiRuntime runtime) {
        // Recipe keys, bound in JEI's controls, land on the grid directly.
        JeiBridge.install((keyCode, scanCode, stack) -> {
            // Rebuilds the key from the raw codes so it can be matched against JEI's own bindings,
            // whatever the player set them to.
            InputConstants.Key key = InputConstants.m_84827_(keyCode, scanCode);
            IJeiKeyMappings keys = runtime.getKeyMappings();
            IFocusFactory focus = runtime.getJeiHelpers().getFocusFactory();
            // Show Recipe is checked before Show Uses, so if both are bound to one key, the recipe
            // view wins.
            if (keys.getShowRecipe().isActiveAndMatches(key)) {
                runtime.getRecipesGui().show(
                        focus.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
                return true;
            }
            // Show Uses focuses the stack as an input, listing the recipes that consume it.
            if (keys.getShowUses().isActiveAndMatches(key)) {
                runtime.getRecipesGui().show(
                        focus.createFocus(RecipeIngredientRole.INPUT, VanillaTypes.ITEM_STACK, stack));
                return true;
            }
            // False leaves the key press to the grid's normal handling.
            return false;
        });
        // The codex's Crafting card has no key to press. It opens the recipe
        // screen on the item you chose.
        JeiBridge.installOpener(stack -> {
            // Always focuses on the stack as an output, like Show Recipe, and always reports that
            // it was handled.
            runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
            return true;
        });
        SelteVanMod.LOGGER.info("[JEI] recipe keys wired to the Suitcase Tablet grid, and the codex's Crafting card wired to the recipe screen");
    }
}
