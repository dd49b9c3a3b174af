// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.resources.ResourceLocation;

/** EMI's own categories; the stand-in gives them no icon. */
public final class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory CRAFTING = category("crafting");
    public static final EmiRecipeCategory SMELTING = category("smelting");
    public static final EmiRecipeCategory BLASTING = category("blasting");
    public static final EmiRecipeCategory STONECUTTING = category("stonecutting");
    public static final EmiRecipeCategory INFO = category("info");

    private VanillaEmiRecipeCategories() {
    }

    private static EmiRecipeCategory category(String path) {
        return new EmiRecipeCategory(ResourceLocation.withDefaultNamespace(path), EmiStack.EMPTY);
    }
}
