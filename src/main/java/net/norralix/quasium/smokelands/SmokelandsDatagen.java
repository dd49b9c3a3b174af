/*
 * Registers the Smokelands data generators for loot tables, recipes and advancements when NeoForge
 * gathers data. gather adds each provider to the given DataGenerator only when the event includes
 * server data. The loot table provider bundles three sub providers, for blocks, entities and
 * chests, each under the matching loot context parameter set. named wraps the loot and advancement
 * providers so they report a Smokelands-specific name while running exactly as the wrapped
 * provider does.
 */
package net.norralix.quasium.smokelands;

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
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.smokelands.datagen.SmokelandsAdvancements;
import net.norralix.quasium.smokelands.datagen.SmokelandsBlockLoot;
import net.norralix.quasium.smokelands.datagen.SmokelandsChestLoot;
import net.norralix.quasium.smokelands.datagen.SmokelandsEntityLoot;
import net.norralix.quasium.smokelands.datagen.SmokelandsRecipes;

public final class SmokelandsDatagen {

    private SmokelandsDatagen() {

    }

    public static void gather(GatherDataEvent event, DataGenerator generator, PackOutput output, CompletableFuture<HolderLookup.Provider> lookup) {
        // The empty Set.of() requires no particular loot table to exist, so every table comes from
        // the three sub providers, and lookup supplies the registries they read.
        generator.addProvider(event.includeServer(), named("Smokelands loot", new LootTableProvider(output, Set.of(),
            List.of(
                new LootTableProvider.SubProviderEntry(SmokelandsBlockLoot::new, LootContextParamSets.BLOCK),
                new LootTableProvider.SubProviderEntry(SmokelandsEntityLoot::new, LootContextParamSets.ENTITY),
                new LootTableProvider.SubProviderEntry(SmokelandsChestLoot::new, LootContextParamSets.CHEST)
            ), lookup)));
        generator.addProvider(event.includeServer(), new SmokelandsRecipes(output, lookup));
        generator.addProvider(event.includeServer(), named("Smokelands advancements", new AdvancementProvider(output, lookup,
            event.getExistingFileHelper(), List.of(new SmokelandsAdvancements()))));
    }

    /**
     * The wrapper replaces only getName, while run passes the cache straight to the wrapped
     * provider and returns its future, so the output is unchanged.
     */
    private static DataProvider named(String name, DataProvider provider) {
        return new DataProvider() {

            @Override
            public CompletableFuture<?> run(CachedOutput cache) {
                return provider.run(cache);
            }

            @Override
            public String getName() {
                return name;
            }

        };
    }

}
