// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

// Registries to fill by bootstrap functions (datagen's built-in entries): build runs them in order over a base lookup.
public class RegistrySetBuilder {
    private final List<RegistryStub<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        this.entries.add(new RegistryStub<>(key, bootstrap));
        return this;
    }

    public List<ResourceKey<? extends Registry<?>>> getEntryKeys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        for (RegistryStub<?> entry : this.entries) keys.add(entry.key());
        return keys;
    }

    // The base's registries, with this set's registries holding the base's entries plus the bootstrapped ones.
    // A bootstrap may look up entries of any registry in the set, even one filled later; each must be registered in the end.
    public HolderLookup.Provider build(HolderLookup.Provider base) {
        Map<ResourceKey<? extends Registry<?>>, BuiltRegistry<?>> built = new LinkedHashMap<>();
        for (RegistryStub<?> entry : this.entries) built.put(entry.key(), new BuiltRegistry<>(entry.key(), base));
        for (RegistryStub<?> entry : this.entries) entry.run(built, base);
        for (BuiltRegistry<?> registry : built.values()) registry.checkBound();
        List<HolderLookup.RegistryLookup<?>> lookups = new ArrayList<>();
        base.listRegistries().filter(key -> !built.containsKey(key)).forEach(key -> lookups.add(base.lookupOrThrow(key)));
        lookups.addAll(built.values());
        return HolderLookup.Provider.create(lookups.stream());
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record RegistryStub<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        @SuppressWarnings("unchecked")
        void run(Map<ResourceKey<? extends Registry<?>>, BuiltRegistry<?>> built, HolderLookup.Provider base) {
            BuiltRegistry<T> registry = (BuiltRegistry<T>) built.get(this.key);
            this.bootstrap.run(new BootstrapContext<T>() {
                @Override
                public Holder.Reference<T> register(ResourceKey<T> key, T value, Lifecycle lifecycle) {
                    // The lifecycle argument is ignored in this stub, whereas Minecraft's builder
                    // keeps it with the registered value.
                    return registry.register(key, value);
                }

                @Override
                public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                    BuiltRegistry<?> other = built.get(registryKey);
                    return other != null ? (HolderGetter<S>) other : base.<S>lookupOrThrow(registryKey);
                }
            });
        }
    }

    private static final class BuiltRegistry<T> implements HolderLookup.RegistryLookup<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final Optional<HolderLookup.RegistryLookup<T>> base;
        private final Map<ResourceKey<T>, Holder.Reference<T>> holders = new LinkedHashMap<>();

        BuiltRegistry(ResourceKey<? extends Registry<T>> key, HolderLookup.Provider base) {
            this.key = key;
            this.base = base.lookup(key);
        }

        Holder.Reference<T> register(ResourceKey<T> key, T value) {
            Holder.Reference<T> holder = this.holders.computeIfAbsent(key, k -> Holder.Reference.createStandAlone(this, k));
            if (holder.isBound()) throw new IllegalStateException("Duplicate registration for " + key);
            holder.bindValue(value);
            return holder;
        }

        void checkBound() {
            List<ResourceKey<T>> unbound = this.holders.values().stream().filter(holder -> !holder.isBound()).map(Holder.Reference::key).toList();
            if (!unbound.isEmpty()) throw new IllegalStateException("Unbound values in registry " + this.key + ": " + unbound);
        }

        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return this.key;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
            Holder.Reference<T> holder = this.holders.get(key);
            if (holder != null) return Optional.of(holder);
            Optional<Holder.Reference<T>> inBase = this.base.flatMap(lookup -> lookup.get(key));
            if (inBase.isPresent()) return inBase;
            return Optional.of(this.holders.computeIfAbsent(key, k -> Holder.Reference.createStandAlone(this, k)));
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            Optional<HolderSet.Named<T>> inBase = this.base.flatMap(lookup -> lookup.get(tag));
            return inBase.isPresent() ? inBase : Optional.of(new HolderSet.Named<>(this, tag));
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            Stream<Holder.Reference<T>> fromBase = this.base.map(HolderLookup::listElements).orElseGet(Stream::empty)
                    .filter(holder -> !this.holders.containsKey(holder.key()));
            return Stream.concat(fromBase, this.holders.values().stream().filter(Holder.Reference::isBound));
        }

        @Override
        public Stream<HolderSet.Named<T>> listTags() {
            return this.base.map(HolderLookup::listTags).orElseGet(Stream::empty);
        }

        @Override
        public String toString() {
            return "BuiltRegistry[" + this.key + "]";
        }
    }
}
