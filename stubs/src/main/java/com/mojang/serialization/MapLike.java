// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);

    /**
     * Abstract in DataFixerUpper; here any implementation that skips it returns null for every
     * key.
     */
    default T get(T key) {
        return null;
    }

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<String, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public T get(T key) {
                return ops.getStringValue(key).result().map(map::get).orElse(null);
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }
}
