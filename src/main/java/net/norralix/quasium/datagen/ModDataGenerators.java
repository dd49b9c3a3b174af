/*
 * Feeds runData on the mod bus: registers this package's recipe, loot, advancement, tag, loot
 * modifier and worldgen providers, then hands the same generator, output and lookup to five area
 * classes. Every provider added here runs only when the event includes server data, and none of
 * them is for client data. The area classes receive the event, so their own server or client
 * choices are made there.
 */
package net.norralix.quasium.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.datagen.worldgen.ModConfiguredFeatures;
import net.norralix.quasium.datagen.worldgen.ModPlacedFeatures;
import net.norralix.quasium.ecology.EcologyDatagen;
import net.norralix.quasium.mind.MindDatagen;
import net.norralix.quasium.ritual.RitualDatagen;
import net.norralix.quasium.selection.SelectionDatagen;
import net.norralix.quasium.smokelands.SmokelandsDatagen;

/**
 * runData: adds every provider of this package, then the providers of each area.
 */
@EventBusSubscriber(modid = "quasium", bus = EventBusSubscriber.Bus.MOD)
public final class ModDataGenerators {

    private ModDataGenerators() {
    }

    /**
     * GatherDataEvent fires on the mod bus, which the class-level annotation selects.
     */
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        // The registry lookup is a future shared by all providers, which wait on it before
        // writing.
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
        ExistingFileHelper files = event.getExistingFileHelper();
        boolean server = event.includeServer();

        generator.addProvider(server, new ModRecipeProvider(output, lookup));
        generator.addProvider(server, new CartRecipeProvider(output, lookup));
        generator.addProvider(server, new DraftRecipeProvider(output, lookup));
        generator.addProvider(server, new FlavorRecipeProvider(output, lookup));
        generator.addProvider(server, new ForgeRecipeProvider(output, lookup));
        generator.addProvider(server, new GeneratorRecipeProvider(output, lookup));
        generator.addProvider(server, new KilnRecipeProvider(output, lookup));
        generator.addProvider(server, new LoungeRecipeProvider(output, lookup));
        generator.addProvider(server, new MachineRecipeProvider(output, lookup));
        generator.addProvider(server, new MarkRecipeProvider(output, lookup));
        generator.addProvider(server, new MixingRecipeProvider(output, lookup));
        generator.addProvider(server, new TetradRecipeProvider(output, lookup));
        generator.addProvider(server, new WardenRecipeProvider(output, lookup));
        // The empty set means no loot table is required to exist. Advancement rewards ignore the
        // registries and supply the bookGift method as their sub-provider.
        generator.addProvider(server, new LootTableProvider(output, Set.of(), List.of(
                new LootTableProvider.SubProviderEntry(ModBlockLootProvider::new, LootContextParamSets.BLOCK),
                new LootTableProvider.SubProviderEntry(LoungeLootProvider::new, LootContextParamSets.BLOCK),
                new LootTableProvider.SubProviderEntry(registries -> ModAdvancementProvider::bookGift, LootContextParamSets.ADVANCEMENT_REWARD)), lookup));
        generator.addProvider(server, MixingLootProvider.tables(output, lookup));
        generator.addProvider(server, new ModAdvancementProvider(output, lookup, files));
        generator.addProvider(server, new FirstContactItemTags(output, lookup, files));
        generator.addProvider(server, new ModGlobalLootModifiersProvider(output, lookup));
        // Builds configured features, then placed features, into one registry set, and writes only
        // entries in the "quasium" namespace.
        generator.addProvider(server, new DatapackBuiltinEntriesProvider(output, lookup, new RegistrySetBuilder()
                .add(Registries.CONFIGURED_FEATURE, ModConfiguredFeatures::bootstrap)
                .add(Registries.PLACED_FEATURE, ModPlacedFeatures::bootstrap), Set.of("quasium")));

        // Each area adds its own providers after those above, working from the same event and
        // lookup.
        SmokelandsDatagen.gather(event, generator, output, lookup);
        MindDatagen.gather(event, generator, output, lookup);
        EcologyDatagen.gather(event, generator, output, lookup);
        RitualDatagen.gather(event, generator, output, lookup);
        SelectionDatagen.gather(event, generator, output, lookup);
    }
}
