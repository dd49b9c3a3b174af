// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ItemLike;

/** A furnace or blast furnace recipe. */
public class SimpleCookingRecipeBuilder extends RecipeBuilder<SimpleCookingRecipeBuilder> {
    private final boolean blasting;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;

    private SimpleCookingRecipeBuilder(boolean blasting, Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        super(category, new ItemStack(result));
        this.blasting = blasting;
        this.ingredient = ingredient;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public static SimpleCookingRecipeBuilder smelting(Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder(false, ingredient, category, result, experience, cookingTime);
    }

    public static SimpleCookingRecipeBuilder blasting(Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder(true, ingredient, category, result, experience, cookingTime);
    }

    @Override
    protected SimpleCookingRecipeBuilder self() {
        return this;
    }

    @Override
    protected Recipe<?> build(ResourceLocation id) {
        ItemStack out = result.copy();
        // Both kinds take FOOD for a food result here. In the game only smelting picks FOOD, and a
        // blasting result gets BLOCKS or MISC.
        return blasting
                ? new BlastingRecipe(groupOrEmpty(), determineCookingCategory(result.getItem()), ingredient, out, experience, cookingTime)
                : new SmeltingRecipe(groupOrEmpty(), determineCookingCategory(result.getItem()), ingredient, out, experience, cookingTime);
    }
}
