/*
 * Adds the Smoke Kiln category to EMI, using the kiln's item as both its icon and its workstation,
 * then registers one infusion card per NoteType value. Each card is wrapped in the kiln gate, so
 * it shows as a locked page until RecipeGate reports the kiln open.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.magic.NoteType;

/**
 * Registers the Smoke Kiln category and one infusion recipe per note — input bottle + tool,
 * output the tool carrying that note.
 */
@EmiEntrypoint
public class KilnEmiPlugin implements EmiPlugin {

    public static final EmiRecipeCategory CATEGORY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("quasium", "kiln"),
            EmiStack.of(KilnBlocks.SMOKE_KILN_ITEM.get()));

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(CATEGORY);
        registry.addWorkstation(CATEGORY, EmiStack.of(KilnBlocks.SMOKE_KILN_ITEM.get()));

        // This iterates every enum constant, so a new NoteType gets a kiln card without any change
        // here.
        for (NoteType note : NoteType.values()) {
            registry.addRecipe(new GatedEmiRecipe(new KilnEmiRecipe(note), RecipeGate.KILN));
        }
    }
}
