// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.recipe;

import java.util.List;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.resources.ResourceLocation;

/** A crafting-table page: up to nine inputs in a 3x3 grid and one output. */
public class EmiCraftingRecipe extends BasicEmiRecipe {
    protected final boolean shapeless;

    public EmiCraftingRecipe(List<EmiIngredient> input, EmiStack output, ResourceLocation id, boolean shapeless) {
        super(VanillaEmiRecipeCategories.CRAFTING, id, 118, 54);
        this.inputs = input;
        this.outputs = List.of(output);
        this.shapeless = shapeless;
    }

    public boolean isShapeless() {
        return shapeless;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 60, 18);
        for (int i = 0; i < 9; i++) {
            if (i < inputs.size()) {
                widgets.addSlot(inputs.get(i), i % 3 * 18, i / 3 * 18);
            } else {
                widgets.addSlot(i % 3 * 18, i / 3 * 18);
            }
        }
        widgets.addSlot(outputs.get(0), 92, 14).large(true).recipeContext(this);
    }
}
