// Plain stand-in for Minecraft (common side): a shapeless crafting recipe, matched as the game does (every filled slot used by exactly one ingredient).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }

    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return result.m_41777_(); }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        List<ItemStack> filled = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) filled.add(container.m_8020_(i));
        return filled.size() == ingredients.size() && assign(filled, 0, new boolean[ingredients.size()]);
    }

    /** Gives stack n and the rest each an ingredient of its own, trying every free one. */
    private boolean assign(List<ItemStack> filled, int n, boolean[] used) {
        if (n == filled.size()) return true;
        for (int i = 0; i < used.length; i++) {
            if (used[i] || !ingredients.get(i).test(filled.get(n))) continue;
            used[i] = true;
            if (assign(filled, n + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }
}
