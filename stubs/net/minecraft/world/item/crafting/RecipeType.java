// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<Recipe<?>> f_44108_ = m_44119_("smelting");
    RecipeType<Recipe<?>> f_44109_ = m_44119_("blasting");
    RecipeType<Recipe<?>> f_44110_ = m_44119_("smoking");
    RecipeType<Recipe<?>> f_44111_ = m_44119_("campfire_cooking");
    RecipeType<Recipe<?>> f_44112_ = m_44119_("stonecutting");
    RecipeType<Recipe<?>> f_44113_ = m_44119_("smithing");

    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        RecipeType<T> type = new RecipeType<T>() {
            @Override
            public String toString() { return id; }
        };
        return BuiltInRegistries.f_256990_.register(new ResourceLocation(id), type);
    }
}
