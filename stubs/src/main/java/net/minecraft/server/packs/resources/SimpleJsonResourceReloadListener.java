// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reads every .json file of one folder into a map by id (folder and extension stripped), then applies it. */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> output = new HashMap<>();
        // Every parsed file is kept; NeoForge's listener also drops files whose
        // neoforge:conditions are not met, which this stub does not check.
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (output.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | JsonParseException e) {
                org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class)
                        .error("Couldn't parse data file {} from {}", id, file, e);
            }
        });
        return output;
    }
}
