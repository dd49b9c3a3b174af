/*
 * Generates the crafting recipes for the brazier, the pedestal and the signal pipe. The public
 * provider only passes run to a private SteppedRecipeProvider subclass and supplies its name. That
 * subclass writes the three recipes, each unlocked through the inherited ON_STEP criterion under
 * the name progression_step.
 */
package net.norralix.quasium.ritual.datagen;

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
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.ritual.RitualRegistry;

public class RitualRecipeProvider implements DataProvider {

	private final Recipes recipes;

	public RitualRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		// The inner provider is built once here and reused by every call to run.
		this.recipes = new Recipes(output, registries);
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		return recipes.run(cache);
	}

	@Override
	public String getName() {
		return "Ritual brazier recipes";
	}

	private static final class Recipes extends SteppedRecipeProvider {
		private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
			super(output, registries);
		}

		@Override
		protected void buildRecipes(RecipeOutput output) {
			// Brazier: a calloud above a campfire, both flanked by quasium ingots, on a row of
			// three iron ingots.
			ShapedRecipeBuilder.shaped(RecipeCategory.MISC, RitualRegistry.RITUAL_BRAZIER_ITEM.get())
				.pattern("QCQ").pattern("QFQ").pattern("III")
				.define('Q', ModItems.QUASIUMINGOT.get())
				.define('C', ModItems.CALLOUD.get())
				.define('F', Items.CAMPFIRE)
				.define('I', Items.IRON_INGOT)
				.unlockedBy("progression_step", ON_STEP)
				.save(output);

			// Pedestal: three quasium ingots, one polished deepslate centred below them, then a
			// row of three; the spaces in the middle row are empty slots.
			ShapedRecipeBuilder.shaped(RecipeCategory.MISC, RitualRegistry.RITUAL_PEDESTAL_ITEM.get())
				.pattern("QQQ").pattern(" D ").pattern("DDD")
				.define('Q', ModItems.QUASIUMINGOT.get())
				.define('D', Items.POLISHED_DEEPSLATE)
				.unlockedBy("progression_step", ON_STEP)
				.save(output);

			// Shapeless, four items in any order: two copper pipes, a campfire and a quasium
			// ingot.
			ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, RitualRegistry.SIGNAL_PIPE.get())
				.requires(DraftBlocks.COPPER_PIPE_ITEM.get(), 2)
				.requires(Items.CAMPFIRE)
				.requires(ModItems.QUASIUMINGOT.get())
				.unlockedBy("progression_step", ON_STEP)
				.save(output);
		}
	}
}
