/*
 * Runs two game tests on the mod's recipes. The first walks the level's crafting recipes, each
 * cooking station's recipes and the anvil list. Every crafting or cooking recipe in the "quasium"
 * namespace is compared against every recipe of the same type, and every anvil recipe against
 * every other. Conflicts go into a sorted set of ordered id pairs, so each clash is named once in
 * the failure message. Crafting comparison goes through sameInput, which picks a cell check, a
 * one-to-one ingredient pairing or a trial grid depending on the kinds of recipe, and overlap of
 * accepted items is the basis throughout. The second test checks that flavored tobacco comes only
 * from the shelf as a 30 g pack.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.selection.trade.TobaccoShelf;

/**
 * No recipe of the mod may take the same input as another recipe at the crafting table,
 * the cooking stations or the quasium anvil, and flavored tobacco is only bought.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RecipeConflictGameTests {

    /**
     * Structure template shared by both tests, used unprefixed.
     */
    private static final String TEMPLATE = "empty";

    private RecipeConflictGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void noTwoRecipesTakeTheSameInput(GameTestHelper helper) {
        RecipeManager manager = helper.getLevel().getRecipeManager();
        // A TreeSet sorts the report and drops duplicates; since pair orders the ids, finding A
        // against B and B against A adds one entry.
        Set<String> conflicts = new TreeSet<>();

        List<RecipeHolder<CraftingRecipe>> crafting = manager.getAllRecipesFor(RecipeType.CRAFTING);
        for (RecipeHolder<CraftingRecipe> mine : crafting) {
            // Only shaped or shapeless mod recipes are checked as the first side, but the other
            // side may be any crafting recipe, vanilla included.
            if (!isMod(mine) || !isPlain(mine.value())) {
                continue;
            }
            // A recipe that does not match itself means the check is blind, not that all is well.
            helper.assertTrue(sameInput(mine.value(), mine.value(), helper.getLevel()),
                    mine.id() + " does not even match itself, the check is blind");
            for (RecipeHolder<CraftingRecipe> other : crafting) {
                // Identity comparison skips the recipe itself, which was already shown to match
                // itself above.
                if (other != mine && sameInput(mine.value(), other.value(), helper.getLevel())) {
                    conflicts.add(pair(mine, other));
                }
            }
        }

        // Cooking recipes are compared by their single ingredient, each station on its own.
        cooking(manager, RecipeType.SMELTING, conflicts);
        cooking(manager, RecipeType.BLASTING, conflicts);
        cooking(manager, RecipeType.SMOKING, conflicts);
        cooking(manager, RecipeType.CAMPFIRE_COOKING, conflicts);

        // No two anvil recipes may take the same items in the same counts.
        List<AnvilRecipes.AnvilRecipe> anvil = AnvilRecipes.getRecipes();
        // Starting j after i compares each unordered pair once and never a recipe with itself; all
        // anvil recipes are included, not only the mod's.
        for (int i = 0; i < anvil.size(); i++) {
            for (int j = i + 1; j < anvil.size(); j++) {
                // Sorted input strings make slot order irrelevant while counts still matter, so 4
                // ingots and 5 ingots are different inputs.
                if (anvilInputs(anvil.get(i)).equals(anvilInputs(anvil.get(j)))) {
                    conflicts.add("anvil " + anvil.get(i).output().getId()
                            + " = " + anvil.get(j).output().getId());
                }
            }
        }

        helper.assertTrue(conflicts.isEmpty(),
                conflicts.size() + " recipe conflicts: " + String.join("; ", conflicts));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void flavoredTobaccoIsBoughtAsAFullPackNotCrafted(GameTestHelper helper) {
        // The leaf is marked fermented through the data component, the state the old mint pack
        // recipe would have used.
        ItemStack leaf = new ItemStack(ModItems.BOLOTNIK_LEAVES.get());
        leaf.set(ModDataComponents.FERMENTED.get(), true);
        // Fern, the fermented leaf and mint laid out in one row three cells wide.
        CraftingInput grid = CraftingInput.of(3, 1,
                List.of(new ItemStack(Items.FERN), leaf, new ItemStack(ModItems.MINT_LEAVES.get())));
        helper.assertTrue(helper.getLevel().getRecipeManager()
                        .getRecipeFor(RecipeType.CRAFTING, grid, helper.getLevel()).isEmpty(),
                "a fermented leaf with fern and mint should no longer craft a mint pack");

        // No crafting recipe may make a flavored tobacco.
        List<String> crafted = helper.getLevel().getRecipeManager()
                .getAllRecipesFor(RecipeType.CRAFTING).stream()
                .filter(r -> r.value().getResultItem(helper.getLevel().registryAccess())
                        .is(ModItemTags.FLAVORED_TOBACCOS))
                .map(r -> r.id().toString())
                .toList();
        helper.assertTrue(crafted.isEmpty(),
                "flavored tobacco is only bought, yet these recipes make it: " + crafted);

        // Every tobacco on the shelf sells as a 30 g pack.
        for (Item tobacco : TobaccoShelf.all()) {
            // A stack without a weight component reads as 0, so a missing weight fails just like a
            // wrong one.
            helper.assertTrue(new ItemStack(tobacco)
                            .getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0) == 30,
                    tobacco + " should sell as a 30 g pack");
        }
        helper.succeed();
    }

    private static boolean isMod(RecipeHolder<?> recipe) {
        return recipe.id().getNamespace().equals("quasium");
    }

    /** Shaped and shapeless recipes are compared by ingredients; other kinds are asked with a filled grid. */
    private static boolean isPlain(CraftingRecipe recipe) {
        return recipe instanceof ShapedRecipe || recipe instanceof ShapelessRecipe;
    }

    private static String pair(RecipeHolder<?> a, RecipeHolder<?> b) {
        String first = a.id().toString();
        String second = b.id().toString();
        // Ids are ordered lexicographically, so pair(b, a) with ids "quasium:b" and "quasium:a"
        // still yields "quasium:a = quasium:b".
        return first.compareTo(second) < 0 ? first + " = " + second : second + " = " + first;
    }

    /**
     * Whether one grid of items could match both recipes. Two shaped recipes are compared
     * cell by cell, mirroring allowed; otherwise the filled ingredients must pair up one to one.
     */
    private static boolean sameInput(CraftingRecipe mine, CraftingRecipe other, Level level) {
        // A recipe of another kind has no comparable ingredient layout, so it is asked directly
        // against a grid built from the first recipe's first items.
        if (!isPlain(other)) {
            return other.matches(gridOf(mine), level);
        }
        // A shaped recipe against a shapeless one falls through to the pairing below, which
        // ignores positions.
        if (mine instanceof ShapedRecipe shapedMine
                && other instanceof ShapedRecipe shapedOther) {
            return sameShape(shapedMine, shapedOther);
        }
        return perfectMatch(filled(mine.getIngredients()), filled(other.getIngredients()));
    }

    private static boolean sameShape(ShapedRecipe mine, ShapedRecipe other) {
        if (mine.getWidth() != other.getWidth() || mine.getHeight() != other.getHeight()) {
            return false;
        }
        // Shaped recipes also match when flipped left to right, so the mirrored layout is tried
        // too.
        return cellsOverlap(mine, other, false) || cellsOverlap(mine, other, true);
    }

    /**
     * Overlap, not equality: two cells clash when their ingredients can accept the same item.
     */
    private static boolean cellsOverlap(ShapedRecipe mine, ShapedRecipe other, boolean mirrored) {
        int width = mine.getWidth();
        for (int row = 0; row < mine.getHeight(); row++) {
            for (int column = 0; column < width; column++) {
                // Ingredients are stored row by row at column + row * width. When mirrored, column
                // c reads column width - 1 - c: in a width of 3, columns 0 and 2 swap and 1 stays
                // put.
                Ingredient first = mine.getIngredients().get(column + row * width);
                Ingredient second = other.getIngredients().get((mirrored ? width - 1 - column : column) + row * width);
                // A single cell that shares no item is enough to rule out the whole layout.
                if (!overlap(first, second)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<Ingredient> filled(List<Ingredient> ingredients) {
        // Empty ingredients are blank cells; dropping them leaves only what must be placed.
        return ingredients.stream().filter(i -> !i.isEmpty()).toList();
    }

    private static boolean perfectMatch(List<Ingredient> mine, List<Ingredient> other) {
        // Unequal counts can never pair up one to one; taken marks which entries of other are
        // already used.
        return mine.size() == other.size() && match(mine, other, new boolean[other.size()], 0);
    }

    /**
     * Backtracking: mine[index] takes each free overlapping entry of other in turn, recursing on
     * the rest and releasing the entry if that fails. For mine [A-or-B, A] and other [A, B], the
     * first try pairs A-or-B with A and strands the plain A. The retry pairs it with B, so A takes
     * A and the result is true.
     */
    private static boolean match(List<Ingredient> mine, List<Ingredient> other, boolean[] taken, int index) {
        // Every entry of mine is placed; two empty lists match trivially.
        if (index == mine.size()) {
            return true;
        }
        for (int j = 0; j < other.size(); j++) {
            if (!taken[j] && overlap(mine.get(index), other.get(j))) {
                taken[j] = true;
                if (match(mine, other, taken, index + 1)) {
                    return true;
                }
                taken[j] = false;
            }
        }
        return false;
    }

    private static boolean overlap(Ingredient a, Ingredient b) {
        // An empty ingredient overlaps only another empty one.
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        // Ingredient is a Predicate on ItemStack, so this tests each item of one against the
        // other. Checking both directions catches an overlap that shows up from only one side.
        return Arrays.stream(a.getItems()).anyMatch(b)
                || Arrays.stream(b.getItems()).anyMatch(a);
    }

    /**
     * A grid holding the first item of each ingredient: a shaped recipe keeps its size,
     * anything else is laid out three cells wide.
     */
    private static CraftingInput gridOf(CraftingRecipe recipe) {
        // Copied into an ArrayList so the padding below can add to it; empty ingredients become
        // empty stacks and keep their cells.
        List<ItemStack> items = new ArrayList<>(recipe.getIngredients().stream()
                .map(RecipeConflictGameTests::firstStack).toList());
        if (recipe instanceof ShapedRecipe shaped) {
            return CraftingInput.of(shaped.getWidth(), shaped.getHeight(), items);
        }
        // Shapeless ingredients are padded to a multiple of three: 4 ingredients become 6 items in
        // a 3 by 2 grid.
        while (items.size() % 3 != 0) {
            items.add(ItemStack.EMPTY);
        }
        return CraftingInput.of(3, items.size() / 3, items);
    }

    private static ItemStack firstStack(Ingredient ingredient) {
        ItemStack[] stacks = ingredient.getItems();
        // A copy is returned so the grid never holds the ingredient's own stack.
        return stacks.length == 0 ? ItemStack.EMPTY : stacks[0].copy();
    }

    private static <T extends AbstractCookingRecipe> void cooking(
            RecipeManager manager, RecipeType<T> type, Set<String> conflicts) {
        // Each station is compared only with itself, so a smelting and a blasting recipe on the
        // same item are not a conflict.
        List<RecipeHolder<T>> recipes = manager.getAllRecipesFor(type);
        for (RecipeHolder<T> mine : recipes) {
            if (!isMod(mine)) {
                continue;
            }
            for (RecipeHolder<T> other : recipes) {
                // Only the first ingredient is compared, the one a cooking recipe holds.
                if (other != mine
                        && overlap(mine.value().getIngredients().get(0), other.value().getIngredients().get(0))) {
                    conflicts.add(pair(mine, other));
                }
            }
        }
    }

    private static List<String> anvilInputs(AnvilRecipes.AnvilRecipe recipe) {
        List<String> inputs = new ArrayList<>();
        for (int slot = 0; slot < recipe.inputs().size(); slot++) {
            // Each slot becomes its item's registry id followed by " x" and that slot's count.
            inputs.add(BuiltInRegistries.ITEM.getKey(recipe.inputs().get(slot).get()) + " x" + recipe.counts().get(slot));
        }
        return inputs.stream().sorted().toList();
    }
}
