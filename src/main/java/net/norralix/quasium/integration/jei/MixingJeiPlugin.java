/*
 * Registers the mixing category with JEI, fills it with every recipe from MixingRecipes, and marks
 * the mixing table item as its catalyst. JEI calls these hooks during registration, so the recipes
 * are those present in MixingRecipes at that point.
 */
package net.norralix.quasium.integration.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.recipe.MixingRecipes;

@JeiPlugin
public class MixingJeiPlugin implements IModPlugin {

    /**
     * Distinct from the kiln plugin's uid in the same namespace, so JEI treats the two as separate
     * plugins.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("quasium", "mixing");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new MixingCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The map's values are copied into an unmodifiable list in the map's iteration order.
        // List.copyOf throws if any value is null.
        registration.addRecipes(MixingCategory.RECIPE_TYPE, List.copyOf(MixingRecipes.all().values()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The mixing table item is tied to this category, so looking up its uses in JEI shows the
        // mixing recipes.
        registration.addRecipeCatalyst(new ItemStack(MixingBlocks.MIXING_TABLE_ITEM.get()), MixingCategory.RECIPE_TYPE);
    }
}
