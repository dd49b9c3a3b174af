/*
 * Generates the loot table for the mixing table block, which drops itself. tables wraps this
 * sub-provider in a LootTableProvider with no required tables and returns it behind a DataProvider
 * that carries its own name.
 */
package net.norralix.quasium.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.norralix.quasium.block.MixingBlocks;

public class MixingLootProvider extends BlockLootSubProvider {
    public MixingLootProvider(HolderLookup.Provider registries) {
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    public static DataProvider tables(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // The sub-provider is built by MixingLootProvider::new with the resolved registries
        // lookup, and its tables are written under the block loot context.
        LootTableProvider tables = new LootTableProvider(
                output,
                Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(MixingLootProvider::new, LootContextParamSets.BLOCK)),
                registries
        );
        return new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput out) {
                return tables.run(out);
            }

            @Override
            public String getName() {
                return "Mixing table loot";
            }
        };
    }

    @Override
    protected void generate() {
        dropSelf(MixingBlocks.MIXING_TABLE.get());
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Only the mixing table is checked for a table; a block added here without a matching line
        // in generate makes the run fail.
        return List.of(MixingBlocks.MIXING_TABLE.get());
    }
}
