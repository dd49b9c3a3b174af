// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }

        @Override
        public String toString() {
            return "Boolean";
        }
    };

    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::byteValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Byte value) {
            return ops.createByte(value);
        }

        @Override
        public String toString() {
            return "Byte";
        }
    };

    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Short> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::shortValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Short value) {
            return ops.createShort(value);
        }

        @Override
        public String toString() {
            return "Short";
        }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "Integer";
        }
    };

    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }

        @Override
        public String toString() {
            return "Long";
        }
    };

    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }

        @Override
        public String toString() {
            return "Float";
        }
    };

    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }

        @Override
        public String toString() {
            return "Double";
        }
    };

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return encoder.encode(input, ops, prefix);
            }
        };
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }
        };
    }

    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return new Codec<>() {
            // The codec is cached in a plain unsynchronized field. Two threads making the first
            // call at the same time may each run wrapped.apply. DataFixerUpper memoizes this
            // supplier, so it runs once.
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = wrapped.apply(this);
                return codec;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "RecursiveCodec[" + name + "]";
            }
        };
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return list(elementCodec, 0, Integer.MAX_VALUE);
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> elementCodec.parse(ops, t).ifSuccess(out::add).ifError(e -> errors.add(e.message())));
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), Pair.of(List.copyOf(out), ops.empty()));
                    if (out.size() < minSize || out.size() > maxSize) {
                        return DataResult.error(() -> "List has " + out.size() + " elements, expected " + minSize + ".." + maxSize);
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < minSize || input.size() > maxSize) {
                    return DataResult.error(() -> "List has " + input.size() + " elements, expected " + minSize + ".." + maxSize);
                }
                ListBuilder<T> builder = ops.listBuilder();
                for (E e : input) builder.add(elementCodec.encodeStart(ops, e));
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "ListCodec[" + elementCodec + "]";
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = elementCodec.parse(ops, p.getSecond());
                        k.ifError(e -> errors.add(e.message()));
                        v.ifError(e -> errors.add(e.message()));
                        if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors), Pair.of(Map.copyOf(out), ops.empty()));
                    return DataResult.success(Pair.of(java.util.Collections.unmodifiableMap(out), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
                    if (v.isError()) return DataResult.error(() -> v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                // Unlike DataFixerUpper, this stub ignores the prefix argument and returns a new
                // map built only from the entries. It also returns at the first key or value
                // error, where DataFixerUpper's map builder keeps going and gathers errors from
                // every entry.
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (left.isSuccess()) return left;
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (right.isSuccess()) return right;
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message()
                        + "; Second: " + right.error().get().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }
        };
    }

    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> first = primary.decode(ops, input);
                if (first.isSuccess()) return first;
                DataResult<Pair<A, T>> second = alternative.decode(ops, input).map(p -> Pair.of((A) p.getFirst(), p.getSecond()));
                return second.isSuccess() ? second : first;
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return primary.encode(input, ops, prefix);
            }
        };
    }

    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return RecordCodecHelpers.pair(first, second);
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = checkRange(min, max);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = checkRange(min, max);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double min, double max) {
        Function<Double, DataResult<Double>> check = checkRange(min, max);
        return DOUBLE.flatXmap(check, check);
    }

    static Codec<String> string(int minSize, int maxSize) {
        Function<String, DataResult<String>> check = s -> s.length() >= minSize && s.length() <= maxSize
                ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length outside of range [" + minSize + ":" + maxSize + "]");
        return STRING.flatXmap(check, check);
    }

    static Codec<String> sizeLimitedString(int maxSize) {
        return string(0, maxSize);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this, minSize, maxSize);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return list(this, 0, maxSize);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.ofNullable(a));
    }

    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, true).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.ofNullable(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode((A) a, ops, prefix));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    default Codec<A> orElse(A value) {
        return orElseGet(() -> value);
    }

    default Codec<A> orElseGet(Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value.get(), input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    /**
     * DataFixerUpper marks the returned codec with a stable lifecycle. This stub returns the same
     * codec unchanged, so its results carry no lifecycle.
     */
    default Codec<A> stable() {
        return this;
    }

    /**
     * DataFixerUpper tags the codec with a deprecated lifecycle that records since. This stub
     * ignores since and returns the codec unchanged.
     */
    default Codec<A> deprecated(int since) {
        return this;
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec);
    }

    /**
     * DataFixerUpper builds the dispatch codec and then marks it stable. Here it only calls
     * dispatch with the default "type" key and sets no lifecycle.
     */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch(type, codec);
    }
}
