/*
 * Generates the single crafting recipe for the mixing table. An anonymous SteppedRecipeProvider
 * built in the constructor holds buildRecipes, and run simply forwards the output cache to it, so
 * the field only needs the RecipeProvider type.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.item.ModItems;

public class MixingRecipeProvider implements DataProvider {
    private final RecipeProvider recipes;

    public MixingRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipes = new SteppedRecipeProvider(output, registries) {
            @Override
            protected void buildRecipes(RecipeOutput out) {
                // Copper ingots in the top corners around a hookah bowl, over five planks shaped
                // like a table; saved under the explicit id quasium:mixing_table rather than one
                // taken from the result item.
                ShapedRecipeBuilder.shaped(RecipeCategory.MISC, MixingBlocks.MIXING_TABLE_ITEM.get())
                        .pattern("CBC")
                        .pattern("PPP")
                        .pattern("P P")
                        .define('C', Items.COPPER_INGOT)
                        .define('B', ModItems.HOOKAH_BOWL.get())
                        .define('P', ItemTags.PLANKS)
                        .unlockedBy("progression_step", ON_STEP)
                        .save(out, ResourceLocation.fromNamespaceAndPath("quasium", "mixing_table"));
            }
        };
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return recipes.run(output);
    }

    @Override
    public String getName() {
        // Label the data generator uses for this provider.
        return "Mixing table recipes";
    }
}
