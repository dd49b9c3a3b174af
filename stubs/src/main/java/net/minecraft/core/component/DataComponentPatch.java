// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                entries.forEach(p -> {
                    String key = ops.getStringValue(p.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) {
                        errors.add("Unknown component type: " + key);
                    } else if (removed) {
                        // A "!" key removes a transient type here without error, while Minecraft
                        // rejects a transient type in any patch key, removed or not.
                        map.put(type, Optional.empty());
                    } else if (type.codec() == null) {
                        errors.add("Transient component " + key + " in a patch");
                    } else {
                        type.codec().parse(ops, p.getSecond()).ifSuccess(v -> map.put(type, Optional.of(v)))
                                .ifError(e -> errors.add(key + ": " + e.message()));
                    }
                });
                if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
                return DataResult.success(Pair.of(map.isEmpty() ? EMPTY : new DataComponentPatch(map), ops.empty()));
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                DataComponentType type = e.getKey();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) return DataResult.error(() -> "Unregistered component type " + type);
                // A removed transient type is still written as "!id" here, while Minecraft leaves
                // transient types, both added and removed, out of the encoded patch.
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                } else if (type.codec() != null) {
                    DataResult<T> value = type.codec().encodeStart(ops, e.getValue().get());
                    if (value.isError()) return DataResult.error(() -> id + ": " + value.error().get().message());
                    out.put(ops.createString(id.toString()), value.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(out));
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public DataComponentPatch decode(RegistryFriendlyByteBuf buffer) {
            int added = VarInt.read(buffer);
            int removed = VarInt.read(buffer);
            Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
            for (int i = 0; i < added; i++) {
                DataComponentType type = DataComponentType.STREAM_CODEC.decode(buffer);
                map.put(type, Optional.of(type.streamCodec().decode(buffer)));
            }
            for (int i = 0; i < removed; i++) map.put(DataComponentType.STREAM_CODEC.decode(buffer), Optional.empty());
            return map.isEmpty() ? EMPTY : new DataComponentPatch(map);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buffer, DataComponentPatch patch) {
            List<Map.Entry<DataComponentType<?>, Optional<?>>> added = patch.map.entrySet().stream().filter(e -> e.getValue().isPresent()).toList();
            List<Map.Entry<DataComponentType<?>, Optional<?>>> removed = patch.map.entrySet().stream().filter(e -> e.getValue().isEmpty()).toList();
            VarInt.write(buffer, added.size());
            VarInt.write(buffer, removed.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : added) {
                DataComponentType type = e.getKey();
                DataComponentType.STREAM_CODEC.encode(buffer, type);
                type.streamCodec().encode(buffer, e.getValue().get());
            }
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : removed) DataComponentType.STREAM_CODEC.encode(buffer, e.getKey());
        }
    };
    final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public DataComponentPatch forget(java.util.function.Predicate<DataComponentType<?>> predicate) {
        if (isEmpty()) return EMPTY;
        Map<DataComponentType<?>, Optional<?>> copy = new LinkedHashMap<>(map);
        copy.keySet().removeIf(predicate);
        return copy.isEmpty() ? EMPTY : new DataComponentPatch(copy);
    }

    public SplitResult split() {
        if (isEmpty()) return SplitResult.EMPTY;
        DataComponentMap.Builder added = DataComponentMap.builder();
        Set<DataComponentType<?>> removed = new java.util.LinkedHashSet<>();
        map.forEach((type, value) -> {
            if (value.isPresent()) {
                added.map(type, value.get());
            } else {
                removed.add(type);
            }
        });
        return new SplitResult(added.build(), removed);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DataComponentPatch other && other.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        map.forEach((type, value) -> {
            if (out.length() > 1) out.append(", ");
            out.append(value.isPresent() ? type + "=>" + value.get() : "!" + type);
        });
        return out.append('}').toString();
    }

    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {
        public static final SplitResult EMPTY = new SplitResult(DataComponentMap.EMPTY, Set.of());
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public <T> Builder set(TypedDataComponent<T> component) {
            return set(component.type(), component.value());
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
