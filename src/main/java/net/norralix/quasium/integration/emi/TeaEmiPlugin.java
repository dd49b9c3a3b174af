package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiStack;

import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.tea.SamovarBrew;
import net.norralix.quasium.tea.TeaBlocks;

/**
 * Registers the samovar category, its workstation and the current brew's recipe page.
 */
@EmiEntrypoint
public class TeaEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(SamovarEmiRecipe.CATEGORY);
        // The workstation makes the samovar item lead to this category.
        registry.addWorkstation(SamovarEmiRecipe.CATEGORY, EmiStack.of(TeaBlocks.SAMOVAR_ITEM.get()));

        // The page for the current brew, gated behind RecipeGate.SAMOVAR.
        registry.addRecipe(new GatedEmiRecipe(new SamovarEmiRecipe(SamovarBrew.current()), RecipeGate.SAMOVAR));
    }
}
