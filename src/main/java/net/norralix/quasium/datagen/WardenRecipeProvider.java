/*
 * Registers as a data provider named "Smoke warden recipes" and passes run to a private
 * SteppedRecipeProvider subclass. That subclass defines a single shaped recipe for the warden
 * blank, so the recipe is written through the progression gate with the impossible-trigger unlock.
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
import net.norralix.quasium.golem.WardenGolems;
import net.norralix.quasium.item.ModItems;

public class WardenRecipeProvider implements DataProvider {

	private final Recipes recipes;

	public WardenRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		this.recipes = new Recipes(output, registries);
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		return this.recipes.run(cache);
	}

	@Override
	public String getName() {
		return "Smoke warden recipes";
	}

	/**
	 * Nested and private, so the gated recipe set is built only through the outer provider's run.
	 */
	private static final class Recipes extends SteppedRecipeProvider {

		private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
			super(output, registries);
		}

		@Override
		protected void buildRecipes(RecipeOutput output) {
			// Five clay around a quasium ingot make the warden blank.
			ShapedRecipeBuilder.shaped(RecipeCategory.MISC, WardenGolems.WARDEN_BLANK.get())
					.pattern("CQC")
					.pattern("CCC")
					.define('C', Items.CLAY)
					.define('Q', ModItems.QUASIUMINGOT.get())
					.unlockedBy(STEP, ON_STEP)
					.save(output);
		}
	}
}
