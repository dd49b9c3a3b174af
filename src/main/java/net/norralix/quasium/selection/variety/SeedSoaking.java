package net.norralix.quasium.selection.variety;

import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.page.spirit.SpiritMix;
import net.norralix.quasium.mind.research.Research;

import org.jetbrains.annotations.Nullable;

/**
 * What a catalyst soaked together with a leaf turns into.
 */
public final class SeedSoaking {

    /**
     * The table is walked in order; the first recipe that takes the catalyst wins.
     */
    public static final List<Recipe> RECIPES = List.of(
            seeds(Items.ECHO_SHARD, null, ModItems.ECHO_SEEDS),
            seeds(Items.BLAZE_POWDER, "peschanik", ModItems.ASHEN_SEEDS),
            seeds(Items.CHORUS_FRUIT, "dikar", ModItems.CHORUS_SEEDS),
            new Recipe(Items.PHANTOM_MEMBRANE, "ashen", SpiritMix::pack, SpiritMix.RESEARCH));

    private SeedSoaking() {
    }

    /**
     * @param variety  the leaf variety the recipe needs, or null for any variety
     * @param result   the result for a given leaf quality
     * @param research what must be studied before the recipe is known, or null
     */
    public record Recipe(Item catalyst, @Nullable String variety,
                         IntFunction<ItemStack> result, @Nullable ResourceLocation research) {
        /**
         * A null variety matches any leaf, even a null leafVariety; a set variety needs an exact
         * match.
         */
        public boolean takes(ItemStack stack, String leafVariety) {
            return stack.is(catalyst) && (variety == null || variety.equals(leafVariety));
        }

        /** The result shown in previews, at quality 1. */
        public ItemStack shown() {
            // Previews always use quality 1, whatever leaf is present.
            return result.apply(1);
        }

        public boolean knownBy(Player player) {
            return research == null || Research.studied(player, research);
        }
    }

    /** A recipe giving plain seeds, whatever the leaf quality. */
    private static Recipe seeds(Item catalyst, @Nullable String variety, Supplier<Item> seeds) {
        // Quality is ignored, and the supplier is called only when a result is made, not when the
        // table is built.
        return new Recipe(catalyst, variety, quality -> new ItemStack(seeds.get()), null);
    }

    public static boolean isCatalyst(ItemStack stack) {
        // Checks the item alone, without variety or research, so a catalyst can pass here yet
        // sprout nothing for a given leaf.
        return RECIPES.stream().anyMatch(recipe -> stack.is(recipe.catalyst()));
    }

    /**
     * True when every recipe using this catalyst is known by the player.
     */
    public static boolean knows(Player player, ItemStack catalyst) {
        // With no recipe for the item, allMatch is true, so a non-catalyst counts as known.
        return RECIPES.stream()
                .filter(recipe -> catalyst.is(recipe.catalyst()))
                .allMatch(recipe -> recipe.knownBy(player));
    }

    /** The result for this catalyst and leaf, or empty when no recipe takes them. */
    public static ItemStack sprout(ItemStack catalyst, String leafVariety, int leafQuality) {
        // The first recipe that takes the catalyst wins. leafQuality is passed through unchanged,
        // and seed recipes ignore it.
        return RECIPES.stream()
                .filter(recipe -> recipe.takes(catalyst, leafVariety))
                .findFirst()
                .map(recipe -> recipe.result().apply(leafQuality))
                .orElse(ItemStack.EMPTY);
    }
}
