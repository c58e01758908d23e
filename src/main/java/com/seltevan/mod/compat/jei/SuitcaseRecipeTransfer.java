package com.seltevan.mod.compat.jei;

import com.seltevan.mod.client.data.CraftClientData;
import com.seltevan.mod.client.screen.SuitcaseTabletScreen;
import com.seltevan.mod.craft.CraftFeature;
import com.seltevan.mod.menu.SuitcaseTerminalMenu;
import com.seltevan.mod.network.CraftPatternPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Takes a JEI recipe on as the tablet's 3x3 craft pattern.
 *
 * A recipe is taken only when its inputs are already in the network. Any
 * input missing is refused and named, and nothing is written.
 */
public class SuitcaseRecipeTransfer implements IUniversalRecipeTransferHandler<SuitcaseTerminalMenu> {

    private final IRecipeTransferHandlerHelper helper;

    public SuitcaseRecipeTransfer(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends SuitcaseTerminalMenu> getContainerClass() {
        return SuitcaseTerminalMenu.class;
    }

    @Override
    public Optional<MenuType<SuitcaseTerminalMenu>> getMenuType() {
        return Optional.of(SuitcaseTerminalMenu.SUITCASE_TERMINAL.get());
    }

    @Override
    @Nullable
    public IRecipeTransferError transferRecipe(SuitcaseTerminalMenu container, Object recipe,
            IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
        // Checked first, so a disabled pack refuses every transfer before any recipe is looked at.
        if (!CraftFeature.enabled()) {
            return helper.createUserErrorWithTooltip(
                    Component.m_237113_("Tablet crafting is switched off in this pack."));
        }
        // Only real recipes can be laid into the pattern, and only for a
        // recipe type that has a linked station.
        if (!(recipe instanceof Recipe<?> r)) {
            return helper.createUserErrorWithTooltip(
                    Component.m_237113_("The tablet can't craft this kind of entry."));
        }
        ResourceLocation typeId = ForgeRegistries.RECIPE_TYPES.getKey(r.m_6671_());
        // A recipe type missing from the registry has no id to link a station to, so JEI shows its
        // generic failure.
        if (typeId == null) return helper.createInternalError();
        if (!CraftClientData.has(typeId)) {
            return helper.createUserErrorWithTooltip(
                    Component.m_237113_("Link a station for "
                            + typeId.m_135815_().replace('_', ' ') + " first."));
        }
        List<Ingredient> ingredients = r.m_7527_();

        // Lay the recipe into the pattern from the top-left, in grid order. A
        // shapeless recipe has no grid and fills the slots in order.
        int width = r instanceof ShapedRecipe shaped ? shaped.m_44220_() : 0;
        int height = r instanceof ShapedRecipe shapedForHeight ? shapedForHeight.m_44221_() : 0;
        ItemStack[] pattern = new ItemStack[9];
        Arrays.fill(pattern, ItemStack.f_41583_);
        if (width > 0 && height > 0) {
            // The size is checked before any slot is filled; a 2x3 recipe fits, a 4x1 is refused.
            if (width > 3 || height > 3) {
                return helper.createUserErrorWithTooltip(
                        Component.m_237113_("This recipe is larger than the tablet's 3x3 pattern."));
            }
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // The ingredients are stored row by row at the recipe's own width and are
                    // moved onto a 3-wide grid. In a 2x2 recipe, ingredient 2 (row 1, col 0) goes
                    // to slot 3.
                    int src = row * width + col;
                    // Guards against an ingredient list shorter than width times height; such
                    // slots stay empty.
                    if (src < ingredients.size()) pattern[row * 3 + col] = pick(ingredients.get(src));
                }
            }
        } else {
            if (ingredients.size() > 9) {
                return helper.createUserErrorWithTooltip(
                        Component.m_237113_("This recipe has more inputs than the tablet can hold."));
            }
            for (int i = 0; i < ingredients.size(); i++) pattern[i] = pick(ingredients.get(i));
        }

        // Refuse, before anything is written, when any input slot can't be
        // covered by network stock. JEI's own failure display marks the slots.
        List<IRecipeSlotView> unpaid = unpayable(recipeSlots);
        // Runs for both the preview and the real transfer, so JEI can mark the missing slots
        // before the player confirms.
        if (!unpaid.isEmpty()) {
            return helper.createUserErrorForMissingSlots(
                    Component.m_237113_("The network does not have these."), unpaid);
        }

        // A preview call only reports whether the transfer would work and must not change any
        // state.
        if (!doTransfer) return null;
        // Select the recipe type, load the pattern here and on the server,
        // then open the craft panel.
        CraftClientData.setActiveId(typeId);
        // Every slot is written, including empty ones, so nothing is left over from an earlier
        // pattern.
        for (int i = 0; i < 9; i++) CraftClientData.setPattern(i, pattern[i]);
        // The server receives a copy of the client pattern, so both sides hold the same pattern.
        ModNetwork.sendToServer(new CraftPatternPacket(typeId, CraftClientData.patternCopy()));
        SuitcaseTabletScreen.openCraftPanel();
        return null;
    }

    /**
     * The slots of the recipe's inputs with no stock to meet them, drawing
     * from one shared tally of what the network holds. Counted by slot and not
     * by name: two slots asking for the same thing are asking for two.
     */
    private static List<IRecipeSlotView> unpayable(IRecipeSlotsView recipeSlots) {
        // seen and left run in parallel: left at index i is the stock of seen at index i still
        // unclaimed.
        List<ItemStack> seen = new ArrayList<>();
        List<Integer> left = new ArrayList<>();
        List<IRecipeSlotView> unpaid = new ArrayList<>();
        for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
            List<ItemStack> options = slot.getIngredients(VanillaTypes.ITEM_STACK).toList();
            // A slot with no item options needs nothing and is never counted as unpaid.
            if (options.isEmpty()) continue;
            boolean paid = false;
            for (ItemStack option : options) {
                if (option.m_41619_()) continue;
                int idx = indexOf(seen, option);
                if (idx < 0) {
                    seen.add(option);
                    // The network is asked once per distinct item; later slots draw down the same
                    // tally. With 1 plank in stock, two plank slots leave the second unpaid.
                    left.add(SuitcaseTabletScreen.networkCount(option));
                    idx = seen.size() - 1;
                }
                if (left.get(idx) > 0) {
                    left.set(idx, left.get(idx) - 1);
                    paid = true;
                    // Takes only one unit, from the first option with stock left, so the slot
                    // costs no more than that.
                    break;
                }
            }
            if (!paid) unpaid.add(slot);
        }
        return unpaid;
    }

    private static int indexOf(List<ItemStack> seen, ItemStack stack) {
        // Matches the item and its tag but not the count, so stacks of different sizes share one
        // tally.
        for (int i = 0; i < seen.size(); i++) if (ItemStack.m_150942_(seen.get(i), stack)) return i;
        return -1;
    }

    /** The stand-in for a slot that takes more than one item: the first option
     *  the network holds, otherwise the first option. */
    private static ItemStack pick(Ingredient ingredient) {
        ItemStack[] options = ingredient.m_43908_();
        // An ingredient with no items gives an empty slot.
        if (options.length == 0) return ItemStack.f_41583_;
        for (ItemStack option : options) {
            // Returns a copy so the pattern never shares a stack with the Ingredient's own array.
            if (SuitcaseTabletScreen.networkHas(option)) return option.m_41777_();
        }
        return options[0].m_41777_();
    }
}
