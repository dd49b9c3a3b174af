// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

/** The terrain settings of a noise generator; the stand-in holds only the sea level. */
public record NoiseGeneratorSettings(int seaLevel) {
}
