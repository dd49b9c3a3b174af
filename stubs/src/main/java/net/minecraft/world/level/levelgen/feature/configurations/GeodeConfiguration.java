// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.GeodeBlockSettings;
import net.minecraft.world.level.levelgen.GeodeCrackSettings;
import net.minecraft.world.level.levelgen.GeodeLayerSettings;

public class GeodeConfiguration implements FeatureConfiguration {
    /**
     * In this stub every field is required and no value is range-checked. Minecraft's own codec
     * instead gives most of these fields a default when they are absent, bounds the two chance
     * fields and noise_multiplier to 0 to 1, and limits the three int providers to fixed ranges.
     */
    public static final Codec<GeodeConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            GeodeBlockSettings.CODEC.fieldOf("blocks").forGetter(config -> config.geodeBlockSettings),
            GeodeLayerSettings.CODEC.fieldOf("layers").forGetter(config -> config.geodeLayerSettings),
            GeodeCrackSettings.CODEC.fieldOf("crack").forGetter(config -> config.geodeCrackSettings),
            Codec.DOUBLE.fieldOf("use_potential_placements_chance").forGetter(config -> config.usePotentialPlacementsChance),
            Codec.DOUBLE.fieldOf("use_alternate_layer0_chance").forGetter(config -> config.useAlternateLayer0Chance),
            Codec.BOOL.fieldOf("placements_require_layer0_alternate").forGetter(config -> config.placementsRequireLayer0Alternate),
            IntProvider.CODEC.fieldOf("outer_wall_distance").forGetter(config -> config.outerWallDistance),
            IntProvider.CODEC.fieldOf("distribution_points").forGetter(config -> config.distributionPoints),
            IntProvider.CODEC.fieldOf("point_offset").forGetter(config -> config.pointOffset),
            Codec.INT.fieldOf("min_gen_offset").forGetter(config -> config.minGenOffset),
            Codec.INT.fieldOf("max_gen_offset").forGetter(config -> config.maxGenOffset),
            Codec.DOUBLE.fieldOf("noise_multiplier").forGetter(config -> config.noiseMultiplier),
            Codec.INT.fieldOf("invalid_blocks_threshold").forGetter(config -> config.invalidBlocksThreshold)
    ).apply(instance, GeodeConfiguration::new));

    public final GeodeBlockSettings geodeBlockSettings;
    public final GeodeLayerSettings geodeLayerSettings;
    public final GeodeCrackSettings geodeCrackSettings;
    public final double usePotentialPlacementsChance;
    public final double useAlternateLayer0Chance;
    public final boolean placementsRequireLayer0Alternate;
    public final IntProvider outerWallDistance;
    public final IntProvider distributionPoints;
    public final IntProvider pointOffset;
    public final int minGenOffset;
    public final int maxGenOffset;
    public final double noiseMultiplier;
    public final int invalidBlocksThreshold;

    public GeodeConfiguration(GeodeBlockSettings geodeBlockSettings, GeodeLayerSettings geodeLayerSettings,
            GeodeCrackSettings geodeCrackSettings, double usePotentialPlacementsChance, double useAlternateLayer0Chance,
            boolean placementsRequireLayer0Alternate, IntProvider outerWallDistance, IntProvider distributionPoints,
            IntProvider pointOffset, int minGenOffset, int maxGenOffset, double noiseMultiplier, int invalidBlocksThreshold) {
        this.geodeBlockSettings = geodeBlockSettings;
        this.geodeLayerSettings = geodeLayerSettings;
        this.geodeCrackSettings = geodeCrackSettings;
        this.usePotentialPlacementsChance = usePotentialPlacementsChance;
        this.useAlternateLayer0Chance = useAlternateLayer0Chance;
        this.placementsRequireLayer0Alternate = placementsRequireLayer0Alternate;
        this.outerWallDistance = outerWallDistance;
        this.distributionPoints = distributionPoints;
        this.pointOffset = pointOffset;
        this.minGenOffset = minGenOffset;
        this.maxGenOffset = maxGenOffset;
        this.noiseMultiplier = noiseMultiplier;
        this.invalidBlocksThreshold = invalidBlocksThreshold;
    }
}
