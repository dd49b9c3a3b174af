// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** Data files under a root directory laid out as {@code <namespace>/<path>} (a pack's data/ folder). */
public interface ResourceManager {
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);

    Optional<Resource> getResource(ResourceLocation id);

    /**
     * Each id gets a one-element stack, as one directory stands in for every pack; Minecraft lists
     * each pack's copy.
     */
    default Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>();
        listResources(folder, filter).forEach((id, resource) -> stacks.put(id, List.of(resource)));
        return stacks;
    }

    default List<Resource> getResourceStack(ResourceLocation id) {
        return getResource(id).map(List::of).orElse(List.of());
    }

    static ResourceManager ofDirectory(Path dataRoot) {
        return new Directory(dataRoot);
    }

    final class Empty implements ResourceManager {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
            return Map.of();
        }

        @Override
        public Optional<Resource> getResource(ResourceLocation id) {
            return Optional.empty();
        }
    }

    final class Directory implements ResourceManager {
        private final Path root;

        public Directory(Path root) {
            this.root = root;
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new TreeMap<>();
            if (!Files.isDirectory(root)) {
                return found;
            }
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path);
                            if (filter.test(id)) {
                                // The pack id given is the root directory's path, not a pack's
                                // name as in Minecraft.
                                found.put(id, new Resource(root.toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return found;
        }

        @Override
        public Optional<Resource> getResource(ResourceLocation id) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            return Files.isRegularFile(file) ? Optional.of(new Resource(root.toString(), file)) : Optional.empty();
        }
    }
}
