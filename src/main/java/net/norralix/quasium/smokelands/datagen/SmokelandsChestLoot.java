/*
 * Builds the loot table for Smokelands ruin chests. generate registers one table under
 * SmokelandsWorldgen.RUINS_CHEST. It stacks independent pools: most sit behind a percent chance,
 * while the dream quartz pool and the ash sand, bone and charcoal pool always roll. The chance and
 * firstPages helpers put the chance condition on the pool itself, so a failed check skips that
 * whole pool. sultanMap builds the one exploration-map entry used here.
 */
package net.norralix.quasium.smokelands.datagen;

import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.ExplorationMapFunction;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetNameFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.form.FirstPages;
import net.norralix.quasium.selection.world.WorldLootProvider;
import net.norralix.quasium.smokelands.block.PrimordialTobaccoBlock;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.item.UnreadPageFunction;
import net.norralix.quasium.smokelands.sultan.SultanRewards;
import net.norralix.quasium.smokelands.world.OptionalItemEntry;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

/**
 * Chest loot for the Smokelands ruins: unread lore pages, dream quartz, primordial seeds, the general
 * ancient mix, a sultan map and the first spell pages, plus some ash sand, bones and charcoal.
 */
public class SmokelandsChestLoot implements LootTableSubProvider {
    public static final String ANCIENT_BASE = "ancient";

    public SmokelandsChestLoot(HolderLookup.Provider registries) {
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        // Each withPool rolls on its own, so one chest can get any mix of these drops. Only the
        // dream quartz pool and the final filler pool have no chance condition, so every chest
        // gets 2 to 8 dream quartz and at least one filler stack. The chances do not add up: a
        // lore page (0.6) and a sultan map (0.25) come together in about 0.6 × 0.25 = 15% of
        // chests.
        output.accept(SmokelandsWorldgen.RUINS_CHEST, LootTable.lootTable()
                .withPool(chance(0.6f, LootItem.lootTableItem(SmokelandsItems.LORE_PAGE.get())
                        .apply(UnreadPageFunction.unread()))) // lore pages drop unread
                .withPool(LootPool.lootPool().add(OptionalItemEntry.of(SultanRewards.DREAM_QUARTZ)
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(2.0f, 8.0f)))))
                .withPool(chance(0.25f, OptionalItemEntry.of(PrimordialTobaccoBlock.SEEDS)
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 2.0f)))))
                .withPool(chance(0.15f, WorldLootProvider.ancientMix()))
                .withPool(chance(0.05f, LootItem.lootTableItem(SmokelandsItems.MUSIC_DISC_ASH_LOFI.get())))
                .withPool(chance(0.2f, LootItem.lootTableItem(SmokelandsBlocks.ANCIENT_FLASK.get())))
                .withPool(chance(0.25f, sultanMap()))
                .withPool(firstPages(0.2f)) // one of the first spell pages
                .withPool(LootPool.lootPool()
                        .setRolls(UniformGenerator.between(1.0f, 3.0f))
                        .add(LootItem.lootTableItem(SmokelandsBlocks.ASH_SAND.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(2.0f, 6.0f))))
                        .add(LootItem.lootTableItem(Items.BONE)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 3.0f))))
                        .add(LootItem.lootTableItem(Items.CHARCOAL)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 4.0f))))));
    }

    /**
     * The random-chance condition is on the pool, not the entry. At 0.25 the pool rolls in one
     * chest out of four and gives nothing in the others. The pool keeps the default single roll,
     * so it yields at most one entry.
     */
    private static LootPool.Builder chance(float probability, LootPoolEntryContainer.Builder<?> entry) {
        return LootPool.lootPool()
                .when(LootItemRandomChanceCondition.randomChance(probability))
                .add(entry);
    }

    // A single pool with one torn-page entry per first page; a roll picks one of them.
    private static LootPool.Builder firstPages(float probability) {
        // The chance gates the whole pool. If the check passes, the single default roll picks one
        // torn page uniformly from the entries added below. For example, with four first pages
        // each has a 0.2 / 4 = 5% chance per chest. If FirstPages.ALL is empty, the pool has no
        // entries and drops nothing.
        LootPool.Builder pool = LootPool.lootPool().when(LootItemRandomChanceCondition.randomChance(probability));
        for (SpellPage spell : FirstPages.ALL) {
            // Each entry is the same torn-page item with a different spell stored in the PAGE
            // component. The spell, not the item, tells these entries apart.
            pool.add(LootItem.lootTableItem(PageRegistry.TORN_PAGE.get())
                    .apply(SetComponentsFunction.setComponent(PageRegistry.PAGE.get(), spell)));
        }
        return pool;
    }

    // An exploration map marking a structure from the sultan-map destination tag with a red X.
    private static LootPoolEntryContainer.Builder<?> sultanMap() {
        // setSkipKnownStructures(false) lets the map point at a structure that has already been
        // found, not only an unexplored one. The name is set as ITEM_NAME, so it is the item's
        // base name rather than a custom name, and an anvil rename still replaces it.
        return LootItem.lootTableItem(Items.MAP)
                .apply(ExplorationMapFunction.makeExplorationMap()
                        .setDestination(SmokelandsWorldgen.ON_SULTAN_MAPS)
                        .setMapDecoration(MapDecorationTypes.RED_X)
                        .setZoom((byte) 2)
                        .setSkipKnownStructures(false))
                .apply(SetNameFunction.setName(Component.translatable("item.quasium.sultan_map"),
                        SetNameFunction.Target.ITEM_NAME));
    }

}
