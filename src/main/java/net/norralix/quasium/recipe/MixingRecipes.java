package net.norralix.quasium.recipe;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The live mixing recipe register, fed by datapacks, plus a map codec for the whole register.
 */
public final class MixingRecipes {
    /**
     * The register as a map keyed by recipe id.
     */
    public static final Codec<Map<ResourceLocation, MixingRecipe>> MAP_CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, MixingRecipe.CODEC);

    /**
     * volatile, and always swapped for a whole new map, so a reader sees either the old register
     * or the new one, never a mix.
     */
    private static volatile Map<ResourceLocation, MixingRecipe> recipes = Map.of();

    private MixingRecipes() {}

    public static void set(Map<ResourceLocation, MixingRecipe> loaded) {
        // The TreeMap copy sorts by id for a fixed find() order. Changes made to loaded afterwards
        // do not reach the register.
        recipes = Collections.unmodifiableMap(new TreeMap<>(loaded));
    }

    public static Map<ResourceLocation, MixingRecipe> all() {
        return recipes;
    }

    /**
     * The first matching recipe, in recipe id order, or null if none matches.
     */
    @Nullable
    public static MixingRecipe find(ItemStack bottle, ItemStack catalyst) {
        // When several recipes match, the one with the smallest id wins.
        for (MixingRecipe recipe : recipes.values()) {
            if (recipe.matches(bottle, catalyst)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * True if the stack is the catalyst of any recipe.
     */
    public static boolean isCatalyst(ItemStack stack) {
        // Scans every recipe. An empty register gives false.
        return recipes.values().stream().anyMatch(recipe -> stack.is(recipe.catalyst()));
    }
}
