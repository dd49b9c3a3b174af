package net.norralix.quasium.ritual;

import com.mojang.serialization.Codec;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The loaded ritual recipes by id, replaced wholesale on each set. */
public final class RitualRecipes {
    public static final Codec<Map<ResourceLocation, RitualRecipe>> MAP_CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, RitualRecipe.CODEC);

    /** A recipe whose whole arrangement is offered, with the offered item index for each pedestal. */
    public record Match(ResourceLocation id, RitualRecipe recipe, int[] pedestals) {
    }

    /**
     * Always an immutable map swapped in whole, so readers on other threads never see a half-built
     * set.
     */
    private static volatile Map<ResourceLocation, RitualRecipe> all = Map.of();

    private RitualRecipes() {}

    public static void set(Map<ResourceLocation, RitualRecipe> loaded) {
        // Copied, so later changes to loaded do not show. Map.copyOf rejects null keys and values.
        all = Map.copyOf(loaded);
    }

    public static Map<ResourceLocation, RitualRecipe> all() {
        return all;
    }

    @Nullable
    public static RitualRecipe get(@Nullable ResourceLocation id) {
        return id == null ? null : all.get(id);
    }

    /** Whether any recipe takes the item as its catalyst. */
    public static boolean anyTakes(ItemStack catalyst) {
        return all.values().stream().anyMatch(recipe -> recipe.takesCatalyst(catalyst));
    }

    /**
     * The recipe with the most pedestals whose whole arrangement is offered; the id breaks ties
     * deterministically.
     */
    public static Optional<Match> find(ItemStack catalyst, List<ItemStack> pedestalItems) {
        // The negated size puts the recipes with the most pedestals first. findFirst stops at the
        // first full match after sorting.
        return all.entrySet().stream()
                .filter(entry -> entry.getValue().takesCatalyst(catalyst))
                .sorted(Comparator
                        .<Map.Entry<ResourceLocation, RitualRecipe>>comparingInt(e -> -e.getValue().pedestals().size())
                        .thenComparing(Map.Entry::getKey))
                .flatMap(entry -> {
                    int[] placed = entry.getValue().matchPedestals(pedestalItems);
                    return placed == null
                            ? Stream.<Match>empty()
                            : Stream.of(new Match(entry.getKey(), entry.getValue(), placed));
                })
                .findFirst();
    }

    /**
     * A full match when one exists, otherwise the recipe taking the catalyst with the fewest missing
     * pedestals, then the fewest pedestals, then the lowest id.
     */
    public static Optional<Map.Entry<ResourceLocation, RitualRecipe>> target(ItemStack catalyst,
                                                                             List<ItemStack> pedestalItems) {
        Optional<Match> match = find(catalyst, pedestalItems);
        if (match.isPresent()) return Optional.of(Map.entry(match.get().id(), match.get().recipe()));
        // Used only without a full match. Empty when no recipe takes the catalyst.
        return all.entrySet().stream()
                .filter(entry -> entry.getValue().takesCatalyst(catalyst))
                .min(Comparator
                        .<Map.Entry<ResourceLocation, RitualRecipe>>comparingInt(
                                e -> e.getValue().missingPedestals(pedestalItems).size())
                        .thenComparingInt(e -> e.getValue().pedestals().size())
                        .thenComparing(Map.Entry::getKey));
    }
}
