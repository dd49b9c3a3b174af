/*
 * Shows a fermentation recipe in EMI as input, arrow and output, with the recipe time in seconds
 * above the arrow. The id path is built from the caller's index, so indices must be distinct.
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
import net.norralix.quasium.recipe.FermentationRecipes;

public class FermentationEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 90;
    private static final int HEIGHT = 36;

    private final int time;

    public FermentationEmiRecipe(FermentationRecipes.FermentationRecipe recipe, int index) {
        super(QuasiumEmiCategories.FERMENTATION, ResourceLocation.fromNamespaceAndPath(
            "quasium", "/fermentation/" + index), WIDTH, HEIGHT);
        this.inputs = List.of(EmiStack.of(recipe.input()));
        this.outputs = List.of(EmiStack.of(recipe.output()));
        // The time is stored alone because addWidgets needs only it, converted from ticks.
        this.time = recipe.time();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 0, 9);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 26, 10);
        widgets.addSlot(outputs.get(0), 60, 9).recipeContext(this);
        // Integer division at 20 ticks per second truncates, so 50 ticks shows "2 s" and anything
        // under 20 shows "0 s".
        final int seconds = time / 20;
        widgets.addText(Component.literal(seconds + " s"), 30, 0, 0xFF808080, false);
    }
}
