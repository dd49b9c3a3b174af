// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.List;

public final class DataComponentPredicate implements java.util.function.Predicate<DataComponentMap> {
    public static final DataComponentPredicate EMPTY = new DataComponentPredicate(List.of());
    /**
     * Decoding goes through DataComponentPatch.CODEC and keeps only entries that carry a value, so
     * removal entries in the input are dropped without error. The game's codec reads a plain map
     * of component values instead, and it leaves transient types out when encoding, which nothing
     * here filters.
     */
    public static final Codec<DataComponentPredicate> CODEC = DataComponentPatch.CODEC.xmap(
            patch -> {
                Builder builder = builder();
                patch.entrySet().forEach(e -> e.getValue().ifPresent(v -> builder.components.add(TypedDataComponent.createUnchecked(e.getKey(), v))));
                return builder.build();
            },
            predicate -> {
                DataComponentPatch.Builder builder = DataComponentPatch.builder();
                predicate.expectedComponents.forEach(builder::set);
                return builder.build();
            });
    private final List<TypedDataComponent<?>> expectedComponents;

    DataComponentPredicate(List<TypedDataComponent<?>> expectedComponents) {
        this.expectedComponents = expectedComponents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static DataComponentPredicate allOf(DataComponentMap expected) {
        return new DataComponentPredicate(expected.stream().toList());
    }

    public boolean test(DataComponentHolder holder) {
        return test(holder.getComponents());
    }

    @Override
    public boolean test(DataComponentMap components) {
        for (TypedDataComponent<?> expected : expectedComponents) {
            if (!java.util.Objects.equals(expected.value(), components.get(expected.type()))) return false;
        }
        return true;
    }

    public boolean alwaysTrue() {
        return expectedComponents.isEmpty();
    }

    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        expectedComponents.forEach(builder::set);
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPredicate other && other.expectedComponents.equals(expectedComponents);
    }

    @Override
    public int hashCode() {
        return expectedComponents.hashCode();
    }

    @Override
    public String toString() {
        return expectedComponents.toString();
    }

    public static class Builder {
        private final List<TypedDataComponent<?>> components = new java.util.ArrayList<>();

        Builder() {
        }

        public <T> Builder expect(DataComponentType<? super T> type, T value) {
            for (TypedDataComponent<?> component : components) {
                if (component.type() == type) throw new IllegalArgumentException("Predicate already has component of type: '" + type + "'");
            }
            components.add(TypedDataComponent.createUnchecked(type, value));
            return this;
        }

        public DataComponentPredicate build() {
            return new DataComponentPredicate(List.copyOf(components));
        }
    }
}
