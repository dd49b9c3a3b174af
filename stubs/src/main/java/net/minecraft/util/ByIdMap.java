// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public class ByIdMap {
    @SuppressWarnings("unchecked")
    private static <T> T[] createSortedArray(ToIntFunction<T> keyExtractor, T[] values) {
        // An empty array passes in this stub, unlike the public ByIdMap, which rejects it.
        int size = values.length;
        T[] sorted = (T[]) new Object[size];
        for (T value : values) {
            int id = keyExtractor.applyAsInt(value);
            if (id < 0 || id >= size) throw new IllegalArgumentException("Values are not continous, found index " + id + " for value " + value);
            if (sorted[id] != null) throw new IllegalArgumentException("Duplicate entry on id " + id + ": current=" + value + ", previous=" + sorted[id]);
            sorted[id] = value;
        }
        return sorted;
    }

    public static <T> IntFunction<T> continuous(ToIntFunction<T> keyExtractor, T[] values, OutOfBoundsStrategy strategy) {
        T[] sorted = createSortedArray(keyExtractor, values);
        int size = sorted.length;
        return switch (strategy) {
            case ZERO -> id -> id >= 0 && id < size ? sorted[id] : sorted[0];
            case WRAP -> id -> sorted[Math.floorMod(id, size)];
            case CLAMP -> id -> sorted[Mth.clamp(id, 0, size - 1)];
        };
    }

    public static <T> IntFunction<T> sparse(ToIntFunction<T> keyExtractor, T[] values, T fallback) {
        java.util.Map<Integer, T> byId = new java.util.HashMap<>();
        // Duplicate ids keep the last value in this stub; the public ByIdMap throws on them.
        for (T value : values) byId.put(keyExtractor.applyAsInt(value), value);
        return id -> byId.getOrDefault(id, fallback);
    }

    public enum OutOfBoundsStrategy {
        ZERO,
        WRAP,
        CLAMP
    }
}
