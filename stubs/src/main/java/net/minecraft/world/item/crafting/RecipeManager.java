// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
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

    /**
     * Reads one recipe file (data/&lt;ns&gt;/recipe/&lt;path&gt;.json) of a vanilla kind: shaped,
     * shapeless, the four cooking kinds and stonecutting.
     */
    public static RecipeHolder<?> fromJson(ResourceLocation id, JsonObject json, HolderLookup.Provider registries) {
        String type = json.get("type").getAsString();
        String group = json.has("group") ? json.get("group").getAsString() : "";
        ItemStack result = ItemStack.CODEC.parse(JsonOps.INSTANCE, json.get("result")).getOrThrow();
        Recipe<?> recipe = switch (type) {
            case "minecraft:crafting_shaped" -> {
                JsonArray pattern = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int height = pattern.size();
                int width = 0;
                for (JsonElement row : pattern) {
                    // Rows of unequal length are allowed and the short ones are padded with the
                    // empty ingredient; Minecraft rejects a pattern whose rows differ in width.
                    width = Math.max(width, row.getAsString().length());
                }
                NonNullList<Ingredient> cells = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int y = 0; y < height; y++) {
                    String row = pattern.get(y).getAsString();
                    for (int x = 0; x < row.length(); x++) {
                        char symbol = row.charAt(x);
                        if (symbol == ' ') {
                            continue;
                        }
                        // Key entries that the pattern never uses are ignored here; Minecraft
                        // reports them as an error.
                        JsonElement ingredient = key.get(String.valueOf(symbol));
                        if (ingredient == null) {
                            throw new IllegalArgumentException(id + ": pattern uses undefined symbol '" + symbol + "'");
                        }
                        cells.set(x + y * width, ingredient(ingredient));
                    }
                }
                yield new ShapedRecipe(group, craftingCategory(json), width, height, cells, result);
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (JsonElement ingredient : json.getAsJsonArray("ingredients")) {
                    ingredients.add(ingredient(ingredient));
                }
                yield new ShapelessRecipe(group, craftingCategory(json), result, ingredients);
            }
            case "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking" -> {
                Ingredient ingredient = ingredient(json.get("ingredient"));
                CookingBookCategory category = CookingBookCategory.valueOf(category(json));
                float experience = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
                int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : type.equals("minecraft:smelting") ? 200 : 100;
                yield switch (type) {
                    case "minecraft:smelting" -> new SmeltingRecipe(group, category, ingredient, result, experience, time);
                    case "minecraft:blasting" -> new BlastingRecipe(group, category, ingredient, result, experience, time);
                    case "minecraft:smoking" -> new SmokingRecipe(group, category, ingredient, result, experience, time);
                    default -> new CampfireCookingRecipe(group, category, ingredient, result, experience, time);
                };
            }
            case "minecraft:stonecutting" -> new StonecutterRecipe(group, ingredient(json.get("ingredient")), result);
            // Any other type fails here; Minecraft instead decodes through its registered recipe
            // serializers, so it also loads its other kinds, such as smithing and the special
            // recipes, and types added by mods.
            default -> throw new IllegalArgumentException(id + ": unknown recipe type " + type);
        };
        return new RecipeHolder<>(id, recipe);
    }

    private static Ingredient ingredient(JsonElement json) {
        return Ingredient.CODEC_NONEMPTY.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    private static CraftingBookCategory craftingCategory(JsonObject json) {
        return CraftingBookCategory.valueOf(category(json));
    }

    private static String category(JsonObject json) {
        return (json.has("category") ? json.get("category").getAsString() : "misc").toUpperCase(java.util.Locale.ROOT);
    }
}
