// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of()).freeze();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>registry(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
        return registries().map(RegistryEntry::key);
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    default Frozen freeze() {
        // Only the map of registries is copied; the game's freeze also freezes each registry.
        return new ImmutableRegistryAccess(registries()).freeze();
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        List<RegistryEntry<?>> entries = new java.util.ArrayList<>();
        // The registries are copied out at this call, so ones added later to the source are not
        // seen; the game's version looks in the registry of registries on each call.
        for (Registry<?> registry : registries) entries.add(RegistryEntry.fromUntyped(registry.key(), registry));
        return new ImmutableRegistryAccess(entries.stream()).freeze();
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static <T> RegistryEntry<T> fromUntyped(ResourceKey<? extends Registry<?>> key, Registry<?> value) {
            return new RegistryEntry<>((ResourceKey) key, (Registry) value);
        }
    }

    interface Frozen extends RegistryAccess {
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) this.registries.put(registry.key(), registry);
        }

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries.putAll(registries);
        }

        public ImmutableRegistryAccess(Stream<RegistryEntry<?>> entries) {
            entries.forEach(e -> registries.put(e.key(), e.value()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) registries.get(registryKey));
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(e -> RegistryEntry.fromUntyped(e.getKey(), e.getValue()));
        }

        @Override
        public Frozen freeze() {
            // As above, no registry is frozen; only the map is copied.
            Map<ResourceKey<? extends Registry<?>>, Registry<?>> copy = new LinkedHashMap<>(registries);
            return new Frozen() {
                @Override
                @SuppressWarnings("unchecked")
                public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
                    return Optional.ofNullable((Registry<E>) copy.get(registryKey));
                }

                @Override
                public Stream<RegistryEntry<?>> registries() {
                    return copy.entrySet().stream().map(e -> RegistryEntry.fromUntyped(e.getKey(), e.getValue()));
                }

                @Override
                public Frozen freeze() {
                    return this;
                }
            };
        }
    }
}
