// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The settings of a configured feature. */
public interface FeatureConfiguration {
}
