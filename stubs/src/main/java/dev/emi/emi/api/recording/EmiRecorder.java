// Stand-in for dev.emi (not served by any registry): the recording side the host runs the plugins against.
package dev.emi.emi.api.recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * Plays EMI's registry for the host, recording categories, workstations, recipes and default
 * comparisons. The host may add EMI's own recipes first, as EMI does before plugins run.
 */
public class EmiRecorder implements EmiRegistry {
    private final RecipeManager recipeManager;
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final Map<Object, Comparison> comparisons = new LinkedHashMap<>();

    public EmiRecorder(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public void register(EmiPlugin plugin) {
        plugin.register(this);
    }

    /** Adds the recipe's widgets to a page of its display size, as EMI does when it shows it. */
    public RecordedWidgets widgets(EmiRecipe recipe) {
        RecordedWidgets widgets = new RecordedWidgets(recipe.getDisplayWidth(), recipe.getDisplayHeight());
        recipe.addWidgets(widgets);
        return widgets;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public void addCategory(EmiRecipeCategory category) {
        if (!categories.contains(category)) {
            categories.add(category);
        }
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, k -> new ArrayList<>()).add(workstation);
    }

    @Override
    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    @Override
    public void removeRecipes(Predicate<EmiRecipe> predicate) {
        recipes.removeIf(predicate);
    }

    @Override
    public void setDefaultComparison(Object key, Comparison comparison) {
        comparisons.put(key, comparison);
    }

    public List<EmiRecipeCategory> categories() {
        return Collections.unmodifiableList(categories);
    }

    public Map<EmiRecipeCategory, List<EmiIngredient>> workstations() {
        return Collections.unmodifiableMap(workstations);
    }

    public List<EmiRecipe> recipes() {
        return Collections.unmodifiableList(recipes);
    }

    public List<EmiRecipe> recipes(EmiRecipeCategory category) {
        return recipes.stream().filter(recipe -> recipe.getCategory() == category).toList();
    }

    public Map<Object, Comparison> comparisons() {
        return Collections.unmodifiableMap(comparisons);
    }
}
