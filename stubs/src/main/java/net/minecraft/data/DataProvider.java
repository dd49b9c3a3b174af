// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;

/** One part of a data run: it writes its files to the output. */
public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON with sorted keys and two-space indent, so that the same data gives the same file. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            try {
                String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(sorted(json)) + "\n";
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                output.writeIfNeeded(path, data, Hashing.sha1().hashBytes(data));
            } catch (IOException e) {
                throw new UncheckedIOException("could not save " + path, e);
            }
        });
    }

    static <T> CompletableFuture<?> saveStable(CachedOutput output, HolderLookup.Provider registries, Codec<T> codec, T value, Path path) {
        // The registries argument is ignored and the value goes through plain JsonOps, where
        // Minecraft encodes through a registry-aware context made from it.
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return saveStable(output, json, path);
    }

    static <T> CompletableFuture<?> saveStable(CachedOutput output, Codec<T> codec, T value, Path path) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return saveStable(output, json, path);
    }

    private static JsonElement sorted(JsonElement json) {
        if (json instanceof JsonObject object) {
            // Keys go in plain alphabetical order, whereas Minecraft puts "type" and then "parent"
            // ahead of all other keys.
            Map<String, JsonElement> keys = new TreeMap<>();
            object.entrySet().forEach(e -> keys.put(e.getKey(), sorted(e.getValue())));
            JsonObject copy = new JsonObject();
            keys.forEach(copy::add);
            return copy;
        }
        if (json != null && json.isJsonArray()) {
            com.google.gson.JsonArray copy = new com.google.gson.JsonArray();
            json.getAsJsonArray().forEach(e -> copy.add(sorted(e)));
            return copy;
        }
        return json;
    }

    @FunctionalInterface
    interface Factory<T extends DataProvider> {
        T create(PackOutput output);
    }
}
