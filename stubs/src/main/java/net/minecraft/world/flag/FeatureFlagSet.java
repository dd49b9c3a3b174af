// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0L);
    private final long mask;

    FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    public static FeatureFlagSet of(FeatureFlag flag, FeatureFlag... more) {
        long mask = flag.mask;
        for (FeatureFlag other : more) mask |= other.mask;
        return new FeatureFlagSet(mask);
    }

    public boolean isEmpty() {
        return this.mask == 0L;
    }

    public boolean contains(FeatureFlag flag) {
        return (this.mask & flag.mask) != 0L;
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return (this.mask & ~other.mask) == 0L;
    }

    /**
     * The game's class also tracks each set's flag universe and throws when joining mismatched
     * ones; this stub only ORs the two masks.
     */
    public FeatureFlagSet join(FeatureFlagSet other) {
        return new FeatureFlagSet(this.mask | other.mask);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureFlagSet other && other.mask == this.mask;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.mask);
    }
}
