// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    /**
     * Every grid size passes here; in Minecraft this method is abstract.
     */
    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default String getGroup() {
        return "";
    }

    default boolean isSpecial() {
        return false;
    }

    RecipeType<?> getType();
}
