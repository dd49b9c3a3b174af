/*
 * Generates one shapeless aroma vial recipe per flavor, where a glass bottle plus two of the
 * flavor's source ingredient yields the vial that AromaVialItem.of makes for it. sources() fixes
 * the flavor-to-ingredient table and the private Recipes subclass walks it. vialRecipe supplies
 * each recipe's id path and is public, so the same path can be computed elsewhere from a flavor
 * name.
 */
package net.norralix.quasium.datagen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.item.AromaVialItem;
import net.norralix.quasium.item.ModItemTags;

public class FlavorRecipeProvider implements DataProvider {
  private final Recipes recipes;

  public FlavorRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
    this.recipes = new Recipes(output, registries);
  }

  /**
   * Maps a flavor name to its recipe path, saved under the quasium namespace; for example, "mint"
   * gives "aroma_vial_mint".
   */
  public static String vialRecipe(String flavor) {
    return "aroma_vial_" + flavor;
  }

  @Override
  public CompletableFuture<?> run(CachedOutput cache) {
    return this.recipes.run(cache);
  }

  @Override
  public String getName() {
    return "Aroma vial recipes";
  }

  /**
   * A LinkedHashMap keeps insertion order, so recipes are built in the order listed. Most flavors
   * read an essence item tag and the rest use one vanilla item; for example, cherry takes glow
   * berries and coffee takes cocoa beans. Keys are unique, so each flavor gets exactly one recipe.
   */
  private static Map<String, Ingredient> sources() {
    Map<String, Ingredient> sources = new LinkedHashMap<>();
    sources.put("mint", Ingredient.of(ModItemTags.ESSENCE_MINT));
    sources.put("berry", Ingredient.of(ModItemTags.ESSENCE_BERRY));
    sources.put("lemon", Ingredient.of(ModItemTags.ESSENCE_LEMON));
    sources.put("lime", Ingredient.of(ModItemTags.ESSENCE_LIME));
    sources.put("orange", Ingredient.of(ModItemTags.ESSENCE_ORANGE));
    sources.put("grapefruit", Ingredient.of(ModItemTags.ESSENCE_GRAPEFRUIT));
    sources.put("ice", Ingredient.of(ModItemTags.ESSENCE_ICE));
    sources.put("honey", Ingredient.of(ModItemTags.ESSENCE_HONEY));
    sources.put("nether", Ingredient.of(ModItemTags.ESSENCE_NETHER));
    sources.put("lavender", Ingredient.of(ModItemTags.ESSENCE_LAVENDER));
    sources.put("cocoa", Ingredient.of(ModItemTags.ESSENCE_COCOA));
    sources.put("apple", Ingredient.of(Items.APPLE));
    sources.put("watermelon", Ingredient.of(Items.MELON_SLICE));
    sources.put("grape", Ingredient.of(ModItemTags.ESSENCE_GRAPE));
    sources.put("cherry", Ingredient.of(Items.GLOW_BERRIES));
    sources.put("vanilla", Ingredient.of(Items.SUGAR));
    sources.put("coffee", Ingredient.of(Items.COCOA_BEANS));
    sources.put("cinnamon", Ingredient.of(Items.BLAZE_POWDER));
    sources.put("coconut", Ingredient.of(ModItemTags.ESSENCE_COCONUT));
    sources.put("rose", Ingredient.of(Items.PINK_PETALS));
    sources.put("anise", Ingredient.of(ModItemTags.ESSENCE_ANISE));
    return sources;
  }

  private static final class Recipes extends SteppedRecipeProvider {
    private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
      super(output, registries);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
      // Each recipe gets an explicit id from vialRecipe rather than one derived from the result,
      // so every flavor has its own id whatever item the vial is. requires(source, 2) fills two
      // slots, so cherry needs a bottle and two glow berries.
      sources().forEach((flavor, source) -> ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, AromaVialItem.of(flavor))
          .requires(Items.GLASS_BOTTLE)
          .requires(source, 2)
          .unlockedBy("progression_step", ON_STEP)
          .save(output, id(FlavorRecipeProvider.vialRecipe(flavor))));
    }

    /**
     * Places a recipe path in the quasium namespace.
     */
    private static ResourceLocation id(String path) {
      return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }
  }
}
