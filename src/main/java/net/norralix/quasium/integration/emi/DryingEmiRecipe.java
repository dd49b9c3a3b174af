/*
 * Shows a drying recipe in EMI as input, arrow and output, with the drying time in seconds written
 * above the arrow. The id path comes from the caller's index.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.recipe.DryingRecipes;

public class DryingEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 90;
    private static final int HEIGHT = 36;

    private final int dryingTime;

    public DryingEmiRecipe(DryingRecipes.DryingRecipe recipe, int index) {
        super(QuasiumEmiCategories.DRYING, ResourceLocation.fromNamespaceAndPath(
                "quasium", "/drying/" + index), WIDTH, HEIGHT);
        // The shown input comes from the recipe's displayInput supplier, resolved once when this
        // entry is built.
        this.inputs = List.of(EmiStack.of(recipe.displayInput().get()));
        this.outputs = List.of(EmiStack.of(recipe.output().get()));
        this.dryingTime = recipe.dryingTime();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 0, 9);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 26, 10);
        widgets.addSlot(outputs.get(0), 60, 9).recipeContext(this);
        // Ticks convert at 20 per second with integer division, so 30 ticks shows "1 s" and 10
        // ticks shows "0 s".
        final int seconds = dryingTime / 20;
        widgets.addText(Component.literal(seconds + " s"), 30, 0, 0xFF808080, false);
    }
}
