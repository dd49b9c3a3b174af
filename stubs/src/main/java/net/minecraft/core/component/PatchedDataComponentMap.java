// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(patch);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> value = patch.get(type);
        return value != null ? (T) value.orElse(null) : prototype.get(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        Object previous = get(type);
        if (value == null) {
            removeInternal(type);
        } else if (value.equals(prototype.get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        @SuppressWarnings("unchecked") T cast = (T) previous;
        return cast;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        removeInternal(type);
        return previous;
    }

    private void removeInternal(DataComponentType<?> type) {
        if (prototype.has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
    }

    public void applyPatch(DataComponentPatch componentPatch) {
        componentPatch.map.forEach((type, value) -> {
            if (value.isPresent()) {
                if (value.get().equals(prototype.get(type))) {
                    patch.remove(type);
                } else {
                    patch.put(type, value);
                }
            } else {
                removeInternal(type);
            }
        });
    }

    public void restorePatch(DataComponentPatch componentPatch) {
        patch.clear();
        patch.putAll(componentPatch.map);
    }

    public void clearPatch() {
        patch.clear();
    }

    public void setAll(DataComponentMap components) {
        for (TypedDataComponent<?> component : components) component.applyTo(this);
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new LinkedHashMap<>(patch));
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                keys.add(type);
            } else {
                keys.remove(type);
            }
        });
        return keys;
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        Optional<?> value = patch.get(type);
        return value != null ? value.isPresent() : prototype.has(type);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PatchedDataComponentMap other && other.prototype.equals(prototype) && other.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return prototype.hashCode() + patch.hashCode() * 31;
    }

    @Override
    public String toString() {
        // The game prints the merged components as type=>value pairs, whereas this stub prints the
        // prototype and the patch side by side.
        return "{" + prototype + " + " + asPatch() + "}";
    }
}
