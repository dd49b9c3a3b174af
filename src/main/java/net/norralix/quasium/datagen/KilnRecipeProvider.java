/*
 * Generates the one shaped recipe for the smoke kiln, delegating run() from the public
 * DataProvider to a private SteppedRecipeProvider subclass that applies the inherited ON_STEP
 * unlock condition.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Items;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.kiln.KilnBlocks;

public class KilnRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public KilnRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    return "Kiln recipes";
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // Six bricks blocks form the two outer columns, and the middle column stacks an iron ingot,
      // a copper pipe and a campfire from top to bottom. Saved without an id, so the recipe takes
      // the kiln item's id.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, KilnBlocks.SMOKE_KILN_ITEM.get())
          .pattern("BIB")
          .pattern("BPB")
          .pattern("BCB")
          .define('B', Items.BRICKS)
          .define('I', Items.IRON_INGOT)
          .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
          .define('C', Items.CAMPFIRE)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }
  }
}
