// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    static Builder builder() {
        return new Builder();
    }

    static DataComponentMap composite(DataComponentMap base, DataComponentMap overrides) {
        return new DataComponentMap() {
            @Override
            public <T> T get(DataComponentType<? extends T> type) {
                T value = overrides.get(type);
                return value != null ? value : base.get(type);
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                Set<DataComponentType<?>> keys = new LinkedHashSet<>(base.keySet());
                keys.addAll(overrides.keySet());
                return keys;
            }
        };
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T value = get(type);
        return value != null ? new TypedDataComponent<>(type, value) : null;
    }

    @Override
    default Iterator<TypedDataComponent<?>> iterator() {
        // Keys whose value is null are skipped in this stub, whereas Minecraft's iterator requires
        // a non-null typed component for each key and throws otherwise.
        return keySet().stream().<TypedDataComponent<?>>map(type -> getTyped(type)).filter(java.util.Objects::nonNull).iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default DataComponentMap filter(Predicate<DataComponentType<?>> predicate) {
        DataComponentMap self = this;
        return new DataComponentMap() {
            @Override
            public <T> T get(DataComponentType<? extends T> type) {
                return predicate.test(type) ? self.get(type) : null;
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                return self.keySet().stream().filter(predicate).collect(Collectors.toCollection(LinkedHashSet::new));
            }
        };
    }

    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) {
            this.map = map;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) map.get(type);
        }

        @Override
        public boolean has(DataComponentType<?> type) {
            return map.containsKey(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return Collections.unmodifiableSet(map.keySet());
        }

        @Override
        public int size() {
            return map.size();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple other && other.map.equals(map);
        }

        @Override
        public int hashCode() {
            return map.hashCode();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value != null) {
                map.put(type, value);
            } else {
                map.remove(type);
            }
            return this;
        }

        Builder map(DataComponentType<?> type, Object value) {
            map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap components) {
            for (TypedDataComponent<?> component : components) map.put(component.type(), component.value());
            return this;
        }

        public DataComponentMap build() {
            return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map));
        }
    }
}
