// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.flag;

public class FeatureFlag {
    final String name;
    final long mask;

    FeatureFlag(String name, int bit) {
        this.name = name;
        this.mask = 1L << bit;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
