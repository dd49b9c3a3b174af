// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;

/** The seeded noise state of a generator: here the settings and the seed it was made from. */
public final class RandomState {
    private final NoiseGeneratorSettings settings;
    private final long seed;

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        this.settings = settings;
        this.seed = seed;
    }

    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<?> noises, long seed) {
        return new RandomState(settings, seed);
    }

    public NoiseGeneratorSettings settings() {
        return settings;
    }

    /** The climate sampler: the stand-in generates no climate noise, so it is the empty sampler. */
    public net.minecraft.world.level.biome.Climate.Sampler sampler() {
        return net.minecraft.world.level.biome.Climate.empty();
    }

    public long seed() {
        return seed;
    }
}
