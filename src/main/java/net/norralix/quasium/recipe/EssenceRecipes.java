/*
 * Defines the fixed essence recipes and builds new stacks on every call to createRecipes. Each
 * recipe takes four of one ingredient plus a glass bottle and gives an essence bottle tagged with
 * a type string and an amount of 20. ingredientAlternatives reads that type back from the output
 * to list every ingredient stack that can make it.
 */
package net.norralix.quasium.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

public final class EssenceRecipes {
    private EssenceRecipes() {}
    /**
     * ingredients holds the stacks consumed, bottle is the empty container, and output is the
     * filled essence bottle.
     */
    public record EssenceRecipe(List<ItemStack> ingredients, ItemStack bottle, ItemStack output) {}

    public static List<EssenceRecipe> createRecipes() {
        // List.of makes the list immutable, but its ItemStacks are new on every call, so callers
        // may change them freely.
        return List.of(
                create("mint",       Items.FERN, ModItems.MINT_LEAVES.get()),
                create("berry",      Items.SWEET_BERRIES),
                create("lemon",      ModItems.LEMON.get()),
                create("lime",       ModItems.LIME.get()),
                create("orange",     ModItems.ORANGE.get()),
                create("grapefruit", ModItems.GRAPEFRUIT.get()),
                create("grape",      ModItems.GRAPE.get()),
                create("lavender",   ModItems.LAVENDER.get()),
                create("cocoa",      ModItems.COCOA_NIBS.get()),
                create("apple",      Items.APPLE),
                create("watermelon", Items.MELON_SLICE),
                create("cherry",     Items.GLOW_BERRIES),
                create("vanilla",    Items.SUGAR),
                create("coffee",     Items.COCOA_BEANS),
                create("cinnamon",   Items.BLAZE_POWDER),
                create("coconut",    ModItems.COCONUT.get()),
                create("rose",       Items.PINK_PETALS),
                create("anise",      ModItems.ANISE.get()),
                create("ice",        Items.ICE),
                create("honey",      Items.HONEYCOMB),
                create("nether",     Items.NETHER_WART)
        );
    }

    private static EssenceRecipe create(String type, ItemLike... ingredients) {
        // Only the first item passed goes into the recipe. For mint, that is four ferns; mint
        // leaves appear only through ingredientAlternatives.
        ItemStack ingredient = new ItemStack(ingredients[0], 4);
        ItemStack output = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
        output.set(ModDataComponents.ESSENCE_TYPE.get(), type);
        // Every essence bottle produced here holds the same fixed amount of 20.
        output.set(ModDataComponents.ESSENCE_AMOUNT.get(), 20);

        return new EssenceRecipe(List.of(ingredient), new ItemStack(Items.GLASS_BOTTLE), output);
    }

    /**
     * Every ingredient stack that can make the recipe's essence.
     */
    public static List<ItemStack> ingredientAlternatives(EssenceRecipe recipe) {
        // A stack with no essence type gets the default, so it falls through to the recipe's own
        // ingredients.
        String essence = recipe.output().getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
        return switch (essence) {
            // mint takes either fern or mint leaves
            case "mint"  -> List.of(new ItemStack(Items.FERN, 4), new ItemStack(ModItems.MINT_LEAVES.get(), 4));
            // For every essence except mint, the only alternative is the recipe's stored
            // ingredient, four of the first item.
            default      -> recipe.ingredients();
        };
    }
}
