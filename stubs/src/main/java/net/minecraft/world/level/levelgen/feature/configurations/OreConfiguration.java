// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public class OreConfiguration {
    public static class TargetBlockState {
    }
}
