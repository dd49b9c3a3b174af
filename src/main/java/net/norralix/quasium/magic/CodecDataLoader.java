package net.norralix.quasium.magic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * One JSON folder deserializer. Any failure skips its file without cancelling the other files.
 */
public class CodecDataLoader<T> extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final String folder;
    private final Codec<T> codec;
    private final Consumer<Map<ResourceLocation, T>> sink;

    /**
     * @param folder path after data/&lt;namespace&gt;/ (without trailing slash)
     * @param sink   receives all successfully parsed entries after each reload
     */
    public CodecDataLoader(String folder, Codec<T> codec, Consumer<Map<ResourceLocation, T>> sink) {
        // The parent class collects the JSON files under data/<namespace>/<folder>/.
        super(new Gson(), folder);
        this.folder = folder;
        this.codec = codec;
        this.sink = sink;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsons, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, T> loaded = new TreeMap<>(); // TreeMap = deterministic order in /reload
        // With resultOrPartial, a file that parses only partly logs its error and still stores the
        // partial value.
        jsons.forEach((id, json) -> codec.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Skipping {} {}: {}", folder, id, error))
                .ifPresent(value -> loaded.put(id, value)));
        // The sink always receives the full map, even an empty one, after every reload.
        sink.accept(loaded);
        LOGGER.info("Loaded {} entries from data/*/{}", loaded.size(), folder);
    }
}
