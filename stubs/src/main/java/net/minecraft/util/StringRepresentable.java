// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Keyable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return fromEnumWithMapping(values, Function.identity());
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnumWithMapping(Supplier<E[]> values, Function<String, String> keyMapper) {
        E[] all = values.get();
        Map<String, E> byName = new LinkedHashMap<>();
        for (E e : all) byName.put(keyMapper.apply(e.getSerializedName()), e);
        return new EnumCodec<>(all, byName::get);
    }

    static <T extends StringRepresentable> Codec<T> fromValues(Supplier<T[]> values) {
        T[] all = values.get();
        Map<String, T> byName = new LinkedHashMap<>();
        for (T t : all) byName.put(t.getSerializedName(), t);
        return new StringRepresentableCodec<>(all, byName::get);
    }

    static Keyable keys(StringRepresentable[] values) {
        return Keyable.forStrings(() -> Arrays.stream(values).map(StringRepresentable::getSerializedName));
    }

    class StringRepresentableCodec<S extends StringRepresentable> implements Codec<S> {
        private final S[] values;
        private final Function<String, S> byName;

        public StringRepresentableCodec(S[] values, Function<String, S> byName) {
            this.values = values;
            this.byName = byName;
        }

        @Override
        public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> name = ops.getStringValue(input);
            if (name.isSuccess()) {
                S value = byName.apply(name.getOrThrow());
                return value != null ? DataResult.success(Pair.of(value, ops.empty()))
                        : DataResult.error(() -> "Unknown element name: " + name.getOrThrow());
            }
            // Numeric ids are tried whenever the input is not a string, whatever the ops. The game
            // reads element indices only when the ops compress maps.
            DataResult<Number> id = ops.getNumberValue(input);
            if (id.isSuccess()) {
                int index = id.getOrThrow().intValue();
                return index >= 0 && index < values.length ? DataResult.success(Pair.of(values[index], ops.empty()))
                        : DataResult.error(() -> "Unknown element id: " + index);
            }
            return DataResult.error(() -> "Not a string: " + input);
        }

        @Override
        public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
            // Always writes the serialized name and ignores prefix. The game writes the element
            // index instead when the ops compress maps.
            return DataResult.success(ops.createString(input.getSerializedName()));
        }

        public <T> Stream<T> keys(DynamicOps<T> ops) {
            return Arrays.stream(values).map(v -> ops.createString(v.getSerializedName()));
        }
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> extends StringRepresentableCodec<E> {
        private final Function<String, E> resolver;

        public EnumCodec(E[] values, Function<String, E> resolver) {
            super(values, resolver);
            this.resolver = resolver;
        }

        public E byName(String name) {
            return name == null ? null : resolver.apply(name);
        }

        public E byName(String name, E defaultValue) {
            E value = byName(name);
            return value != null ? value : defaultValue;
        }

        public E byName(String name, Supplier<? extends E> defaultValue) {
            E value = byName(name);
            return value != null ? value : defaultValue.get();
        }
    }
}
