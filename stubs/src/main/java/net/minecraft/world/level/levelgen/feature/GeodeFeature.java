// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.GeodeBlockSettings;
import net.minecraft.world.level.levelgen.GeodeLayerSettings;
import net.minecraft.world.level.levelgen.feature.configurations.GeodeConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A geode: shells of outer, middle and inner layer around a filled hollow, buds on the budding
 * blocks. The shells are the level sets of a sum of inverse distances to a few random points near
 * the centre (no noise, no cracks in the stand-in).
 */
public class GeodeFeature extends Feature<GeodeConfiguration> {
    public GeodeFeature(Codec<GeodeConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<GeodeConfiguration> context) {
        GeodeConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        GeodeBlockSettings blocks = config.geodeBlockSettings;
        GeodeLayerSettings layers = config.geodeLayerSettings;

        List<BlockPos> points = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        int pointCount = config.distributionPoints.sample(random);
        int invalid = 0;
        for (int i = 0; i < pointCount; i++) {
            BlockPos point = origin.offset(config.outerWallDistance.sample(random), config.outerWallDistance.sample(random),
                    config.outerWallDistance.sample(random));
            BlockState there = level.getBlockState(point);
            if (there.isAir() || there.is(blocks.invalidBlocks)) {
                if (++invalid > config.invalidBlocksThreshold) return false;
            }
            points.add(point);
            offsets.add(config.pointOffset.sample(random));
        }

        double bonus = (double) points.size() / config.outerWallDistance.getMaxValue();
        double filling = 1.0 / Math.sqrt(layers.filling);
        double inner = 1.0 / Math.sqrt(layers.innerLayer + bonus);
        double middle = 1.0 / Math.sqrt(layers.middleLayer + bonus);
        double outer = 1.0 / Math.sqrt(layers.outerLayer + bonus);

        List<BlockPos> budding = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(config.minGenOffset, config.minGenOffset, config.minGenOffset),
                origin.offset(config.maxGenOffset, config.maxGenOffset, config.maxGenOffset))) {
            double sum = 0.0;
            for (int i = 0; i < points.size(); i++) {
                sum += 1.0 / Math.sqrt(pos.distSqr(points.get(i)) + offsets.get(i));
            }
            if (sum < outer || level.getBlockState(pos).is(blocks.cannotReplace)) continue;
            BlockPos at = pos.immutable();
            if (sum >= filling) {
                level.setBlock(at, blocks.fillingProvider.getState(random, at), Block.UPDATE_CLIENTS);
            } else if (sum >= inner) {
                boolean alternate = random.nextFloat() < config.useAlternateLayer0Chance;
                BlockStateProvider layer = alternate ? blocks.alternateInnerLayerProvider : blocks.innerLayerProvider;
                level.setBlock(at, layer.getState(random, at), Block.UPDATE_CLIENTS);
                if ((alternate || !config.placementsRequireLayer0Alternate)
                        && random.nextFloat() < config.usePotentialPlacementsChance) {
                    budding.add(at);
                }
            } else if (sum >= middle) {
                level.setBlock(at, blocks.middleLayerProvider.getState(random, at), Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(at, blocks.outerLayerProvider.getState(random, at), Block.UPDATE_CLIENTS);
            }
        }

        if (!blocks.innerPlacements.isEmpty()) {
            for (BlockPos at : budding) {
                BlockState bud = blocks.innerPlacements.get(random.nextInt(blocks.innerPlacements.size()));
                for (Direction direction : Direction.values()) {
                    if (bud.hasProperty(BlockStateProperties.FACING)) bud = bud.setValue(BlockStateProperties.FACING, direction);
                    BlockPos spot = at.relative(direction);
                    // Only air takes a bud here. Vanilla also accepts a water source block there,
                    // and sets the bud's waterlogged property when it has one.
                    if (level.getBlockState(spot).isAir()) {
                        level.setBlock(spot, bud, Block.UPDATE_CLIENTS);
                        break;
                    }
                }
            }
        }
        return true;
    }
}
