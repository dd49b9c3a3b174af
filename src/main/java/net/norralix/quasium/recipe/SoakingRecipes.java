/*
 * Builds the soaking recipe list. Each entry pairs the fermented leaves of one tobacco variety
 * with either the full set of essence bottles or a single seed catalyst, an optional molasses
 * bottle, and the resulting stack. The private helpers build fresh stacks with their data
 * components set. createRecipes puts the fixed dikar and peschanik entries first, then adds one
 * entry for each seed soaking recipe.
 */
package net.norralix.quasium.recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.LeavesItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.variety.SeedSoaking;

import org.jetbrains.annotations.Nullable;

public class SoakingRecipes
{
	/**
	 * Bundles the accepted leaf stacks, the accepted essence or catalyst stacks, the optional
	 * molasses stack and the stack produced.
	 */
	public static record SoakingRecipe(List<ItemStack> fermentedLeaves, List<ItemStack> essences, @Nullable ItemStack molasses, ItemStack output)
	{
		public @Nullable ItemStack molasses()
		{
			return this.molasses;
		}
	}
	
	/**
	 * The order of this array fixes the order of the essence list returned below.
	 */
	private static final String[] ESSENCE_TYPES = { "mint", "berry", "lemon", "lime", "orange", "grapefruit", "ice", "honey", "nether", "lavender", "cocoa", "apple", "watermelon", "grape", "cherry", "vanilla", "coffee", "cinnamon", "coconut", "rose", "anise" };
	
	/**
	 * Every essence bottle built here holds an amount of 20.
	 */
	private static List<ItemStack> createEssences()
	{
		return Arrays.stream(ESSENCE_TYPES).map(type ->
		{
			ItemStack essence = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
			essence.set(ModDataComponents.ESSENCE_TYPE.get(), type);
			essence.set(ModDataComponents.ESSENCE_AMOUNT.get(), 20);
			return essence;
		}).toList();
	}
	
	/**
	 * Weight is always 30; damage and molasses amount come from the caller.
	 */
	private static ItemStack createOutput(String base, float damage, int molassesAmount)
	{
		ItemStack output = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
		output.set(ModDataComponents.TOBACCO_BASE.get(), base);
		output.set(ModDataComponents.TOBACCO_DAMAGE.get(), damage);
		output.set(ModDataComponents.TOBACCO_WEIGHT.get(), 30);
		output.set(ModDataComponents.MOLASSES_AMOUNT.get(), molassesAmount);
		return output;
	}
	
	/**
	 * The variety check runs on the finished fermented stack. A null variety keeps every
	 * LeavesItem, and a variety that no leaves match yields an empty list.
	 */
	private static List<ItemStack> createFermentedLeaves(@Nullable String variety)
	{
		return BuiltInRegistries.ITEM.stream().filter(item -> item instanceof LeavesItem).map(item ->
		{
			ItemStack leaves = new ItemStack(item);
			leaves.set(ModDataComponents.FERMENTED.get(), true);
			return leaves;
		}).filter(leaves -> variety == null || variety.equals(TobaccoVarieties.getVariety(leaves))).toList();
	}
	
	public static List<SoakingRecipe> createRecipes()
	{
		// A mutable list is needed because seed recipes are appended below. Adding molasses lowers
		// damage to 0 and sets the molasses amount to 5, while without molasses dikar gives 0.2
		// damage and peschanik gives 1.
		List<SoakingRecipe> recipes = new ArrayList<>(List.of(
			new SoakingRecipe(createFermentedLeaves("dikar"), createEssences(), null, createOutput("dikar", 0.2F, 0)),
			new SoakingRecipe(createFermentedLeaves("dikar"), createEssences(), new ItemStack(ModItems.MOLASSES_BOTTLE.get()), createOutput("dikar", 0F, 5)),
			new SoakingRecipe(createFermentedLeaves("peschanik"), createEssences(), null, createOutput("peschanik", 1F, 0)),
			new SoakingRecipe(createFermentedLeaves("peschanik"), createEssences(), new ItemStack(ModItems.MOLASSES_BOTTLE.get()), createOutput("peschanik", 0F, 5))
		));
		// Seed entries accept only their catalyst as the essence, take no molasses, and show the
		// stack from seed.shown().
		for(SeedSoaking.Recipe seed : SeedSoaking.RECIPES) recipes.add(new SoakingRecipe(createFermentedLeaves(seed.variety()), List.of(new ItemStack(seed.catalyst())), null, seed.shown()));
		return recipes;
	}
}
