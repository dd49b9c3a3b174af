/*
 * Generates shaped recipes for the pneumatic hammer and the smoke cannon, each combining a copper
 * pipe, a quasium ingot and vanilla parts. The public class only delegates run() to a private
 * SteppedRecipeProvider subclass, which inherits the ON_STEP unlock condition.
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
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.item.ModItems;

public class ForgeRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public ForgeRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    return "Forge recipes";
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // Two columns by three rows: the pipe sits over the iron block in the left column, with a
      // piston and a quasium ingot side by side between them. The spaces are empty slots, and a
      // two-wide pattern fits either column pair of the grid.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ForgeBlocks.PNEUMATIC_HAMMER_ITEM.get())
          .pattern("C ")
          .pattern("PQ")
          .pattern("I ")
          .define('C', DraftBlocks.COPPER_PIPE_ITEM.get())
          .define('P', Items.PISTON)
          .define('Q', ModItems.QUASIUMINGOT.get())
          .define('I', Items.IRON_BLOCK)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      // COMBAT puts the cannon in the recipe book's combat tab; it takes three pipes, four copper
      // ingots, a dispenser and one quasium ingot.
      ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT, ForgeBlocks.SMOKE_CANNON_ITEM.get())
          .pattern("PPP")
          .pattern("CDC")
          .pattern("CQC")
          .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
          .define('C', Items.COPPER_INGOT)
          .define('D', Items.DISPENSER)
          .define('Q', ModItems.QUASIUMINGOT.get())
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }
  }
}
