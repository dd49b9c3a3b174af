/*
 * Is the base class for recipe providers whose recipes pass through ProgressionSteps.gate before
 * they are written. Subclasses override the one-argument buildRecipes, which the superclass's
 * two-argument form calls with the gated output. Subclasses attach the shared STEP and ON_STEP
 * unlock criterion.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;

/** RecipeProvider that routes every crafting recipe through the {@link ProgressionSteps} gate. */
public abstract class SteppedRecipeProvider extends RecipeProvider {

	protected static final String STEP = "progression_step";

	/**
	 * The impossible trigger never completes on its own, so this criterion never unlocks a recipe
	 * by itself.
	 */
	protected static final Criterion<ImpossibleTrigger.TriggerInstance> ON_STEP =
			CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance());

	protected SteppedRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		super(output, registries);
	}

	/**
	 * Declared final so a subclass cannot skip the gate by overriding this entry point.
	 */
	@Override
	protected final void buildRecipes(RecipeOutput output, HolderLookup.Provider registries) {
		super.buildRecipes(ProgressionSteps.gate(output), registries);
	}
}
