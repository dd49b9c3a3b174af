// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** A tags provider for objects that know their own key: writes data/<ns>/tags/<registry>/<tag>.json. */
public abstract class IntrinsicHolderTagsProvider<T> implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Function<T, ResourceKey<T>> keyExtractor;
    protected final String modId;
    /**
     * The helper is stored but never used here. NeoForge's tag providers use it to check that
     * referenced tags exist, while this stub writes every reference unchecked.
     */
    @Nullable
    protected final ExistingFileHelper existingFileHelper;
    private final Map<TagKey<T>, List<String>> builders = new LinkedHashMap<>();

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
            CompletableFuture<HolderLookup.Provider> lookupProvider, Function<T, ResourceKey<T>> keyExtractor,
            String modId, @Nullable ExistingFileHelper existingFileHelper) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/" + registryKey.location().getPath());
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.keyExtractor = keyExtractor;
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected IntrinsicTagAppender<T> tag(TagKey<T> tag) {
        return new IntrinsicTagAppender<>(builders.computeIfAbsent(tag, key -> new ArrayList<>()), keyExtractor);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(lookup -> {
            builders.clear();
            addTags(lookup);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            builders.forEach((tag, values) -> {
                JsonObject json = new JsonObject();
                JsonArray array = new JsonArray();
                values.forEach(array::add);
                json.add("values", array);
                writes.add(DataProvider.saveStable(output, json, pathProvider.json(tag.location())));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.location() + " mod id " + modId;
    }

    public static class IntrinsicTagAppender<T> {
        private final List<String> values;
        private final Function<T, ResourceKey<T>> keyExtractor;

        IntrinsicTagAppender(List<String> values, Function<T, ResourceKey<T>> keyExtractor) {
            this.values = values;
            this.keyExtractor = keyExtractor;
        }

        public IntrinsicTagAppender<T> add(T value) {
            values.add(keyExtractor.apply(value).location().toString());
            return this;
        }

        @SafeVarargs
        public final IntrinsicTagAppender<T> add(T... values) {
            for (T value : values) add(value);
            return this;
        }

        public IntrinsicTagAppender<T> addTag(TagKey<T> tag) {
            values.add("#" + tag.location());
            return this;
        }
    }
}
