// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api;

import java.util.function.Predicate;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.world.item.crafting.RecipeManager;

public interface EmiRegistry {
    RecipeManager getRecipeManager();

    void addCategory(EmiRecipeCategory category);

    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);

    void addRecipe(EmiRecipe recipe);

    void removeRecipes(Predicate<EmiRecipe> predicate);

    /** {@code key} is the item whose stacks the comparison tells apart. */
    void setDefaultComparison(Object key, Comparison comparison);
}
