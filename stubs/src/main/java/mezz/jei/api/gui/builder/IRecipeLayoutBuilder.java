// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** The linked slots cycle through their stacks together, by position. */
    void createFocusLink(IRecipeSlotBuilder... slots);
}
