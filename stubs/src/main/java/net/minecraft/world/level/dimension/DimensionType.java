// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale, int minY, int height, int logicalHeight) {
    public static final int MIN_Y = -2032;

    public boolean hasFixedTime() {
        return false;
    }
}
