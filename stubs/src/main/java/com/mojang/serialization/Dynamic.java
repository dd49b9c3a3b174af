// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        // DataFixerUpper skips convertTo when both ops are equal; this stub always converts.
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public <A> DataResult<A> read(Decoder<A> decoder) {
        return decoder.parse(ops, value);
    }
}
