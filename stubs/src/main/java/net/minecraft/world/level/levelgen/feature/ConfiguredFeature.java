// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature with its settings. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** {"type": feature id, "config": the feature's settings through its codec}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = BuiltInRegistries.FEATURE.byNameCodec()
            .dispatch((ConfiguredFeature<?, ?> configured) -> configured.feature(), feature -> configured((Feature) feature));
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> CODEC = RegistryFileCodec.create(Registries.CONFIGURED_FEATURE, DIRECT_CODEC);

    private static <FC extends FeatureConfiguration> MapCodec<ConfiguredFeature<FC, Feature<FC>>> configured(Feature<FC> feature) {
        return feature.configuredCodec().fieldOf("config").xmap(config -> new ConfiguredFeature<>(feature, config), ConfiguredFeature::config);
    }

    /**
     * Unlike vanilla, which places nothing and returns false when the level may not be written at
     * the origin, this places with no such check.
     */
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(Optional.of(this), level, chunkGenerator, random, origin, config));
    }
}
