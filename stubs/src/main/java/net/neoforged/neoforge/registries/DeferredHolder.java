// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries;

import com.mojang.datafixers.util.Either;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named entry of a DeferredRegister; bound to its value when RegisterEvent fires for its registry. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /**
     * In this stub a holder made here rather than through a DeferredRegister is never bound, so
     * get() throws; NeoForge instead looks the key up in its registry and binds to the entry
     * already there.
     */
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry entry not present: " + key.location());
        }
        return value;
    }

    public R value() {
        return get();
    }

    /**
     * Reports only whether a DeferredRegister has bound this holder; NeoForge first tries the
     * registry lookup before answering.
     */
    public boolean isBound() {
        return value != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public Optional<T> asOptional() {
        return Optional.ofNullable(value);
    }

    public String getRegisteredName() {
        return key.location().toString();
    }

    public boolean is(ResourceLocation id) {
        return id.equals(key.location());
    }

    public boolean is(ResourceKey<R> other) {
        return other.equals(key);
    }

    @Override
    public boolean is(Predicate<ResourceKey<R>> predicate) {
        return predicate.test(key);
    }

    /** Tags are read from the entry's holder in its registry. */
    @Override
    public boolean is(TagKey<R> tag) {
        return registryHolder().map(holder -> holder.is(tag)).orElse(false);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return registryHolder().map(Holder::tags).orElseGet(Stream::of);
    }

    @Override
    public Either<ResourceKey<R>, R> unwrap() {
        return Either.left(key);
    }

    @Override
    public Holder.Kind kind() {
        return Holder.Kind.REFERENCE;
    }

    @SuppressWarnings("unchecked")
    private Optional<Holder.Reference<R>> registryHolder() {
        Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
        if (registry == null) {
            registry = NeoForgeRegistries.registries().stream()
                    .filter(r -> r.key().location().equals(key.registry()))
                    .findFirst().orElse(null);
        }
        return registry == null ? Optional.empty() : ((Registry<R>) registry).getHolder(key);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof DeferredHolder<?, ?> h && h.key.equals(key));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
