// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The recipes the host adds, by id, in the order they came. */
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
    }

    /** Replaces every recipe with the given ones. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        this.byId.clear();
        for (RecipeHolder<?> recipe : recipes) {
            add(recipe);
        }
    }

    public void add(RecipeHolder<?> recipe) {
        if (this.byId.putIfAbsent(recipe.id(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe " + recipe.id());
        }
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(this.byId.values());
    }

    public java.util.stream.Stream<ResourceLocation> getRecipeIds() {
        return this.byId.keySet().stream();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> recipe : this.byId.values()) {
            if (recipe.value().getType() == type) {
                found.add((RecipeHolder<T>) recipe);
            }
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type,
            I input, Level level) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<T> recipe : getAllRecipesFor(type)) {
            if (recipe.value().matches(input, level)) {
                found.add(recipe);
            }
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<T> recipe : getAllRecipesFor(type)) {
            if (recipe.value().matches(input, level)) {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }
}
