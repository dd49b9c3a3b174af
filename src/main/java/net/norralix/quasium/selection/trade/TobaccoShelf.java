/*
 * Groups the caravan's tobaccos into five rarity levels, numbered from 1, and derives a pack's
 * price from its level. all gives the full list in level order for the caravan to shuffle. level
 * finds an item's level by scanning the levels in turn, and price compares that level with
 * COMMON_LEVELS.
 */
package net.norralix.quasium.selection.trade;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * The caravan's tobaccos, by rarity level: the first levels sell at the
 * common price, the later levels at the rare price.
 */
public final class TobaccoShelf {

    /** Levels up to this one sell at the common price. */
    public static final int COMMON_LEVELS = 2;

    /**
     * Index 0 holds level 1. Items are held as suppliers and resolved only when a lookup runs.
     */
    private static final List<List<Supplier<Item>>> BY_LEVEL = List.of(
            List.of(ModItems.MINT_TOBACCO, ModItems.APPLE_TOBACCO,
                    ModItems.WATERMELON_TOBACCO, ModItems.VANILLA_TOBACCO),
            List.of(ModItems.BERRY_TOBACCO, ModItems.LEMON_TOBACCO, ModItems.LIME_TOBACCO,
                    ModItems.ORANGE_TOBACCO, ModItems.GRAPEFRUIT_TOBACCO),
            List.of(ModItems.COFFEE_TOBACCO, ModItems.ANISE_TOBACCO, ModItems.CHERRY_TOBACCO),
            List.of(ModItems.GRAPE_TOBACCO, ModItems.ROSE_TOBACCO),
            List.of(ModItems.COCONUT_TOBACCO, ModItems.CINNAMON_TOBACCO));

    private TobaccoShelf() {
    }

    public static List<Item> atLevel(int level) {
        // The level is 1-based, so a level of 0 or above the level count throws an index
        // exception.
        return BY_LEVEL.get(level - 1).stream().map(Supplier::get).toList();
    }

    public static List<Item> all() {
        return BY_LEVEL.stream().flatMap(Collection::stream).map(Supplier::get).toList();
    }

    /**
     * A linear scan that resolves each level's list in turn; an item not on the shelf throws,
     * which makes price throw too.
     */
    public static int level(Item tobacco) {
        for (int level = 1; level <= BY_LEVEL.size(); level++) {
            if (atLevel(level).contains(tobacco)) {
                return level;
            }
        }
        throw new IllegalArgumentException(tobacco + " is not on the tobacco shelf");
    }

    public static int price(Item tobacco) {
        // Levels 1 and 2 use the common price and levels 3 to 5 the rare price, so coffee tobacco
        // at level 3 is rare.
        return level(tobacco) <= COMMON_LEVELS
                ? SelectionConfig.TOBACCO_COMMON_PRICE.get()
                : SelectionConfig.TOBACCO_RARE_PRICE.get();
    }
}
