// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.stack;

import java.util.List;

/** Alternatives shown in one slot. */
public class ListEmiIngredient implements EmiIngredient {
    private final List<EmiIngredient> ingredients;

    public ListEmiIngredient(List<? extends EmiIngredient> ingredients) {
        this.ingredients = List.copyOf(ingredients);
    }

    public List<EmiIngredient> getIngredients() {
        return ingredients;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return ingredients.stream().flatMap(ingredient -> ingredient.getEmiStacks().stream()).toList();
    }

    @Override
    public String toString() {
        return "ListEmiIngredient" + ingredients;
    }
}
