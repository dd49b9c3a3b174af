/*
 * Generates the Smokelands crafting recipes. The public class is only a DataProvider. It builds
 * one inner Recipes provider, hands run straight to it and returns its future. Recipes extends
 * SteppedRecipeProvider and writes a shaped recipe for ash bricks and a shapeless one for the ash
 * sachet. Both unlock through the inherited ON_STEP criterion.
 */
package net.norralix.quasium.smokelands.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.world.item.Items;
import net.norralix.quasium.datagen.SteppedRecipeProvider;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/**
 * Recipes for the Smokelands' own building and craft items. A small {@link DataProvider} wrapper
 * around a {@link SteppedRecipeProvider} that emits the recipes.
 */
public class SmokelandsRecipes implements DataProvider {
    /**
     * Built once in the constructor and reused for every run call.
     */
    private final Recipes recipes;

    public SmokelandsRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipes = new Recipes(output, registries);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // The future returned here is the inner provider's own, so the data generator waits until
        // every recipe has been written.
        return recipes.run(cache);
    }

    @Override
    public String getName() {
        // The name that identifies this provider in data-generation output.
        return "Smokelands recipes";
    }

    /**
     * A private subclass, so the recipe-building methods stay hidden behind the plain DataProvider
     * interface above.
     */
    private static final class Recipes extends SteppedRecipeProvider {
        private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput output) {
            // Four ash stone in a 2×2 square make four ash bricks, one for one. The 'A' key in
            // both pattern rows must match the define call.
            ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, SmokelandsBlocks.ASH_BRICKS.get(), 4)
                    .pattern("AA")
                    .pattern("AA")
                    .define('A', SmokelandsBlocks.ASH_STONE.get())
                    .unlockedBy("progression_step", ON_STEP)
                    .save(output);

            // A shapeless recipe, so ash of time, paper and string can go anywhere in the grid for
            // one sachet.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, SmokelandsItems.ASH_SACHET.get())
                    .requires(SmokelandsItems.ASH_OF_TIME.get())
                    .requires(Items.PAPER)
                    .requires(Items.STRING)
                    .unlockedBy("progression_step", ON_STEP)
                    .save(output);
        }
    }
}
