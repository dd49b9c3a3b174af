/*
 * Generates crafting recipes for the pipe network: four pipe types from one plus-shaped template,
 * then the valve, filter, splitter, sorter, distiller and bellows. The public provider delegates
 * run() to a private SteppedRecipeProvider subclass, whose buildRecipes writes every recipe to the
 * given output with the inherited ON_STEP unlock condition. The copper pipe item is an ingredient
 * in five of the six non-pipe recipes.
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
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.item.ModItems;

public class DraftRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public DraftRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    return "Draft recipes";
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // Clay pipes yield 8 per craft against 4 for the others; for example, four bricks around one
      // clay ball make 8 clay pipes.
      pipe(output, DraftBlocks.CLAY_PIPE_ITEM.get(), 8, Items.BRICK, Items.CLAY_BALL);
      // Wall and core are the same item here, so five copper ingots make four copper pipes.
      pipe(output, DraftBlocks.COPPER_PIPE_ITEM.get(), 4, Items.COPPER_INGOT, Items.COPPER_INGOT);
      pipe(output, DraftBlocks.GLASS_PIPE_ITEM.get(), 4, Items.GLASS, Items.COPPER_INGOT);
      pipe(output, DraftBlocks.QUASIUM_PIPE_ITEM.get(), 4, ModItems.QUASIUMINGOT.get(), ModItems.QUASIUMINGOT.get());

      ShapelessRecipeBuilder.shapeless(RecipeCategory.REDSTONE, DraftBlocks.SMOKE_VALVE_ITEM.get())
          .requires(DraftBlocks.COPPER_PIPE_ITEM.get())
          .requires(Items.LEVER)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, DraftBlocks.NOTE_FILTER_ITEM.get())
          .requires(DraftBlocks.COPPER_PIPE_ITEM.get())
          .requires(Items.PAPER)
          .requires(Items.STRING)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      // Three copper pipes plus one ingot, four inputs in any slot arrangement since the recipe is
      // shapeless.
      ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, DraftBlocks.SMOKE_SPLITTER_ITEM.get())
          .requires(DraftBlocks.COPPER_PIPE_ITEM.get(), 3)
          .requires(Items.COPPER_INGOT)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, DraftBlocks.SMOKE_SORTER_ITEM.get())
          .requires(ModItems.HOOKAH_BOWL.get())
          .requires(Items.GLASS_BOTTLE)
          .requires(DraftBlocks.COPPER_PIPE_ITEM.get())
          .requires(Items.CHARCOAL)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      // Five copper ingots line the rim and a copper pipe sits top centre, with redstone between
      // two glass in the middle row.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, DraftBlocks.AUTO_DISTILLER_ITEM.get())
          .pattern("CPC")
          .pattern("GRG")
          .pattern("CCC")
          .define('C', Items.COPPER_INGOT)
          .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
          .define('G', Items.GLASS)
          .define('R', Items.REDSTONE)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
      // The planks slots take the item tag, so planks of any wood work, with leather on either
      // side of a copper ingot.
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, DraftBlocks.BELLOWS_ITEM.get())
          .pattern("PPP")
          .pattern("LCL")
          .pattern("PPP")
          .define('P', ItemTags.PLANKS)
          .define('L', Items.LEATHER)
          .define('C', Items.COPPER_INGOT)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }

    /**
     * Plus-shaped template of four wall items around one core, with the corners left as empty
     * slots, yielding count results. No id is given, so each id comes from the result item;
     * vanilla stops the run on a duplicate id, so calling this twice for one result fails.
     */
    private void pipe(RecipeOutput output, ItemLike result, int count, ItemLike wall, ItemLike core) {
      ShapedRecipeBuilder.shaped(RecipeCategory.MISC, result, count)
          .pattern(" W ")
          .pattern("WCW")
          .pattern(" W ")
          .define('W', wall)
          .define('C', core)
          .unlockedBy("progression_step", ON_STEP)
          .save(output);
    }
  }
}
