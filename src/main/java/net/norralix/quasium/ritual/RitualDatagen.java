/*
 * Adds the ritual recipe, loot table and advancement data providers to the data generator. Each
 * one runs only when the gather event includes server data.
 */
package net.norralix.quasium.ritual;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.ritual.datagen.RitualAdvancementProvider;
import net.norralix.quasium.ritual.datagen.RitualLootProvider;
import net.norralix.quasium.ritual.datagen.RitualRecipeProvider;

public final class RitualDatagen {
    private RitualDatagen() {
    }

    /**
     * The generator, output and lookup come from the caller, and all three providers share the
     * same lookup future.
     */
    public static void gather(
            final GatherDataEvent event,
            final DataGenerator generator,
            final PackOutput output,
            final CompletableFuture<HolderLookup.Provider> lookup
    ) {
        generator.addProvider(event.includeServer(), new RitualRecipeProvider(output, lookup));
        // The loot and advancement providers come from factory methods rather than constructors.
        // The advancement one also takes the event's existing file helper.
        generator.addProvider(event.includeServer(), RitualLootProvider.tables(output, lookup));
        generator.addProvider(event.includeServer(),
                RitualAdvancementProvider.create(output, lookup, event.getExistingFileHelper()));
    }
}
