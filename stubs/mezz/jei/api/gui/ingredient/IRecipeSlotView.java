// Plain stand-in for JEI: one slot of a recipe as shown.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    <T> Stream<T> getIngredients(IIngredientType<T> ingredientType);

    RecipeIngredientRole getRole();
}
