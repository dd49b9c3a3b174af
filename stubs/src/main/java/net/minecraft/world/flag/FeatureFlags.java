// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry();
    public static final FeatureFlag VANILLA = REGISTRY.create("minecraft:vanilla");
    public static final FeatureFlag BUNDLE = REGISTRY.create("minecraft:bundle");
    public static final FeatureFlag TRADE_REBALANCE = REGISTRY.create("minecraft:trade_rebalance");
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of(VANILLA);
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
