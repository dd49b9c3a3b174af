// Stand-in for com.mojang (not served by any registry): only what quasium calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    default T emptyMap() {
        return createMap(Map.of());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);

    default T createMap(Stream<Pair<T, T>> map) {
        Map<T, T> out = new LinkedHashMap<>();
        map.forEach(p -> out.put(p.getFirst(), p.getSecond()));
        return createMap(out);
    }

    DataResult<Number> getNumberValue(T input);

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    default DataResult<Consumer<Consumer<T>>> getList(T input) {
        return getStream(input).map(stream -> {
            List<T> list = stream.toList();
            return consumer -> list.forEach(consumer);
        });
    }

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /**
     * Unlike DFU, whose default keeps the original T keys in the MapLike, this stub turns each key
     * into a String through getStringValue and silently drops any key for which that fails.
     */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(stream -> {
            Map<String, T> values = new LinkedHashMap<>();
            List<String> problems = new ArrayList<>();
            stream.forEach(p -> getStringValue(p.getFirst()).ifSuccess(key -> values.put(key, p.getSecond())));
            return MapLike.forMap(values, this);
        });
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No element " + key + " in the map") : DataResult.success(value);
        });
    }

    default DataResult<T> mergeToMap(T map, T key, T value) {
        Map<T, T> out = new LinkedHashMap<>();
        if (map != null && !map.equals(empty())) {
            DataResult<Stream<Pair<T, T>>> values = getMapValues(map);
            if (values.isError()) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
            values.getOrThrow().forEach(p -> out.put(p.getFirst(), p.getSecond()));
        }
        out.put(key, value);
        return DataResult.success(createMap(out));
    }

    default DataResult<T> mergeToList(T list, T value) {
        List<T> out = new ArrayList<>();
        if (list != null && !list.equals(empty())) {
            DataResult<Stream<T>> values = getStream(list);
            if (values.isError()) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
            values.getOrThrow().forEach(out::add);
        }
        out.add(value);
        return DataResult.success(createList(out.stream()));
    }

    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input == null || input.equals(empty())) return outOps.empty();
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            Map<U, U> out = new LinkedHashMap<>();
            map.getOrThrow().forEach(p -> out.put(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond())));
            return outOps.createMap(out);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return outOps.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) return outOps.createByte(b);
            if (n instanceof Short s) return outOps.createShort(s);
            if (n instanceof Integer i) return outOps.createInt(i);
            if (n instanceof Long l) return outOps.createLong(l);
            if (n instanceof Float f) return outOps.createFloat(f);
            if (n instanceof Double d) return outOps.createDouble(d);
            return outOps.createNumeric(n);
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) return outOps.createBoolean(bool.getOrThrow());
        return outOps.empty();
    }

    default ListBuilder<T> listBuilder() {
        return new ListBuilder<>(this);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }

    default boolean compressMaps() {
        return false;
    }
}
