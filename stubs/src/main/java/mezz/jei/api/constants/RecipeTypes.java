// Stand-in for mezz.jei (not served by any registry): only what quasium calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/** JEI's vanilla categories; their recipes are the game's recipe holders. */
public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<?>> CRAFTING = vanilla("crafting");
    public static final RecipeType<RecipeHolder<?>> SMELTING = vanilla("smelting");
    public static final RecipeType<RecipeHolder<?>> BLASTING = vanilla("blasting");
    public static final RecipeType<RecipeHolder<?>> STONECUTTING = vanilla("stonecutting");

    private RecipeTypes() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeType<RecipeHolder<?>> vanilla(String path) {
        return new RecipeType<>(ResourceLocation.withDefaultNamespace(path), (Class) RecipeHolder.class);
    }
}
