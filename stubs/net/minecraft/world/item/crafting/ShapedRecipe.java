// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;

public class ShapedRecipe implements CraftingRecipe, IShapedRecipe<CraftingContainer> {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int m_44220_() { return width; }

    public int m_44221_() { return height; }

    // Forge addition
    @Override public int getRecipeWidth() { return m_44220_(); }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }

    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return result.m_41777_(); }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int ox = 0; ox <= container.m_39347_() - width; ox++) {
            for (int oy = 0; oy <= container.m_39346_() - height; oy++) {
                if (matches(container, ox, oy, true) || matches(container, ox, oy, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer c, int ox, int oy, boolean mirrored) {
        for (int x = 0; x < c.m_39347_(); x++) {
            for (int y = 0; y < c.m_39346_(); y++) {
                int rx = x - ox, ry = y - oy;
                Ingredient ing = Ingredient.f_43901_;
                if (rx >= 0 && ry >= 0 && rx < width && ry < height) {
                    ing = ingredients.get(mirrored ? width - rx - 1 + ry * width : rx + ry * width);
                }
                if (!ing.test(c.m_8020_(x + y * c.m_39347_()))) return false;
            }
        }
        return true;
    }
}
