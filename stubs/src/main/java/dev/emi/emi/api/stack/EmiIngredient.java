// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** What a slot shows: one stack, or a list of alternatives cycled through. */
public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    default boolean isEmpty() {
        return getEmiStacks().stream().allMatch(EmiStack::isEmpty);
    }

    static EmiIngredient of(Ingredient ingredient) {
        ItemStack[] items = ingredient.getItems();
        return of(Arrays.stream(items).map(EmiStack::of).toList());
    }

    static EmiIngredient of(List<? extends EmiIngredient> list) {
        if (list.isEmpty()) {
            return EmiStack.EMPTY;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        return new ListEmiIngredient(list);
    }
}
