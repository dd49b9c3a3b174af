// Stand-in for net.minecraft (not served by any registry): only what quasium's data uses.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Sets of registry elements in data: "#tag", one id, or a list of ids. */
public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        Codec<Either<String, List<String>>> raw = Codec.either(Codec.STRING, Codec.STRING.listOf());
        return new Codec<HolderSet<E>>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "cannot look up " + registryKey + " without registries");
                var getter = registryOps.<E>getter(registryKey);
                if (getter.isEmpty()) return DataResult.error(() -> "no registry " + registryKey);
                return raw.decode(ops, input).flatMap(pair -> pair.getFirst().map(
                        one -> one.startsWith("#")
                                ? getter.get().get(TagKey.create(registryKey, ResourceLocation.parse(one.substring(1))))
                                        .<DataResult<HolderSet<E>>>map(DataResult::success)
                                        .orElseGet(() -> DataResult.error(() -> "unknown tag " + one))
                                : elements(getter.get(), List.of(one)),
                        ids -> elements(getter.get(), ids)).map(set -> Pair.of(set, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                // No owner check is made, and an element without a key makes orElseThrow throw;
                // the game's codec checks the owner and reports such holders as a failed
                // DataResult.
                Either<String, List<String>> written = input.unwrapKey()
                        .<Either<String, List<String>>>map(tag -> Either.left("#" + tag.location()))
                        .orElseGet(() -> Either.right(input.stream().map(holder -> holder.unwrapKey().orElseThrow().location().toString()).toList()));
                return raw.encode(written, ops, prefix);
            }

            private DataResult<HolderSet<E>> elements(HolderGetter<E> getter, List<String> ids) {
                List<Holder<E>> holders = new ArrayList<>();
                for (String id : ids) {
                    var holder = getter.get(ResourceKey.create(registryKey, ResourceLocation.parse(id)));
                    if (holder.isEmpty()) return DataResult.error(() -> "unknown element " + id + " of " + registryKey.location());
                    holders.add(holder.get());
                }
                return DataResult.success(HolderSet.direct(holders));
            }
        };
    }
}
