// Plain stand-in for Forge: the width of a shaped recipe's pattern, whatever its class.
package net.minecraftforge.common.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;

public interface IShapedRecipe<T extends Container> extends Recipe<T> {
    int getRecipeWidth();
}
