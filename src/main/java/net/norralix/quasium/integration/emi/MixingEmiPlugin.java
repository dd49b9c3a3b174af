/*
 * Registers the mixing table category and workstation, then adds one card per entry of
 * MixingRecipes.all(). Each card is wrapped first by research and then by the mixing gate.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.recipe.MixingRecipe;
import net.norralix.quasium.recipe.MixingRecipes;

/** Registers the mixing table category and one card per {@link MixingRecipe}. */
@EmiEntrypoint
public class MixingEmiPlugin implements EmiPlugin {

    public static final EmiRecipeCategory CATEGORY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("quasium", "mixing"),
            EmiStack.of(MixingBlocks.MIXING_TABLE_ITEM.get()));

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(CATEGORY);
        registry.addWorkstation(CATEGORY, EmiStack.of(MixingBlocks.MIXING_TABLE_ITEM.get()));

        // The outer mixing gate is checked first, so while it is closed the whole card is a lock.
        // Once it opens, the inner research wrapper decides, and its extra 22px node row carries
        // through because the outer wrapper delegates its height.
        MixingRecipes.all().forEach((id, recipe) ->
                registry.addRecipe(new GatedEmiRecipe(
                        GatedEmiRecipe.research(new MixingEmiRecipe(id, recipe),
                                recipe.research().orElse(null)),
                        RecipeGate.MIXING)));
    }
}
