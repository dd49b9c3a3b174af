/*
 * Swaps the quasium recipes in EMI's crafting, smelting, blasting and stonecutting categories for
 * GatedEmiRecipe wrappers. gate first strips the plain quasium entries from those categories. It
 * then walks the game's recipe manager and turns each supported quasium recipe into an EMI recipe
 * with wrap. Each result is registered inside a gate carrying the recipe's id. This needs a loaded
 * client level, because result items are resolved through its registry access.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

/**
 * Replaces Quasium's ordinary crafting, furnace, blasting, and stonecutter
 * recipes in their normal EMI categories with gated copies.
 */
final class EmiVanillaRecipes {
    private EmiVanillaRecipes() {}

    static void gate(EmiRegistry registry) {
        Set<EmiRecipeCategory> vanilla = Set.of(
            VanillaEmiRecipeCategories.CRAFTING,
            VanillaEmiRecipeCategories.SMELTING,
            VanillaEmiRecipeCategories.BLASTING,
            VanillaEmiRecipeCategories.STONECUTTING);
        // The instanceof check keeps gated recipes from being removed, and the null-id check
        // guards getNamespace for recipes without an id.
        registry.removeRecipes(recipe -> !(recipe instanceof GatedEmiRecipe) &&
            recipe.getId() != null && "quasium".equals(recipe.getId().getNamespace()) &&
            vanilla.contains(recipe.getCategory()));

        // Throws if no client level is loaded, since getResultItem needs these registries.
        HolderLookup.Provider registries = Minecraft.getInstance().level.registryAccess();
        for (RecipeHolder<?> holder : registry.getRecipeManager().getRecipes()) {
            if (!"quasium".equals(holder.id().getNamespace())) continue;
            EmiRecipe recipe = wrap(holder, registries);
            // Recipe types that wrap does not handle come back null and are not re-added.
            if (recipe != null) registry.addRecipe(new GatedEmiRecipe(recipe, holder.id()));
        }
    }

    private static EmiRecipe wrap(RecipeHolder<?> holder, HolderLookup.Provider registries) {
        // The output is resolved once before the type switch and shared by every branch.
        EmiStack output = EmiStack.of(holder.value().getResultItem(registries));
        return switch (holder.value()) {
            case ShapedRecipe shaped ->
                new EmiCraftingRecipe(grid(shaped), output, holder.id(), false);
            case ShapelessRecipe shapeless ->
                new EmiCraftingRecipe(shapeless.getIngredients().stream().map(EmiIngredient::of).toList(),
                    output, holder.id(), true);
            case SmeltingRecipe smelting ->
                new Single(VanillaEmiRecipeCategories.SMELTING, holder.id(),
                    smelting.getIngredients().get(0), output);
            case BlastingRecipe blasting ->
                new Single(VanillaEmiRecipeCategories.BLASTING, holder.id(),
                    blasting.getIngredients().get(0), output);
            case StonecutterRecipe cutting ->
                new Single(VanillaEmiRecipeCategories.STONECUTTING, holder.id(),
                    cutting.getIngredients().get(0), output);
            default -> null;
        };
    }

    /**
     * Pads the pattern into a row-major 3×3 grid anchored top-left: a 2×2 recipe fills indices 0,1
     * in row 0 and 2,3 in row 1, and every other cell is EMPTY.
     */
    private static List<EmiIngredient> grid(ShapedRecipe recipe) {
        List<EmiIngredient> slots = new ArrayList<>();
        for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) {
            boolean inside = row < recipe.getHeight() && col < recipe.getWidth();
            slots.add(inside
                ? EmiIngredient.of(recipe.getIngredients().get(row * recipe.getWidth() + col))
                : EmiStack.EMPTY);
        }
        return slots;
    }

    /**
     * Shared layout for single-input recipes: input at x 0, an arrow, and a large output slot at x
     * 56 in an 82×26 panel.
     */
    private static final class Single extends BasicEmiRecipe {
        Single(EmiRecipeCategory category, ResourceLocation id, Ingredient input, EmiStack output) {
            super(category, id, 82, 26);
            this.inputs = List.of(EmiIngredient.of(input));
            this.outputs = List.of(output);
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            widgets.addSlot(inputs.get(0), 0, 4);
            widgets.addTexture(EmiTexture.EMPTY_ARROW, 24, 5);
            widgets.addSlot(outputs.get(0), 56, 0).large(true).recipeContext(this);
        }
    }
}
