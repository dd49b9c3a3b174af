/*
 * EMI entrypoint that runs once EMI registers recipes.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.draft.DraftCatalog;

/**
 * Adds an EMI info page for every entry registered in {@link DraftCatalog}.
 */
@EmiEntrypoint
public class DraftEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        // Each entry's id becomes the path of "/draft_info/" ids, so catalog ids must be unique or
        // pages would share an id.
        for (DraftCatalog.Entry entry : DraftCatalog.registered()) {
            registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(entry.item())), entry.lines(),
                ResourceLocation.fromNamespaceAndPath("quasium", "/draft_info/" + entry.id())));
        }
    }
}
