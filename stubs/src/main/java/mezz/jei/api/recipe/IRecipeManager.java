// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.recipe;

import java.util.Collection;

public interface IRecipeManager {
    void hideRecipeCategory(RecipeType<?> recipeType);

    void unhideRecipeCategory(RecipeType<?> recipeType);

    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
}
