// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** Repeats the position a number of times. */
public class CountPlacement extends PlacementModifier {
    /**
     * Only a plain int is read here; vanilla reads an int provider limited to 0 through 256 and
     * samples it for each position.
     */
    static final MapCodec<CountPlacement> CODEC = Codec.INT.fieldOf("count").xmap(CountPlacement::new, placement -> placement.count);
    private final int count;

    private CountPlacement(int count) {
        this.count = count;
    }

    public static CountPlacement of(int count) {
        return new CountPlacement(count);
    }

    @Override
    public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
        return IntStream.range(0, count).mapToObj(i -> pos);
    }

    @Override
    public String type() {
        return "minecraft:count";
    }
}
