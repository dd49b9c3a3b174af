// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** One step of a placed feature: turns a position into the positions to go on with. Written with its "type". */
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.STRING.dispatch("type", PlacementModifier::type, PlacementModifier::codecOf);

    public abstract Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos);

    public abstract String type();

    private static MapCodec<? extends PlacementModifier> codecOf(String type) {
        return switch (type) {
            case "minecraft:count" -> CountPlacement.CODEC;
            case "minecraft:rarity_filter" -> RarityFilter.CODEC;
            case "minecraft:in_square" -> InSquarePlacement.CODEC;
            case "minecraft:biome" -> BiomeFilter.CODEC;
            case "minecraft:heightmap" -> HeightmapPlacement.CODEC;
            case "minecraft:height_range" -> HeightRangePlacement.CODEC;
            case "minecraft:block_predicate_filter" -> BlockPredicateFilter.CODEC;
            default -> null;
        };
    }
}
