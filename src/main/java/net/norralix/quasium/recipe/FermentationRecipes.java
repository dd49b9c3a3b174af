/*
 * Builds the fermentation recipes, each turning leaves into the same item marked fermented after
 * 200 ticks. Every call returns a new mutable list with new stacks.
 */
package net.norralix.quasium.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

public class FermentationRecipes {
    public record FermentationRecipe(ItemStack input, ItemStack output, int time) {
    }

    public static List<FermentationRecipe> createRecipes() {
        List<FermentationRecipe> recipes = new ArrayList<>();

        // Leaves become the same leaves marked as fermented, after 200 ticks (10 seconds).
        ItemStack tobaccoInput = new ItemStack(ModItems.TOBACCO_LEAVES.get());
        // The output is a separate stack, so setting the fermented flag on it leaves the input
        // stack unmarked.
        ItemStack tobaccoOutput = new ItemStack(ModItems.TOBACCO_LEAVES.get());
        tobaccoOutput.set(ModDataComponents.FERMENTED.get(), true);
        recipes.add(new FermentationRecipe(tobaccoInput, tobaccoOutput, 200));

        ItemStack peschanikInput = new ItemStack(ModItems.PESCHANIK_LEAVES.get());
        ItemStack peschanikOutput = new ItemStack(ModItems.PESCHANIK_LEAVES.get());
        peschanikOutput.set(ModDataComponents.FERMENTED.get(), true);
        recipes.add(new FermentationRecipe(peschanikInput, peschanikOutput, 200));

        return recipes;
    }
}
