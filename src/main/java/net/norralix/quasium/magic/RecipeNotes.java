package net.norralix.quasium.magic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * The recipe book as a {@link NoteDerivation} heuristic: an item's notes are drawn from what it is
 * made of.
 */
final class RecipeNotes
{
	/** One way an item is made, kept as it came out of the recipe book. */
	private record Made(Recipe<?> recipe, int count)
	{
	}

	/** Result item -> the recipes that make it; recipes with an empty result or no ingredients are left out. */
	private final Map<Item, List<Made>> byResult = new HashMap<>();

	private final NoteDerivation.Tuning tuning;

	RecipeNotes(Collection<RecipeHolder<?>> recipes, HolderLookup.Provider registries,
			NoteDerivation.Tuning tuning)
	{
		this.tuning = tuning;

		// Sorted by recipe id so the order, and with it the chosen recipe, is deterministic.
		recipes.stream().sorted(Comparator.comparing(RecipeHolder::id)).forEach(holder ->
		{
			Recipe<?> recipe = holder.value();
			ItemStack result = recipe.getResultItem(registries);

			// The result count is kept and passed to NoteMix.blend along with the inputs.
			if (result.isEmpty() || recipe.getIngredients().isEmpty())
				return;

			this.byResult.computeIfAbsent(result.getItem(), item -> new ArrayList<>())
					.add(new Made(recipe, result.getCount()));
		});
	}

	boolean produces(Item item)
	{
		return this.byResult.containsKey(item);
	}

	/** The notes for the item from the first recipe whose ingredients are all known and whose blend is
	 *  not empty, or null when there is none. */
	@Nullable
	Map<NoteType, Integer> mix(Item item, Map<Item, Map<NoteType, Integer>> known)
	{
		for (Made made : this.byResult.getOrDefault(item, List.of()))
		{
			List<Map<NoteType, Integer>> inputs = ingredientNotes(made.recipe, item, known);
			// An empty list means every ingredient slot was blank.
			if (inputs == null || inputs.isEmpty())
				continue;

			Map<NoteType, Integer> blend = NoteMix.blend(inputs, made.count, this.tuning.recipePct());
			if (blend.isEmpty())
				continue; // another recipe may still cover it

			// Cooking adds ember.
			return this.tuning.limit(made.recipe instanceof AbstractCookingRecipe
					? NoteMix.plus(blend, NoteType.EMBER, this.tuning.cookingEmber()) : blend);
		}

		return null;
	}

	/** The notes of every non-empty ingredient, or null as soon as one of them is unknown. */
	@Nullable
	private static List<Map<NoteType, Integer>> ingredientNotes(Recipe<?> recipe, Item self,
			Map<Item, Map<NoteType, Integer>> known)
	{
		List<Map<NoteType, Integer>> inputs = new ArrayList<>();
		for (Ingredient ingredient : recipe.getIngredients())
		{
			// Blank slots, such as gaps in a shaped recipe, are skipped rather than treated as
			// unknown.
			if (ingredient.isEmpty())
				continue;

			Map<NoteType, Integer> notes = firstKnown(ingredient, self, known);
			// One unknown ingredient rejects the whole recipe, and mix moves on to the next one.
			if (notes == null)
				return null;

			inputs.add(notes);
		}

		return inputs;
	}

	/**
	 * The notes of the first option of the ingredient that is known, skipping the result item itself so
	 * a recipe never reads its own output.
	 */
	@Nullable
	private static Map<NoteType, Integer> firstKnown(Ingredient ingredient, Item self,
			Map<Item, Map<NoteType, Integer>> known)
	{
		// The first known option in the ingredient's order decides the notes; other options are
		// not mixed in.
		for (ItemStack option : ingredient.getItems())
		{
			// If the result item is the only option, the ingredient is unknown and the recipe
			// cannot be used.
			if (option.is(self))
				continue;

			Map<NoteType, Integer> notes = known.get(option.getItem());
			if (notes != null)
				return notes;
		}

		return null;
	}
}
