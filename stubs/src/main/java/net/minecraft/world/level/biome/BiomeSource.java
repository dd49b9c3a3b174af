// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Where biomes lie: a fixed source (one biome everywhere) or a multi-noise source (the listed biome nearest to the
 * sampled climate point), read from a dimension's {@code biome_source} the way Minecraft writes it.
 */
public abstract class BiomeSource {
    /** A biome named by id, resolved against the registries of the {@link RegistryOps} it is read with. */
    private static final Codec<Holder<Biome>> BIOME = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            // Only an id is read here, while Minecraft's biome codec also accepts a biome written
            // out in full.
            return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> {
                ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, pair.getFirst());
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "cannot look up biome " + key.location() + " without registries");
                Optional<HolderGetter<Biome>> getter = registryOps.getter(Registries.BIOME);
                Optional<? extends Holder<Biome>> holder = getter.flatMap(biomes -> biomes.get(key));
                return holder.<DataResult<Pair<Holder<Biome>, T>>>map(found -> DataResult.success(Pair.of(found, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "unknown biome " + key.location()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Holder<Biome> input, DynamicOps<T> ops, T prefix) {
            return input.unwrapKey()
                    .map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                    .orElseGet(() -> DataResult.error(() -> "cannot write an unregistered biome"));
        }
    };
    private static final MapCodec<Fixed> FIXED_CODEC = BIOME.fieldOf("biome").xmap(Fixed::new, Fixed::biome);
    /**
     * Each parameter is a single number here, a missing one counts as 0 and there is no offset;
     * Minecraft requires all six, takes a [min, max] range for each and reads an offset, so a
     * range fails to decode here.
     */
    private static final Codec<Climate.TargetPoint> PARAMETERS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("temperature", 0.0F).forGetter(point -> point.temperature() / 10000.0F),
            Codec.FLOAT.optionalFieldOf("humidity", 0.0F).forGetter(point -> point.humidity() / 10000.0F),
            Codec.FLOAT.optionalFieldOf("continentalness", 0.0F).forGetter(point -> point.continentalness() / 10000.0F),
            Codec.FLOAT.optionalFieldOf("erosion", 0.0F).forGetter(point -> point.erosion() / 10000.0F),
            Codec.FLOAT.optionalFieldOf("depth", 0.0F).forGetter(point -> point.depth() / 10000.0F),
            Codec.FLOAT.optionalFieldOf("weirdness", 0.0F).forGetter(point -> point.weirdness() / 10000.0F)
    ).apply(instance, Climate::target));
    private static final Codec<Pair<Climate.TargetPoint, Holder<Biome>>> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BIOME.fieldOf("biome").forGetter(Pair::getSecond),
            PARAMETERS_CODEC.fieldOf("parameters").forGetter(Pair::getFirst)
    ).apply(instance, (biome, point) -> Pair.of(point, biome)));
    /**
     * Only an explicit biome list is read, while Minecraft also accepts a preset name in its
     * place.
     */
    private static final MapCodec<MultiNoise> MULTI_NOISE_CODEC = ENTRY_CODEC.listOf().fieldOf("biomes").xmap(MultiNoise::new, MultiNoise::entries);

    public static final Codec<BiomeSource> CODEC = ResourceLocation.CODEC.dispatch("type", BiomeSource::type, type -> switch (type.toString()) {
        case "minecraft:fixed" -> FIXED_CODEC;
        case "minecraft:multi_noise" -> MULTI_NOISE_CODEC;
        // Types that Minecraft reads, such as minecraft:checkerboard or minecraft:the_end, throw
        // here.
        default -> throw new IllegalArgumentException("no biome source of type " + type + " in the stand-in");
    });

    protected abstract ResourceLocation type();

    /** The biome at quarter coordinates (block coordinates divided by four). */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);

    public abstract Set<Holder<Biome>> possibleBiomes();

    public static BiomeSource fixed(Holder<Biome> biome) {
        return new Fixed(biome);
    }

    private static final class Fixed extends BiomeSource {
        private final Holder<Biome> biome;

        private Fixed(Holder<Biome> biome) {
            this.biome = biome;
        }

        Holder<Biome> biome() {
            return this.biome;
        }

        @Override
        protected ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("fixed");
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            return this.biome;
        }

        @Override
        public Set<Holder<Biome>> possibleBiomes() {
            return Set.of(this.biome);
        }
    }

    private static final class MultiNoise extends BiomeSource {
        private final List<Pair<Climate.TargetPoint, Holder<Biome>>> entries;

        private MultiNoise(List<Pair<Climate.TargetPoint, Holder<Biome>>> entries) {
            this.entries = List.copyOf(entries);
        }

        List<Pair<Climate.TargetPoint, Holder<Biome>>> entries() {
            return this.entries;
        }

        @Override
        protected ResourceLocation type() {
            return ResourceLocation.withDefaultNamespace("multi_noise");
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            Climate.TargetPoint at = sampler.sample(x, y, z);
            Pair<Climate.TargetPoint, Holder<Biome>> best = this.entries.getFirst();
            for (Pair<Climate.TargetPoint, Holder<Biome>> entry : this.entries) {
                // Entries are compared as points by squared distance, and the earlier one wins a
                // tie, while Minecraft measures distance to each entry's parameter ranges and adds
                // its offset.
                if (entry.getFirst().distanceSquared(at) < best.getFirst().distanceSquared(at)) best = entry;
            }
            return best.getSecond();
        }

        @Override
        public Set<Holder<Biome>> possibleBiomes() {
            Set<Holder<Biome>> biomes = new LinkedHashSet<>();
            for (Pair<Climate.TargetPoint, Holder<Biome>> entry : this.entries) biomes.add(entry.getSecond());
            return biomes;
        }
    }
}
