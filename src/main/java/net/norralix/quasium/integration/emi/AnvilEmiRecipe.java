/*
 * Shows one anvil recipe in EMI. Each input becomes a slot cycling through the stacks from
 * shownIn, the hammer is the catalyst, and the hit count and kaif rule appear as grey text. The id
 * path is built from the caller's index, so each anvil recipe needs its own index.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;

public class AnvilEmiRecipe extends BasicEmiRecipe {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 60;

    private final int inputCount;
    private final int hitsRequired;
    private final Component kaifRule;

    public AnvilEmiRecipe(AnvilRecipes.AnvilRecipe recipe, int index) {
        super(QuasiumEmiCategories.ANVIL, ResourceLocation.fromNamespaceAndPath(
                "quasium", "/anvil/" + index), WIDTH, HEIGHT);
        List<EmiIngredient> in = new ArrayList<>();
        for (int i = 0; i < recipe.inputs().size(); i++)
            in.add(EmiIngredient.of(recipe.shownIn(i).stream().map(EmiStack::of).toList()));
        this.inputs = in;
        // The count is cached so addWidgets knows how many real slots come before the padding.
        this.inputCount = in.size();
        EmiStack hammer = EmiStack.of(ModItems.NETHERITE_HAMMER.get());
        this.catalysts = List.of(hammer);
        this.outputs = List.of(EmiStack.of(recipe.output().get()));
        this.hitsRequired = recipe.hitsRequired();
        this.kaifRule = recipe.kaifRule();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // Slots sit 20 px apart from x 0; with three or fewer inputs the padding puts the hammer
        // at x 60 every time, and the output is fixed at x 100.
        int x = 0;
        for (int i = 0; i < inputCount; i++) {
            widgets.addSlot(inputs.get(i), x, 5);
            x += 20;
        }
        // Empty slots pad the input row to three
        for (int i = inputCount; i < 3; i++) {
            widgets.addSlot(x, 5);
            x += 20;
        }
        widgets.addSlot(catalysts.get(0), x, 5);
        // recipeContext ties the output slot to this recipe so EMI can treat it as the recipe's
        // result.
        widgets.addSlot(outputs.get(0), 100, 5).recipeContext(this);
        widgets.addText(Component.literal(hitsRequired + " hits"), 40, 38, 0xFF808080, false);
        widgets.addText(kaifRule, 40, 48, 0xFF808080, false);
    }
}
