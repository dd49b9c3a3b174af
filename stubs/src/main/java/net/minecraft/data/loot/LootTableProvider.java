// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Collects the tables of its sub-providers and writes each to data/<ns>/loot_table/<path>.json. */
public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders,
            CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createRegistryElementsPathProvider(Registries.LOOT_TABLE);
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    /** Builds every table of the sub-providers; a key given twice, or a required key missing, is an error. */
    public Map<ResourceKey<LootTable>, LootTable> collect(HolderLookup.Provider lookup) {
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        for (SubProviderEntry entry : subProviders) {
            entry.provider().apply(lookup).generate((key, builder) -> {
                LootTable table = builder.setParamSet(entry.paramSet()).build();
                table.setLootTableId(key.location());
                if (tables.putIfAbsent(key, table) != null) {
                    throw new IllegalStateException("Duplicate loot table " + key.location());
                }
            });
        }
        // The stub checks only for duplicate keys and required keys. The game's provider also
        // validates each table's contents against its parameter set and fails the run on any
        // reported problem.
        List<ResourceKey<LootTable>> missing = new ArrayList<>();
        for (ResourceKey<LootTable> key : requiredTables) {
            if (!tables.containsKey(key)) missing.add(key);
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing built-in loot tables: " + missing);
        }
        return tables;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            collect(lookup).forEach((key, table) ->
                    writes.add(DataProvider.saveStable(output, table.toJson(), pathProvider.json(key.location()))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
