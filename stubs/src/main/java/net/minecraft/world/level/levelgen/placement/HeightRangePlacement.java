// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.VerticalAnchor;

/** Moves the position to a height drawn evenly between two anchors. */
public class HeightRangePlacement extends PlacementModifier {
    /** The height is written as vanilla's uniform height provider. */
    static final MapCodec<HeightRangePlacement> CODEC = RecordCodecBuilder.<HeightRangePlacement>create(instance -> instance.group(
            Codec.STRING.fieldOf("type").forGetter(placement -> "minecraft:uniform"),
            VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter(placement -> placement.minInclusive),
            VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter(placement -> placement.maxInclusive)
    ).apply(instance, (type, min, max) -> new HeightRangePlacement(min, max))).fieldOf("height");
    private final VerticalAnchor minInclusive;
    private final VerticalAnchor maxInclusive;

    private HeightRangePlacement(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static HeightRangePlacement uniform(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
        return new HeightRangePlacement(minInclusive, maxInclusive);
    }

    @Override
    public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
        int min = minInclusive.y();
        int max = maxInclusive.y();
        // The stored height "type" was dropped when decoding, so every height is drawn as uniform
        // here; vanilla picks the provider by that type, such as trapezoid.
        int y = min >= max ? min : min + random.nextInt(max - min + 1);
        return Stream.of(new BlockPos(pos.getX(), y, pos.getZ()));
    }

    @Override
    public String type() {
        return "minecraft:height_range";
    }
}
