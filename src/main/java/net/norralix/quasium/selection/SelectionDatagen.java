/*
 * Registers one data generator provider that writes the selection's loot tables. Block drop tables
 * for the geode come from a provider that receives the registry lookup, and two chest loot
 * providers are created without it. All three run through one LootTableProvider, wrapped so the
 * generator sees it under its own name.
 */
package net.norralix.quasium.selection;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.selection.geode.GeodeLootProvider;
import net.norralix.quasium.selection.trade.HutLootProvider;
import net.norralix.quasium.selection.world.WorldLootProvider;

/**
 * Loot table generation of the selection: geode block drops and chest loot.
 */
public final class SelectionDatagen {
    private SelectionDatagen() {
    }

    public static void gather(GatherDataEvent event, DataGenerator generator, PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup) {
        // The empty set means no table names are required to exist, and the future lookup resolves
        // the registries before the sub-providers run.
        LootTableProvider tables = new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(GeodeLootProvider::new, LootContextParamSets.BLOCK),
                        new LootTableProvider.SubProviderEntry(registries -> new WorldLootProvider(), LootContextParamSets.CHEST),
                        new LootTableProvider.SubProviderEntry(registries -> new HutLootProvider(), LootContextParamSets.CHEST)),
                lookup);
        // Passing includeServer() makes the provider run only when server data is generated.
        generator.addProvider(event.includeServer(), new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput cache) {
                return tables.run(cache);
            }

            @Override
            public String getName() {
                // The generator rejects providers that share a name, so this wrapper keeps the
                // tables from clashing with other loot table providers.
                return "Selection loot tables";
            }
        });
    }
}
