// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.data;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Runs the builder's bootstraps over the lookup and writes the entries of the given mods, each
 * through its registry's codec, to data/<ns>/<registry path>/<path>.json (the stand-in knows the
 * codecs of the configured and placed features).
 */
public class DatapackBuiltinEntriesProvider implements DataProvider {
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> CODECS = Map.of(
            Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC, Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC);

    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder datapackEntriesBuilder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.datapackEntriesBuilder = datapackEntriesBuilder;
        this.modIds = Set.copyOf(modIds);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(base -> {
            HolderLookup.Provider built = datapackEntriesBuilder.build(base);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (ResourceKey<? extends Registry<?>> key : datapackEntriesBuilder.getEntryKeys()) {
                write(cache, built, key, writes);
            }
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void write(CachedOutput cache, HolderLookup.Provider built, ResourceKey<? extends Registry<?>> key, List<CompletableFuture<?>> writes) {
        ResourceKey<? extends Registry<T>> registry = (ResourceKey<? extends Registry<T>>) key;
        Codec<T> codec = (Codec<T>) CODECS.get(key);
        // Only configured and placed features have a codec in CODECS, so a builder entry for any
        // other registry throws here, while NeoForge's provider writes every datapack registry it
        // is given.
        if (codec == null) {
            throw new IllegalStateException("the stand-in has no codec for " + key.location());
        }
        PackOutput.PathProvider paths = output.createRegistryElementsPathProvider(registry);
        built.lookupOrThrow(registry).listElements()
                .filter(holder -> modIds.contains(holder.key().location().getNamespace()))
                .forEach((Holder.Reference<T> holder) -> writes.add(DataProvider.saveStable(cache, built, codec, holder.value(), paths.json(holder.key()))));
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
