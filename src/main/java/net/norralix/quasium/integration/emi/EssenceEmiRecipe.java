/*
 * Shows an essence recipe in EMI. The first slot cycles through the recipe's ingredient
 * alternatives, the second shows the bottle, and the output follows an arrow. A fixed count label
 * is drawn under the ingredient slot.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.recipe.EssenceRecipes;

public class EssenceEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 54;

    public EssenceEmiRecipe(EssenceRecipes.EssenceRecipe recipe, int index) {
        super(QuasiumEmiCategories.ESSENCE, ResourceLocation.fromNamespaceAndPath(
            "quasium", "/essence/" + index), WIDTH, HEIGHT);
        // The order matters: addWidgets reads index 0 as the ingredient slot and index 1 as the
        // bottle slot.
        List<EmiIngredient> inputs = new ArrayList<>();
        inputs.add(EmiIngredient.of(
            EssenceRecipes.ingredientAlternatives(recipe).stream().map(EmiStack::of).toList()));
        inputs.add(EmiStack.of(recipe.bottle()));
        this.inputs = inputs;
        this.outputs = List.of(EmiStack.of(recipe.output()));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 2, 18);
        widgets.addSlot(inputs.get(1), 24, 18);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 58, 20);
        widgets.addSlot(outputs.get(0), 92, 18).recipeContext(this);
        // The label is a constant and is not read from the recipe; it sits under the ingredient
        // slot (slot at y 18, text at y 38).
        widgets.addText(Component.literal("\u00d74"), 7, 38, 0xFF808080, false);
    }
}
