// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.lang.reflect.Method;
import java.util.function.Function;

/** The stand-in's way of writing loot as JSON (for datagen): each part writes itself. */
public final class LootJson {
    private LootJson() {
    }

    /** A codec that writes and reads through the part's own JSON form. */
    public static <A> Codec<A> codec(Function<A, JsonElement> writer, Function<JsonElement, A> reader) {
        return Codec.of(
                new com.mojang.serialization.Encoder<A>() {
                    @Override
                    public <T> DataResult<T> encode(A input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
                        return DataResult.success(JsonOps.INSTANCE.convertTo(ops, writer.apply(input)));
                    }
                },
                new com.mojang.serialization.Decoder<A>() {
                    @Override
                    public <T> DataResult<com.mojang.datafixers.util.Pair<A, T>> decode(com.mojang.serialization.DynamicOps<T> ops, T input) {
                        try {
                            return DataResult.success(com.mojang.datafixers.util.Pair.of(reader.apply(ops.convertTo(JsonOps.INSTANCE, input)), ops.empty()));
                        } catch (RuntimeException e) {
                            return DataResult.error(e::getMessage);
                        }
                    }
                });
    }

    /** Writes a part of a type the mod registered itself, through the type's codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static JsonObject viaCodec(Object type, MapCodec codec, Object value, String registryField) {
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(registryName(registryField, type)));
        if (codec != null) {
            Object body = codec.codec().encodeStart(JsonOps.INSTANCE, value).result().orElse(null);
            if (body instanceof JsonObject object) object.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        }
        return json;
    }

    /** The name of a registered loot type, looked up in the built-in registry of that name if it has one. */
    private static Object registryName(String registryField, Object type) {
        try {
            Object registry = Class.forName("net.minecraft.core.registries.BuiltInRegistries").getField(registryField).get(null);
            for (Method method : registry.getClass().getMethods()) {
                if (method.getName().equals("getKey") && method.getParameterCount() == 1) {
                    Object key = method.invoke(registry, type);
                    if (key != null) return key;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // not known: the class name stands in
        }
        return type.getClass().getName();
    }
}
