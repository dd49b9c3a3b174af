// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import net.minecraft.world.flag.FeatureFlagSet;

/** The data packs and feature flags a new world starts with; the stand-in keeps only the flags. */
public record WorldDataConfiguration(FeatureFlagSet enabledFeatures) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration(FeatureFlagSet.of());
}
