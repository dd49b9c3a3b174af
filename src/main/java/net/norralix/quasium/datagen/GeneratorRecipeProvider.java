/*
 * Generates the shaped recipes for the two generator blocks, the smoke boiler and the quasium fan,
 * each needing a copper pipe. The public provider passes run() to a private SteppedRecipeProvider
 * subclass, whose buildRecipes writes both recipes with the inherited ON_STEP unlock condition.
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
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.item.ModItems;

public class GeneratorRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public GeneratorRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    // Must differ from every other provider name in the same pack, or vanilla's generator rejects
    // the registration.
    return "Generator recipes";
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // A furnace walled by five bricks blocks below, with a copper pipe between two copper ingots
      // on top.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, GeneratorBlocks.SMOKE_BOILER_ITEM.get())
          .pattern("CPC")
          .pattern("BFB")
          .pattern("BBB")
          .define('C', Items.COPPER_INGOT)
          .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
          .define('B', Items.BRICKS)
          .define('F', Items.FURNACE)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      // Four quasium ingots at the corners and three copper ingots on the top and side edges, with
      // a redstone block in the centre and the pipe at bottom centre.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, GeneratorBlocks.QUASIUM_FAN_ITEM.get())
          .pattern("QCQ")
          .pattern("CRC")
          .pattern("QPQ")
          .define('Q', ModItems.QUASIUMINGOT.get())
          .define('C', Items.COPPER_INGOT)
          .define('R', Items.REDSTONE_BLOCK)
          .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }
  }
}
