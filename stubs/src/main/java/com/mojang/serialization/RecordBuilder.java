// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * In DataFixerUpper RecordBuilder is an interface with several builders; this stub is one concrete
 * class keyed by strings.
 */
public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private Supplier<String> error;

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.ifSuccess(v -> fields.put(key, v)).ifError(e -> withError(e::message));
        return this;
    }

    public <E> RecordBuilder<T> add(String key, E input, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops, input));
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.ifError(e -> withError(e::message));
        return this;
    }

    public RecordBuilder<T> withError(Supplier<String> message) {
        Supplier<String> old = error;
        error = old == null ? message : () -> old.get() + "; " + message.get();
        return this;
    }

    public DataResult<T> build(T prefix) {
        DataResult<T> merged;
        if (prefix == null || prefix.equals(ops.empty())) {
            Map<T, T> out = new LinkedHashMap<>();
            fields.forEach((k, v) -> out.put(ops.createString(k), v));
            merged = DataResult.success(ops.createMap(out));
        } else {
            merged = DataResult.success(prefix);
            for (Map.Entry<String, T> e : fields.entrySet()) {
                merged = merged.flatMap(m -> ops.mergeToMap(m, ops.createString(e.getKey()), e.getValue()));
            }
        }
        if (error != null) {
            Supplier<String> message = error;
            return merged.flatMap(v -> DataResult.error(message, v));
        }
        return merged;
    }

    public DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }
}
