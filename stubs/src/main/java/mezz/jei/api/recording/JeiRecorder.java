// Stand-in for mezz.jei (not served by any registry): the recording side the host runs the plugins against.
package mezz.jei.api.recording;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Plays JEI for the host: every registration interface and the runtime, recording what plugins
 * register (categories, recipes, catalysts, subtypes, info pages) and what they hide at runtime.
 */
public class JeiRecorder implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        ISubtypeRegistration, IJeiHelpers, IJeiRuntime, IRecipeManager {

    /** One info page: the stacks it is shown on and its lines. */
    public record Info(List<?> ingredients, List<Component> lines) {
    }

    private final IGuiHelper guiHelper = new PlainGuiHelper();
    private final List<ResourceLocation> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    private final List<Info> infos = new ArrayList<>();
    private final Set<RecipeType<?>> hiddenCategories = new LinkedHashSet<>();
    private final Map<RecipeType<?>, List<Object>> hiddenRecipes = new LinkedHashMap<>();

    /** Runs the registration phases of one plugin, in JEI's order. */
    public void register(IModPlugin plugin) {
        // Each plugin runs all four phases before the next plugin starts, unlike JEI, which runs
        // one phase for every plugin before it moves to the next phase and also has more phases
        // than these.
        plugins.add(plugin.getPluginUid());
        plugin.registerItemSubtypes(this);
        plugin.registerCategories(this);
        plugin.registerRecipes(this);
        plugin.registerRecipeCatalysts(this);
    }

    /** Lays out one recipe with its category, as JEI does when it shows the page. */
    @SuppressWarnings("unchecked")
    public <T> RecordedLayout layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        if (category == null) {
            throw new IllegalArgumentException("No category " + type.getUid());
        }
        RecordedLayout layout = new RecordedLayout();
        // The layout always gets the empty focus group, unlike JEI, which passes the focus the
        // player looked up.
        category.setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalStateException("Duplicate category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        // Info pages go to their own list, unlike JEI, which adds them as recipes of its
        // information category, so recipes() never holds them here.
        infos.add(new Info(List.of(ingredient), List.of(descriptionComponents)));
    }

    @Override
    public void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents) {
        infos.add(new Info(List.copyOf(stacks), List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(catalyst);
        }
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        subtypes.put(item, interpreter);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public void hideRecipeCategory(RecipeType<?> recipeType) {
        hiddenCategories.add(recipeType);
    }

    @Override
    public void unhideRecipeCategory(RecipeType<?> recipeType) {
        hiddenCategories.remove(recipeType);
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> list) {
        // Hiding only records the recipes; unlike JEI, nothing is taken out of recipes(), so
        // callers must check hiddenRecipes themselves.
        List<Object> hidden = hiddenRecipes.computeIfAbsent(recipeType, k -> new ArrayList<>());
        for (T recipe : list) {
            if (!hidden.contains(recipe)) {
                hidden.add(recipe);
            }
        }
    }

    @Override
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> list) {
        List<Object> hidden = hiddenRecipes.get(recipeType);
        if (hidden != null) {
            hidden.removeAll(list);
        }
    }

    public List<ResourceLocation> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> categories() {
        return Collections.unmodifiableMap(categories);
    }

    public Map<RecipeType<?>, List<Object>> recipes() {
        return Collections.unmodifiableMap(recipes);
    }

    public List<Object> recipes(RecipeType<?> type) {
        return Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public Map<RecipeType<?>, List<ItemStack>> catalysts() {
        return Collections.unmodifiableMap(catalysts);
    }

    public Map<Item, ISubtypeInterpreter<ItemStack>> subtypes() {
        return Collections.unmodifiableMap(subtypes);
    }

    public List<Info> infos() {
        return Collections.unmodifiableList(infos);
    }

    public Set<RecipeType<?>> hiddenCategories() {
        return Collections.unmodifiableSet(hiddenCategories);
    }

    public List<Object> hiddenRecipes(RecipeType<?> type) {
        return Collections.unmodifiableList(hiddenRecipes.getOrDefault(type, List.of()));
    }
}
