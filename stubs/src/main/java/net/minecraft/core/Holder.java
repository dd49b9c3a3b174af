// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation location);

    boolean is(ResourceKey<T> key);

    boolean is(Predicate<ResourceKey<T>> predicate);

    boolean is(TagKey<T> tag);

    default boolean is(Holder<T> other) {
        return this.equals(other) || unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey());
    }

    Stream<TagKey<T>> tags();

    Either<ResourceKey<T>, T> unwrap();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    default boolean canSerializeIn(HolderOwner<T> owner) {
        return true;
    }

    default String getRegisteredName() {
        return unwrapKey().map(key -> key.location().toString()).orElse("[unregistered]");
    }

    /** NeoForge's data-map lookup on a holder: the value the data map holds for this entry's key. */
    default <A> A getData(net.neoforged.neoforge.registries.datamaps.DataMapType<T, A> type) {
        return unwrapKey().map(type::get).orElse(null);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceLocation location) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public boolean is(Predicate<ResourceKey<T>> predicate) {
            return false;
        }

        @Override
        public Either<ResourceKey<T>, T> unwrap() {
            return Either.right(value);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Kind kind() {
            return Kind.DIRECT;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.of();
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    class Reference<T> implements Holder<T> {
        private final HolderOwner<T> owner;
        private Set<TagKey<T>> tags = Set.of();
        private final Type type;
        private ResourceKey<T> key;
        private T value;

        protected Reference(Type type, HolderOwner<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.type = type;
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(HolderOwner<T> owner, ResourceKey<T> key) {
            return new Reference<>(Type.STAND_ALONE, owner, key, null);
        }

        public static <T> Reference<T> createIntrusive(HolderOwner<T> owner, T value) {
            return new Reference<>(Type.INTRUSIVE, owner, null, value);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        public HolderOwner<T> owner() {
            return owner;
        }

        @Override
        public boolean is(ResourceLocation location) {
            // An unbound key gives false in this stub, unlike Minecraft, where the check goes
            // through key() and so throws IllegalStateException.
            return key != null && key.location().equals(location);
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            // With no key bound, this stub returns true only for a null argument and never throws,
            // unlike Minecraft, which compares against key() and so throws IllegalStateException
            // when unbound.
            return this.key == key || this.key != null && this.key.equals(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(Predicate<ResourceKey<T>> predicate) {
            // An unbound key gives false here without calling the predicate, unlike Minecraft,
            // which passes key() to the predicate and so throws IllegalStateException.
            return key != null && predicate.test(key);
        }

        @Override
        public boolean canSerializeIn(HolderOwner<T> owner) {
            return this.owner.canSerializeIn(owner);
        }

        @Override
        public Either<ResourceKey<T>, T> unwrap() {
            return Either.left(key());
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        public void bindKey(ResourceKey<T> key) {
            if (this.key != null && !key.equals(this.key)) throw new IllegalStateException("Can't change holder key: existing=" + this.key + ", new=" + key);
            this.key = key;
        }

        public void bindValue(T value) {
            if (type == Type.INTRUSIVE && this.value != value) throw new IllegalStateException("Can't change holder " + key + " value: existing=" + this.value + ", new=" + value);
            this.value = value;
        }

        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }

        public enum Type {
            STAND_ALONE,
            INTRUSIVE
        }
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }
}
