package net.norralix.quasium.recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;

/**
 * A static registry of drying recipes. find() returns the first recipe that accepts a stack, so
 * registration order decides overlaps.
 */
public class DryingRecipes {
    /**
     * One drying recipe matches one input item and always gives one output item. The input is
     * matched by a Predicate so a recipe can accept any item carrying a given tag (a whole
     * family of raw meats at once) rather than just a single item.
     *
     * inputPredicate — what an input stack is checked against
     * displayInput    — a representative item displayed as the "from" side of the recipe
     * output          — what the item dries into
     * ticks           — how long drying takes
     * gate            — optional research ResourceLocation
     */
    public record DryingRecipe(Predicate<ItemStack> inputPredicate,
                               Supplier<Item> displayInput,
                               Supplier<Item> output,
                               IntSupplier ticks,
                               @Nullable ResourceLocation gate) {
        public boolean matches(ItemStack stack) {
            return inputPredicate.test(stack);
        }

        /** Drying time in ticks. */
        public int dryingTime() {
            return ticks.getAsInt();
        }

        @Nullable
        public ResourceLocation gate() {
            return gate;
        }
    }
    private static final List<DryingRecipe> recipes = new ArrayList<>();
    private static boolean initialized = false;

    public static void init() {
        if (initialized) {
            return;
        }
        // Repeated init() calls do nothing, which keeps recipes from being registered twice.
        initialized = true;
        // --- curing ---
        add(() -> Items.ROTTEN_FLESH, ModItems.TALLOW, 400);
        // Both suppliers must yield BlockItems, or the cast throws when they are resolved. 600
        // ticks is 30 seconds at 20 ticks per second.
        add(() -> ModBlocks.UNDRIED_QUASIUM_BLOCK_ITEM.get().asItem(),
                () -> ModBlocks.QUASIUM_BLOCK_ITEM.get().asItem(), 600);
        // --- meat → jerky, one recipe per raw-meat tag ---
        addTag(ModItemTags.RAW_BEEF,    () -> Items.BEEF,         ModItems.BEEF_JERKY,    2400);
        // Jerky times run from 1800 to 2400 ticks, which is 90 to 120 seconds.
        addTag(ModItemTags.RAW_PORK,    () -> Items.PORKCHOP,     ModItems.PORK_JERKY,    2400);
        addTag(ModItemTags.RAW_CHICKEN, () -> Items.CHICKEN,      ModItems.CHICKEN_JERKY, 2000);
        addTag(ModItemTags.RAW_MUTTON,  () -> Items.MUTTON,       ModItems.MUTTON_JERKY,  2200);
        addTag(ModItemTags.RAW_RABBIT,  () -> Items.RABBIT,       ModItems.RABBIT_JERKY,  2000);
        addTag(ModItemTags.RAW_COD,     () -> Items.COD,          ModItems.COD_JERKY,     1800);
        addTag(ModItemTags.RAW_SALMON,  () -> Items.SALMON,       ModItems.SALMON_JERKY,  2000);
    }

    /** Exact-item recipe with a fixed time and no gate. */
    public static void add(Supplier<Item> input, Supplier<Item> output, int dryingTime) {
        add(input, output, () -> dryingTime, null);
    }

    /** Exact-item recipe with a supplied time and an optional research gate. */
    public static void add(Supplier<Item> input, Supplier<Item> output, IntSupplier ticks,
                           @Nullable ResourceLocation gate) {
        // input.get() runs when a stack is tested, not at registration, so deferred items can be
        // passed in before they resolve.
        recipes.add(new DryingRecipe(stack -> stack.is(input.get()), input, output, ticks, gate));
    }

    /**
     * Tag-based recipe: accepts ANY item carrying inputTag, and displays displayInput as the
     * representative "from" item for that recipe.
     */
    public static void addTag(TagKey<Item> inputTag, Supplier<Item> displayInput, Supplier<Item> output, int dryingTime) {
        // Tag membership is checked at test time, so it follows tag data as it is on each reload.
        recipes.add(new DryingRecipe(stack -> stack.is(inputTag), displayInput, output, () -> dryingTime, null));
    }

    /**
     * Returns the recipe that applies to stack, or null if no recipe accepts it.
     */
    public static DryingRecipe find(ItemStack stack) {
        // An empty stack never matches any recipe.
        if (stack.isEmpty()) {
            return null;
        }
        // An item accepted by two recipes, such as one in two raw-meat tags, uses the one
        // registered first.
        for (DryingRecipe recipe : recipes) {
            if (recipe.matches(stack)) {
                return recipe;
            }
        }
        return null;
    }

    public static boolean isValidInput(ItemStack stack) {
        return find(stack) != null;
    }

    public static List<DryingRecipe> getRecipes() {
        // A read-only view. It reflects recipes added later.
        return Collections.unmodifiableList(recipes);
    }
}
