// Stand-in for net.minecraft (not served by any registry): a data-pack registry element inside another one's
// data (placed and configured features), written by its key where it is registered, else in full.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new RegistryFileCodec<>(registryKey, elementCodec);
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        // A holder with a key is always written as its id here, whatever the ops. Minecraft writes
        // the full element when the ops are not RegistryOps.
        return input.unwrapKey().map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                .orElseGet(() -> elementCodec.encode(input.value(), ops, prefix));
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<Pair<ResourceLocation, T>> id = ResourceLocation.CODEC.decode(ops, input);
        if (id.result().isEmpty()) {
            return elementCodec.decode(ops, input).map(pair -> pair.mapFirst(Holder::direct));
        }
        ResourceKey<E> key = ResourceKey.create(registryKey, id.result().get().getFirst());
        // Without RegistryOps, this stub fails on an id. Minecraft decodes the input as an inline
        // element instead.
        if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "cannot look up " + key + " without registries");
        return registryOps.<E>getter(registryKey).flatMap(getter -> getter.get(key))
                .<DataResult<Pair<Holder<E>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
                .orElseGet(() -> DataResult.error(() -> "unknown element " + key));
    }
}
