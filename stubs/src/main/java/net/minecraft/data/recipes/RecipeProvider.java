// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.neoforged.neoforge.common.conditions.ICondition;

/** Runs buildRecipes and writes each recipe and its unlock advancement as JSON. */
public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider recipePathProvider;
    protected final PackOutput.PathProvider advancementPathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.advancementPathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> run(output, lookup));
    }

    protected CompletableFuture<?> run(CachedOutput output, HolderLookup.Provider lookup) {
        Set<ResourceLocation> seen = new HashSet<>();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        buildRecipes(new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder advancement, ICondition... conditions) {
                if (!seen.add(id)) {
                    throw new IllegalStateException("Duplicate recipe " + id);
                }
                writes.add(DataProvider.saveStable(output, recipeJson(recipe, lookup), recipePathProvider.json(id)));
                if (advancement != null) {
                    writes.add(DataProvider.saveStable(output, AdvancementProvider.toJson(advancement.value()),
                            advancementPathProvider.json(advancement.id())));
                }
            }

            @Override
            public Advancement.Builder advancement() {
                return Advancement.Builder.recipeAdvancement().parent(RecipeBuilder.ROOT_RECIPE_ADVANCEMENT);
            }
        }, lookup);
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    protected void buildRecipes(RecipeOutput output, HolderLookup.Provider registries) {
        buildRecipes(output);
    }

    protected void buildRecipes(RecipeOutput output) {
    }

    @Override
    public String getName() {
        return "Recipes";
    }

    /** The recipe kinds the builders make, as recipe JSON. */
    private static JsonObject recipeJson(Recipe<?> recipe, HolderLookup.Provider lookup) {
        // The stub builds this JSON by hand for shaped, shapeless, cooking and stonecutting
        // recipes and writes the class name as the type for any other kind. The game encodes every
        // recipe through its recipe codec.
        JsonObject json = new JsonObject();
        if (recipe instanceof ShapedRecipe shaped) {
            json.addProperty("type", "minecraft:crafting_shaped");
            json.addProperty("category", shaped.category().name().toLowerCase(java.util.Locale.ROOT));
            Map<Ingredient, Character> symbols = new LinkedHashMap<>();
            JsonArray pattern = new JsonArray();
            for (int y = 0; y < shaped.getHeight(); y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < shaped.getWidth(); x++) {
                    Ingredient ingredient = shaped.getIngredients().get(y * shaped.getWidth() + x);
                    if (ingredient.isEmpty()) {
                        row.append(' ');
                    } else {
                        // Symbols are assigned afresh as A, B, C and so on, in the order
                        // ingredients first appear. For example, the rows "XX" and "#X" come out
                        // as "AA" and "BA". The game keeps the builder's own symbols.
                        row.append(symbols.computeIfAbsent(ingredient, i -> (char) ('A' + symbols.size())));
                    }
                }
                pattern.add(row.toString());
            }
            JsonObject key = new JsonObject();
            symbols.forEach((ingredient, symbol) -> key.add(String.valueOf(symbol), ingredientJson(ingredient)));
            json.add("key", key);
            json.add("pattern", pattern);
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            json.addProperty("type", "minecraft:crafting_shapeless");
            json.addProperty("category", shapeless.category().name().toLowerCase(java.util.Locale.ROOT));
            JsonArray ingredients = new JsonArray();
            shapeless.getIngredients().forEach(ingredient -> ingredients.add(ingredientJson(ingredient)));
            json.add("ingredients", ingredients);
        } else if (recipe instanceof AbstractCookingRecipe cooking) {
            json.addProperty("type", cooking.getType() == RecipeType.BLASTING ? "minecraft:blasting" : "minecraft:smelting");
            json.addProperty("category", cooking.category().name().toLowerCase(java.util.Locale.ROOT));
            json.add("ingredient", ingredientJson(cooking.getIngredients().get(0)));
            json.addProperty("experience", cooking.getExperience());
            json.addProperty("cookingtime", cooking.getCookingTime());
        } else if (recipe instanceof SingleItemRecipe single) {
            json.addProperty("type", "minecraft:stonecutting");
            json.add("ingredient", ingredientJson(single.getIngredients().get(0)));
        } else {
            json.addProperty("type", recipe.getClass().getName());
        }
        if (!recipe.getGroup().isEmpty()) json.addProperty("group", recipe.getGroup());
        json.add("result", stackJson(recipe.getResultItem(lookup)));
        return json;
    }

    private static JsonElement ingredientJson(Ingredient ingredient) {
        return Ingredient.CODEC.encodeStart(JsonOps.INSTANCE, ingredient).result().orElse(new JsonPrimitive(String.valueOf(ingredient)));
    }

    private static JsonElement stackJson(ItemStack stack) {
        return ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).result().orElse(new JsonPrimitive(String.valueOf(stack)));
    }
}
