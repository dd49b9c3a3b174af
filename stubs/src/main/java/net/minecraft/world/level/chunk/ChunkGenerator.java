// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A chunk generator: it holds its biome source (and, for noise, its settings). The stand-in generates no terrain but
 * the flat preset's layers; its surface heights describe flat ground up to the sea level of its settings.
 */
public class ChunkGenerator {
    private static final Codec<Holder<NoiseGeneratorSettings>> SETTINGS = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<NoiseGeneratorSettings>, T>> decode(DynamicOps<T> ops, T input) {
            return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> {
                ResourceKey<NoiseGeneratorSettings> key = ResourceKey.create(Registries.NOISE_SETTINGS, pair.getFirst());
                Optional<? extends Holder<NoiseGeneratorSettings>> holder = ops instanceof RegistryOps<T> registryOps
                        ? registryOps.<NoiseGeneratorSettings>getter(Registries.NOISE_SETTINGS).flatMap(getter -> getter.get(key))
                        : Optional.empty();
                return holder.<DataResult<Pair<Holder<NoiseGeneratorSettings>, T>>>map(found -> DataResult.success(Pair.of(found, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "unknown noise settings " + key.location()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Holder<NoiseGeneratorSettings> input, DynamicOps<T> ops, T prefix) {
            return input.unwrapKey()
                    .map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                    .orElseGet(() -> DataResult.error(() -> "cannot write unregistered noise settings"));
        }
    };
    private static final MapCodec<NoiseBasedChunkGenerator> NOISE_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            SETTINGS.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(instance, (biomes, settings) -> {
        NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(settings);
        ((ChunkGenerator) generator).biomeSource = biomes;
        return generator;
    }));
    /**
     * Only minecraft:noise decodes here, and any other type, flat included, throws; Minecraft
     * decodes each registered type and reports an unknown one as an error.
     */
    public static final Codec<ChunkGenerator> CODEC = ResourceLocation.CODEC.dispatch("type", ChunkGenerator::type, type -> switch (type.toString()) {
        case "minecraft:noise" -> NOISE_CODEC;
        default -> throw new IllegalArgumentException("no chunk generator of type " + type + " in the stand-in");
    });
    private static final int DEFAULT_SEA_LEVEL = 63;

    @Nullable
    private BiomeSource biomeSource;

    protected ChunkGenerator() {
    }

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    private ResourceLocation type() {
        if (this instanceof NoiseBasedChunkGenerator) return ResourceLocation.withDefaultNamespace("noise");
        // Writing any generator but the noise one throws here, FlatLevelSource included; Minecraft
        // writes each registered type.
        throw new IllegalStateException("cannot write a chunk generator of " + this.getClass().getName());
    }

    /** The biome source; a generator made without one has the default biome everywhere. */
    public BiomeSource getBiomeSource() {
        if (this.biomeSource == null) this.biomeSource = BiomeSource.fixed(Biome.defaultHolder(null));
        return this.biomeSource;
    }

    /** Fills a chunk made for the first time with the generator's terrain: none here. */
    public void fillFromNoise(LevelChunk chunk) {
    }

    public int getSeaLevel() {
        // Other generators, FlatLevelSource included, get 63 here, where Minecraft's flat
        // generator gives -63.
        return this instanceof NoiseBasedChunkGenerator noise ? noise.generatorSettings().value().seaLevel() : DEFAULT_SEA_LEVEL;
    }

    public int getMinY() {
        // Fixed at -64 here; Minecraft's noise generator reads its bottom from its noise settings.
        return -64;
    }

    /** One above the surface of the column: the top of the flat ground at sea level, inside the level's height. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Every column gets the clamped sea level, where Minecraft's noise generator samples each
        // column's terrain.
        return Math.max(level.getMinBuildHeight(), Math.min(this.getSeaLevel(), level.getMaxBuildHeight()));
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return this.getBaseHeight(x, z, type, level, random);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return this.getBaseHeight(x, z, type, level, random) - 1;
    }
}
