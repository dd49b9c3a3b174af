/*
 * Registers as a data provider named "Mix notebook recipes" and passes run to a private
 * SteppedRecipeProvider subclass. That subclass defines one shapeless spell tetrad recipe, so it
 * goes through the progression gate and uses the impossible-trigger unlock.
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
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.page.PageRegistry;

/** Datagen recipes for the notebook pages. */
public class TetradRecipeProvider implements DataProvider {

	/**
	 * Created once in the constructor; run and getName are the only surface the data generator
	 * sees.
	 */
	private final Recipes recipes;

	public TetradRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		this.recipes = new Recipes(output, registries);
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		return this.recipes.run(cache);
	}

	@Override
	public String getName() {
		return "Mix notebook recipes";
	}

	/**
	 * Nested and private, so the recipe set can only be produced through this provider's run.
	 */
	private static final class Recipes extends SteppedRecipeProvider {

		private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
			super(output, registries);
		}

		@Override
		protected void buildRecipes(RecipeOutput output) {
			// A book, coal or charcoal and an essence bottle make a spell tetrad.
			ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, PageRegistry.SPELL_TETRAD.get())
					.requires(Items.BOOK)
					.requires(Ingredient.of(Items.CHARCOAL, Items.COAL))
					.requires(ModItems.ESSENCE_BOTTLE.get())
					.unlockedBy(STEP, ON_STEP)
					.save(output);
		}
	}
}
