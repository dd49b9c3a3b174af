// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** The structure templates the server knows, by id: each read from data/<namespace>/structure/<path>.nbt when first asked for. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();
    private ResourceManager resourceManager = ResourceManager.Empty.INSTANCE;

    public void onResourceManagerReload(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        templates.clear();
    }

    public synchronized Optional<StructureTemplate> get(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::load);
    }

    public synchronized StructureTemplate getOrCreate(ResourceLocation id) {
        return get(id).orElseGet(() -> {
            StructureTemplate template = new StructureTemplate();
            templates.put(id, Optional.of(template));
            return template;
        });
    }

    /**
     * Reads only through the resource manager, and a failed read throws here, unlike Minecraft,
     * which also checks the generated structures folder, logs a failure and returns empty.
     */
    private Optional<StructureTemplate> load(ResourceLocation id) {
        return resourceManager.getResource(id.withPath(path -> "structure/" + path + ".nbt")).map(resource -> {
            try (InputStream input = resource.open()) {
                StructureTemplate template = new StructureTemplate();
                template.load(NbtIo.readCompressed(input));
                return template;
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read structure template " + id, e);
            }
        });
    }
}
