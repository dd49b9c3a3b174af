// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The terrain settings of a noise generator; the stand-in holds only the sea level. */
public record NoiseGeneratorSettings(int seaLevel) {
    /** The field of a noise settings file that the stand-in keeps; the others are read past. */
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("sea_level").forGetter(NoiseGeneratorSettings::seaLevel)
    ).apply(instance, NoiseGeneratorSettings::new));
}
