// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.flag;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureFlagRegistry {
    private final Map<String, FeatureFlag> flags = new LinkedHashMap<>();

    FeatureFlag create(String name) {
        // Bits count up from zero with no check against the 64-flag limit that Minecraft's
        // registry builder enforces.
        FeatureFlag flag = new FeatureFlag(name, this.flags.size());
        this.flags.put(name, flag);
        return flag;
    }

    public FeatureFlagSet allFlags() {
        long mask = 0L;
        for (FeatureFlag flag : this.flags.values()) mask |= flag.mask;
        return new FeatureFlagSet(mask);
    }

    public FeatureFlagSet subset(FeatureFlag... flags) {
        long mask = 0L;
        for (FeatureFlag flag : flags) mask |= flag.mask;
        return new FeatureFlagSet(mask);
    }
}
