// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/** Moves the position onto the surface of the given kind (the first block above the top one that counts). */
public class HeightmapPlacement extends PlacementModifier {
    static final MapCodec<HeightmapPlacement> CODEC = Codec.STRING.xmap(Heightmap.Types::valueOf, Heightmap.Types::name).fieldOf("heightmap")
            .xmap(HeightmapPlacement::new, placement -> placement.heightmap);
    private final Heightmap.Types heightmap;

    private HeightmapPlacement(Heightmap.Types heightmap) {
        this.heightmap = heightmap;
    }

    public static HeightmapPlacement onHeightmap(Heightmap.Types heightmap) {
        return new HeightmapPlacement(heightmap);
    }

    @Override
    public Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            if (heightmap.isOpaque().test(level.getBlockState(at))) {
                return Stream.of(at.above());
            }
        }
        return Stream.empty();
    }

    @Override
    public String type() {
        return "minecraft:heightmap";
    }
}
