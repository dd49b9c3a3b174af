/*
 * Generates the single shapeless recipe that combines a vanilla minecart with the hookah block
 * item into the hookah minecart item. The public DataProvider only hands run() to a private
 * SteppedRecipeProvider subclass, which builds the recipe and ties its unlock to the inherited
 * ON_STEP condition.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.cart.HookahCarts;

public class CartRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public CartRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    // Label for this provider in the data run; vanilla rejects two providers in one pack that
    // share a name.
    return "Hookah cart recipes";
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // Saved without an explicit id, so the recipe id comes from the hookah minecart item's
      // registry id.
      ShapelessRecipeBuilder.shapeless(RecipeCategory.TRANSPORTATION, HookahCarts.HOOKAH_MINECART_ITEM.get())
          .requires(Items.MINECART)
          .requires(ModBlocks.HOOKAH_BLOCK_ITEM.get())
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }
  }
}
