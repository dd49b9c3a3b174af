/*
 * Describes the items players only find as loot. One method builds the fixed Ancient Mix tobacco
 * stack. Another pairs each loot-only item id with the stacks it covers and a translatable info
 * line, whose arguments come from config formatting. Every call builds new stacks and a new list.
 * The loot provider reads the Ancient Mix stack's components to build its chest entry.
 */
package net.norralix.quasium.selection.world;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.trade.TobaccoShelf;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/**
 * Items found in the world as loot, each with a translated info line.
 *
 * <p>{@link WorldLootProvider} builds its Ancient Mix entry from {@link #ancientMix()}.
 */
public final class LootOnlyItems {

    private LootOnlyItems() {
    }

    /** The Ancient Mix tobacco stack. */
    public static ItemStack ancientMix() {
        ItemStack mix = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
        // Each component set here becomes a set-component function on the chest loot entry, so
        // changing these values also changes what chests hold.
        mix.set(ModDataComponents.TOBACCO_BASE.get(), "ancient");
        mix.set(ModDataComponents.TOBACCO_DAMAGE.get(), 1f);
        mix.set(ModDataComponents.TOBACCO_WEIGHT.get(), 30);
        mix.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 5);
        mix.set(ModDataComponents.TOBACCO_YIELD_STARS.get(), 5);
        mix.set(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 4);
        mix.set(SelectionRegistry.LEAF_QUALITY.get(), 5);
        mix.set(SelectionRegistry.KAIF_PCT.get(), 200);
        /* The loot entry copies every component of this stack, the name included. */
        mix.set(DataComponents.ITEM_NAME, Component.translatable("item.quasium.ancient_mix"));
        return mix;
    }

    /** Each loot-only item with its info line. */
    public static List<Entry> entries() {
        // Callers get the entries in this order. The Ancient Mix entry calls ancientMix() again,
        // so its stack is a new one each time.
        return List.of(
                entry("rare_bulbs", stacks(ModBlocks.MODULAR_HOOKAH_JADE_ITEM.get(),
                        ModBlocks.MODULAR_HOOKAH_VIOLET_ITEM.get(), ModBlocks.MODULAR_HOOKAH_GOLD_ITEM.get())),
                entry("secret_recipe", stacks(SelectionRegistry.SECRET_RECIPE.get())),
                entry("lore_page", stacks(SmokelandsItems.LORE_PAGE.get()), 6),
                entry("ancient_mix", List.of(ancientMix())),
                entry("quasium_crust", stacks(SelectionRegistry.QUASIUM_CRUST.get()),
                        ConfigArgs.format("GEODE_REVEAL_KAIF")),
                entry("budding_quasium", stacks(SelectionRegistry.BUDDING_QUASIUM.get())),
                entry("quasium_buds", stacks(SelectionRegistry.SMALL_QUASIUM_BUD.get(),
                        SelectionRegistry.MEDIUM_QUASIUM_BUD.get(), SelectionRegistry.LARGE_QUASIUM_BUD.get())),
                entry("quasium_cluster", stacks(SelectionRegistry.QUASIUM_CLUSTER.get()),
                        ConfigArgs.format("CLUSTER_DROP_MIN_KAIF")),
                entry("flavored_tobacco", stacks(TobaccoShelf.all().toArray(ItemLike[]::new)),
                        ConfigArgs.format("TOBACCO_COMMON_PRICE"), ConfigArgs.format("TOBACCO_RARE_PRICE")));
    }

    private static Entry entry(String id, List<ItemStack> stacks, Object... args) {
        // The id is also the translation key suffix, so the lore_page entry reads
        // quasium.loot_info.lore_page with 6 as its one argument, and an entry without args gets a
        // key with no arguments.
        return new Entry(id, stacks, Component.translatable("quasium.loot_info." + id, args));
    }

    private static List<ItemStack> stacks(ItemLike... items) {
        // Each item becomes a single stack of count one, in the order given.
        return Stream.of(items).map(ItemStack::new).toList();
    }

    /**
     * A loot-only item: its id, the stacks it covers and its info text.
     */
    public record Entry(String id, List<ItemStack> stacks, Component text) {
    }
}
