// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.dimension;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension as a data pack writes it: its dimension type and its chunk generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
    /** The dimension type named by id, looked up in the registries of the {@link RegistryOps} it is read with. */
    private static final Codec<Holder<DimensionType>> TYPE = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<DimensionType>, T>> decode(DynamicOps<T> ops, T input) {
            // Takes only an id here, where Minecraft's codec also reads a dimension type written
            // inline in the file.
            return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> {
                ResourceKey<DimensionType> key = ResourceKey.create(Registries.DIMENSION_TYPE, pair.getFirst());
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "cannot look up dimension type " + key.location() + " without registries");
                Optional<? extends Holder<DimensionType>> holder = registryOps.<DimensionType>getter(Registries.DIMENSION_TYPE).flatMap(getter -> getter.get(key));
                return holder.<DataResult<Pair<Holder<DimensionType>, T>>>map(found -> DataResult.success(Pair.of(found, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "unknown dimension type " + key.location()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Holder<DimensionType> input, DynamicOps<T> ops, T prefix) {
            // A holder with no key gives an error here, where Minecraft writes the type out
            // inline.
            return input.unwrapKey()
                    .map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                    .orElseGet(() -> DataResult.error(() -> "cannot write an unregistered dimension type"));
        }
    };
    public static final Codec<LevelStem> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            TYPE.fieldOf("type").forGetter(LevelStem::type),
            ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator)
    ).apply(instance, LevelStem::new));
}
