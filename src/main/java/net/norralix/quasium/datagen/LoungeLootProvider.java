/*
 * Generates block loot tables for every block registered in LoungeBlocks: aroma lamps drop
 * themselves carrying their essence data, and every other block simply drops itself. generate
 * walks the same list that getKnownBlocks returns, so each registered block gets a table and the
 * library's missing-table check passes without a hand-kept block list.
 */
package net.norralix.quasium.datagen;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.block.AromaLampBlock;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.component.ModDataComponents;

public class LoungeLootProvider extends BlockLootSubProvider {
    public LoungeLootProvider(HolderLookup.Provider registries) {
        // The empty explosion-resistant set means applyExplosionCondition adds a
        // survives-explosion check to every table here, so drops can be lost to blasts.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        getKnownBlocks().forEach(block -> {
            if (block instanceof AromaLampBlock lamp) {
                add(lamp, keepingEssence(lamp));
            } else {
                dropSelf(block);
            }
        });
    }

    /**
     * One roll of the lamp item, copying the essence type and amount components from the broken
     * block's entity onto the drop so the stored essence survives being picked up.
     */
    private LootTable.Builder keepingEssence(Block lamp) {
        return LootTable.lootTable().withPool(applyExplosionCondition(lamp,
                LootPool.lootPool()
                        .setRolls(ConstantValue.exactly(1f))
                        .add(LootItem.lootTableItem(lamp).apply(
                                CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                                        .include(ModDataComponents.ESSENCE_TYPE.get())
                                        .include(ModDataComponents.ESSENCE_AMOUNT.get())))));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        return LoungeBlocks.BLOCKS.getEntries().stream().map(DeferredHolder::value).toList();
    }
}
