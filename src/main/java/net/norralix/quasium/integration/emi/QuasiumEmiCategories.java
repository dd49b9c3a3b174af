/*
 * Holds the six EMI categories that the main plugin registers, each keyed under the quasium
 * namespace and shown with its station's item. The fields are static and are built when the class
 * first loads, calling get() on each item supplier at that point.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.ModItems;

public class QuasiumEmiCategories {

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    public static final EmiRecipeCategory DRYING = new EmiRecipeCategory(
            id("drying"), EmiStack.of(ModBlocks.DRYING_SHELF_ITEM.get()));

    public static final EmiRecipeCategory FERMENTATION = new EmiRecipeCategory(
            id("fermentation"), EmiStack.of(ModBlocks.FERMENTATION_BARREL_ITEM.get()));

    public static final EmiRecipeCategory SOAKING = new EmiRecipeCategory(
            id("soaking"), EmiStack.of(ModBlocks.SOAKING_BOWL_ITEM.get()));

    /**
     * The anvil category uses the hammer as its icon, while the plugin lists both the anvil block
     * and the hammer as its workstations.
     */
    public static final EmiRecipeCategory ANVIL = new EmiRecipeCategory(
            id("anvil"), EmiStack.of(ModItems.NETHERITE_HAMMER.get()));

    public static final EmiRecipeCategory ESSENCE = new EmiRecipeCategory(
            id("essence"), EmiStack.of(ModBlocks.ESSENCE_PRESS_ITEM.get()));

    public static final EmiRecipeCategory DISTILLATION = new EmiRecipeCategory(
            id("distillation"), EmiStack.of(ModBlocks.DISTILLATION_CUBE_ITEM.get()));

    private QuasiumEmiCategories() {
    }
}
