/*
 * Registers the ritual brazier category, with the brazier item as icon and workstation, then adds
 * one card per entry of RitualRecipes.all(). Each card gets the research wrapper when the recipe
 * names a node. The outer wrapper then locks it behind the BRAZIER_RECIPE gate id, which is
 * checked through RecipeGate.isLocked.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.ritual.RitualRecipes;
import net.norralix.quasium.ritual.RitualRegistry;

/** The brazier ritual category. */
@EmiEntrypoint
public class RitualEmiPlugin implements EmiPlugin {

    /** The gate every ritual page is locked behind. */
    public static final ResourceLocation BRAZIER_RECIPE =
            ResourceLocation.fromNamespaceAndPath("quasium", "ritual_brazier");

    public static final EmiRecipeCategory CATEGORY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("quasium", "ritual"),
            EmiStack.of(RitualRegistry.RITUAL_BRAZIER_ITEM.get()));

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(CATEGORY);
        registry.addWorkstation(CATEGORY, EmiStack.of(RitualRegistry.RITUAL_BRAZIER_ITEM.get()));

        // Unlike the other plugins, the outer gate here is this class's own ResourceLocation
        // rather than a RecipeGate constant.
        RitualRecipes.all().forEach((id, recipe) -> registry.addRecipe(new GatedEmiRecipe(
                GatedEmiRecipe.research(new RitualEmiRecipe(id, recipe),
                        recipe.research().orElse(null)),
                BRAZIER_RECIPE)));
    }
}
