// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale, int minY, int height, int logicalHeight) {
    public static final int MIN_Y = -2032;
    /** The fields of a dimension type file that the stand-in keeps; the others are read past. */
    public static final com.mojang.serialization.Codec<DimensionType> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
            com.mojang.serialization.Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            com.mojang.serialization.Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            com.mojang.serialization.Codec.BOOL.fieldOf("ultrawarm").forGetter(DimensionType::ultraWarm),
            com.mojang.serialization.Codec.BOOL.fieldOf("natural").forGetter(DimensionType::natural),
            com.mojang.serialization.Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            com.mojang.serialization.Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            com.mojang.serialization.Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            com.mojang.serialization.Codec.INT.fieldOf("logical_height").forGetter(DimensionType::logicalHeight)
    ).apply(instance, DimensionType::new));

    public boolean hasFixedTime() {
        // Fixed at false here; Minecraft answers whether the type sets a fixed time of day.
        return false;
    }
}
