// Plain stand-in for JEI: an ingredient in a role that the recipe screen looks up.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocus<V> {
    RecipeIngredientRole getRole();

    IIngredientType<V> getType();

    V getValue();
}
