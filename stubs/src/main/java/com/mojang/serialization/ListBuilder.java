// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ListBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<T> elements = new ArrayList<>();
    private Supplier<String> error;

    public ListBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public ListBuilder<T> add(T value) {
        elements.add(value);
        return this;
    }

    public ListBuilder<T> add(DataResult<T> value) {
        value.ifSuccess(elements::add).ifError(e -> {
            Supplier<String> old = error;
            error = old == null ? e::message : () -> old.get() + "; " + e.message();
        });
        return this;
    }

    /**
     * prefix is ignored here; DFU's list builder merges the elements into it with ops.mergeToList.
     */
    public DataResult<T> build(T prefix) {
        T list = ops.createList(elements.stream());
        if (error != null) return DataResult.error(error, list);
        return DataResult.success(list);
    }
}
