// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Extra data attached to registry entries, read from data/&lt;ns&gt;/data_maps/&lt;registry&gt;/&lt;name&gt;.json
 * ({@code {"values": {"entry id": value}}}); the host loads the files, {@code Holder.getData} reads them.
 */
public final class DataMapType<R, T> {
    private final ResourceKey<Registry<R>> registryKey;
    private final ResourceLocation id;
    private final Codec<T> codec;
    private final Map<ResourceKey<R>, T> values = new LinkedHashMap<>();

    public DataMapType(ResourceKey<Registry<R>> registryKey, ResourceLocation id, Codec<T> codec) {
        this.registryKey = registryKey;
        this.id = id;
        this.codec = codec;
    }

    public ResourceKey<Registry<R>> registryKey() {
        return registryKey;
    }

    public ResourceLocation id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }

    /** Where the files of this map live inside a data pack namespace. */
    public String path() {
        return "data_maps/" + registryKey.location().getPath() + "/" + id.getPath() + ".json";
    }

    @Nullable
    public T get(ResourceKey<R> key) {
        return values.get(key);
    }

    public Map<ResourceKey<R>, T> values() {
        return Collections.unmodifiableMap(values);
    }

    /** Reads one file; later files override earlier entries, and {@code "replace": true} drops what was loaded before. */
    public void load(JsonObject file) {
        if (file.has("replace") && file.get("replace").getAsBoolean()) {
            values.clear();
        }
        JsonObject entries = file.has("values") ? file.getAsJsonObject("values") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            T value = codec.parse(JsonOps.INSTANCE, entry.getValue()).getOrThrow();
            values.put(ResourceKey.create(registryKey, ResourceLocation.parse(entry.getKey())), value);
        }
    }

    public void clear() {
        values.clear();
    }
}
