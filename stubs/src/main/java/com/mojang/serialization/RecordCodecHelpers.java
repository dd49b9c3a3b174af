// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;

final class RecordCodecHelpers {
    private RecordCodecHelpers() {
    }

    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                return first.decode(ops, input).flatMap(a -> second.decode(ops, a.getSecond())
                        .map(b -> Pair.of(Pair.of(a.getFirst(), b.getFirst()), b.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return second.encode(input.getSecond(), ops, prefix).flatMap(p -> first.encode(input.getFirst(), ops, p));
            }
        };
    }

    static <T> Map<String, T> readMap(DynamicOps<T> ops, MapLike<T> map) {
        Map<String, T> out = new LinkedHashMap<>();
        map.entries().forEach(p -> ops.getStringValue(p.getFirst()).ifSuccess(k -> out.put(k, p.getSecond())));
        return out;
    }
}
