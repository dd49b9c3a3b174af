// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A kind of recipe, named by its id; the vanilla kinds are constants. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple(ResourceLocation.withDefaultNamespace("crafting"));
    RecipeType<SmeltingRecipe> SMELTING = simple(ResourceLocation.withDefaultNamespace("smelting"));
    RecipeType<BlastingRecipe> BLASTING = simple(ResourceLocation.withDefaultNamespace("blasting"));
    RecipeType<SmokingRecipe> SMOKING = simple(ResourceLocation.withDefaultNamespace("smoking"));
    RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = simple(ResourceLocation.withDefaultNamespace("campfire_cooking"));
    RecipeType<StonecutterRecipe> STONECUTTING = simple(ResourceLocation.withDefaultNamespace("stonecutting"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
