// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.recipe;

import java.util.List;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.jetbrains.annotations.Nullable;

/** Implemented by the mod: one recipe page. */
public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    @Nullable
    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    default List<EmiIngredient> getCatalysts() {
        return List.of();
    }

    List<EmiStack> getOutputs();

    int getDisplayWidth();

    int getDisplayHeight();

    default boolean supportsRecipeTree() {
        return !getInputs().isEmpty() && !getOutputs().isEmpty();
    }

    default boolean hideCraftable() {
        return false;
    }

    @Nullable
    default RecipeHolder<?> getBackingRecipe() {
        return null;
    }

    void addWidgets(WidgetHolder widgets);
}
