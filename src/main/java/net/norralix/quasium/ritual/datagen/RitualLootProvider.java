/*
 * Generates block loot tables for the brazier, the pedestal and the dream catcher. tables builds a
 * LootTableProvider with this class as its only block sub-provider and wraps it under its own
 * name. generate then defines the three tables, and getKnownBlocks lists the same blocks so each
 * one is checked for a table.
 */
package net.norralix.quasium.ritual.datagen;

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
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.ritual.RitualRegistry;

/** The brazier and pedestal drop themselves; the dream catcher keeps its stored essence on the item. */
public class RitualLootProvider extends BlockLootSubProvider {

	public RitualLootProvider(HolderLookup.Provider registries) {
		// No items are marked explosion resistant, and all feature flags are enabled so no block
		// is filtered out.
		super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
	}

	public static DataProvider tables(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		// The empty set means no loot table ids are required beyond the ones generated.
		var tables = new LootTableProvider(output, Set.of(),
			List.of(new LootTableProvider.SubProviderEntry(RitualLootProvider::new, LootContextParamSets.BLOCK)),
			registries);
		return new DataProvider() {
			@Override
			public CompletableFuture<?> run(CachedOutput cache) {
				return tables.run(cache);
			}

			@Override
			public String getName() {
				return "Ritual brazier loot";
			}
		};
	}

	@Override
	protected void generate() {
		dropSelf(RitualRegistry.RITUAL_BRAZIER.get());
		dropSelf(RitualRegistry.RITUAL_PEDESTAL.get());
		Block catcher = RitualRegistry.DREAM_CATCHER.get();
		// One guaranteed roll of the catcher item, copying only the essence amount from the block
		// entity onto the drop. applyExplosionCondition makes the drop depend on surviving an
		// explosion.
		add(catcher, LootTable.lootTable().withPool(applyExplosionCondition(catcher,
			LootPool.lootPool().setRolls(ConstantValue.exactly(1))
				.add(LootItem.lootTableItem(catcher)
					.apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
						.include(ModDataComponents.ESSENCE_AMOUNT.get()))))));
	}

	@Override
	protected Iterable<Block> getKnownBlocks() {
		// Must list every block that generate gives a table; a block listed here without a table
		// makes generation fail.
		return List.of(RitualRegistry.RITUAL_BRAZIER.get(), RitualRegistry.RITUAL_PEDESTAL.get(),
			RitualRegistry.DREAM_CATCHER.get());
	}
}
