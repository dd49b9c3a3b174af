/*
 * Builds the hookah hut chest loot table from four pools, which roll independently each time the
 * chest is filled. The note-bottle and rare-bulb pools are reused from WorldLootProvider. The seed
 * pool and the hybrid pool are defined here. Only the bulb pool carries a chance condition.
 */
package net.norralix.quasium.selection.trade;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Genetics;
import net.norralix.quasium.selection.world.WorldLootProvider;

/**
 * Loot of the hookah hut chest: note bottles, seeds of one of the four wild species, hybrid tobacco seeds with fixed
 * stars and lineage, and, rarely, a bulb.
 */
public final class HutLootProvider implements LootTableSubProvider {

    /**
     * This is the key that generate() writes under, and it resolves to quasium:chests/hookah_hut.
     */
    public static final ResourceKey<LootTable> HUT_CHEST = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("quasium", "chests/hookah_hut"));

    /**
     * Parents recorded on the hybrid seeds.
     */
    public static final List<String> HYBRID_LINEAGE = List.of("dikar", "peschanik");
    /**
     * Each number reaches the seed through the matching accessor at 520, so a changed value
     * changes every hybrid seed found in the chest.
     */
    public static final Genetics.Stars HYBRID_STARS = new Genetics.Stars(4, 3, 3);
    /**
     * Applied to the whole bulb pool at 527, so about one hut chest in ten contains a bulb.
     */
    public static final float BULB_CHANCE = 0.1f;

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        // The pool keeps the default single roll and its entries share the default weight, so each
        // chest yields one of the four species with equal odds.
        LootPool.Builder seeds = LootPool.lootPool();
        for (Item wild : List.of(ModItems.DIKAR_SEEDS.get(), ModItems.PESCHANIK_SEEDS.get(),
                ModItems.BOLOTNIK_SEEDS.get(), ModItems.LEDYANOY_SEEDS.get())) {
            // Each species entry sets its own count of 2 to 4 seeds.
            seeds.add(LootItem.lootTableItem(wild).apply(SetItemCountFunction.setCount(UniformGenerator.between(2, 4))));
        }

        // This pool has one unconditional entry, so every chest gets a hybrid seed carrying the
        // same variety, stars and lineage.
        LootPool.Builder hybrid = LootPool.lootPool().add(LootItem.lootTableItem(ModItems.HYBRID_TOBACCO_SEEDS.get())
                .apply(SetComponentsFunction.setComponent(ModDataComponents.TOBACCO_VARIETY.get(), "hybrid"))
                .apply(SetComponentsFunction.setComponent(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), HYBRID_STARS.strength()))
                .apply(SetComponentsFunction.setComponent(ModDataComponents.TOBACCO_YIELD_STARS.get(), HYBRID_STARS.yield()))
                .apply(SetComponentsFunction.setComponent(ModDataComponents.TOBACCO_QUALITY_STARS.get(), HYBRID_STARS.quality()))
                .apply(SetComponentsFunction.setComponent(SelectionRegistry.TOBACCO_LINEAGE.get(), HYBRID_LINEAGE)));

        // When the random-chance condition fails, the pool is skipped entirely.
        LootPool.Builder bulb = WorldLootProvider.rareBulbs()
                .when(LootItemRandomChanceCondition.randomChance(BULB_CHANCE));

        // All four pools are added to the one table registered under HUT_CHEST.
        output.accept(HUT_CHEST, LootTable.lootTable()
                .withPool(WorldLootProvider.noteBottles())
                .withPool(seeds)
                .withPool(hybrid)
                .withPool(bulb));
    }
}
