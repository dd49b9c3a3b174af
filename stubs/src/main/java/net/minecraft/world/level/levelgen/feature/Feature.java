// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.GeodeConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

/** Something worldgen places at a position, given its settings. */
public abstract class Feature<FC extends FeatureConfiguration> {
    /** Places the block where it can stay. */
    public static final Feature<SimpleBlockConfiguration> SIMPLE_BLOCK = register("simple_block", new Feature<>(SimpleBlockConfiguration.CODEC) {
        // Unlike vanilla, no upper half is added for a two-block-tall plant; vanilla places such a
        // plant whole, or not at all.
        @Override
        public boolean place(FeaturePlaceContext<SimpleBlockConfiguration> context) {
            BlockState state = context.config().toPlace().getState(context.random(), context.origin());
            if (!state.canSurvive(context.level(), context.origin())) return false;
            context.level().setBlock(context.origin(), state, Block.UPDATE_CLIENTS);
            return true;
        }
    });

    /** Tries the inner feature at random spots around the origin; true when one was placed. */
    public static final Feature<RandomPatchConfiguration> RANDOM_PATCH = register("random_patch", new Feature<>(RandomPatchConfiguration.CODEC) {
        @Override
        public boolean place(FeaturePlaceContext<RandomPatchConfiguration> context) {
            RandomPatchConfiguration config = context.config();
            RandomSource random = context.random();
            int placed = 0;
            for (int i = 0; i < config.tries(); i++) {
                BlockPos spot = context.origin().offset(
                        random.nextInt(config.xzSpread() + 1) - random.nextInt(config.xzSpread() + 1),
                        random.nextInt(config.ySpread() + 1) - random.nextInt(config.ySpread() + 1),
                        random.nextInt(config.xzSpread() + 1) - random.nextInt(config.xzSpread() + 1));
                if (config.feature().value().place(context.level(), context.chunkGenerator(), random, spot)) placed++;
            }
            return placed > 0;
        }
    });

    /** Replaces target blocks in a small blob of the vein's size around the origin. */
    public static final Feature<OreConfiguration> ORE = register("ore", new Feature<>(OreConfiguration.CODEC) {
        @Override
        public boolean place(FeaturePlaceContext<OreConfiguration> context) {
            OreConfiguration config = context.config();
            RandomSource random = context.random();
            WorldGenLevel level = context.level();
            boolean placed = false;
            BlockPos at = context.origin();
            for (int i = 0; i < config.size; i++) {
                BlockState current = level.getBlockState(at);
                for (OreConfiguration.TargetBlockState target : config.targetStates) {
                    if (target.target.test(current, random)) {
                        level.setBlock(at, target.state, Block.UPDATE_CLIENTS);
                        placed = true;
                        break;
                    }
                }
                at = at.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
            }
            return placed;
        }
    });

    /** Vanilla's geode, from its configuration. */
    public static final Feature<GeodeConfiguration> GEODE = register("geode", new GeodeFeature(GeodeConfiguration.CODEC));

    /** Places each layer's blocks in turn from the origin on, stopping where the predicate refuses. */
    public static final Feature<BlockColumnConfiguration> BLOCK_COLUMN = register("block_column", new Feature<>(BlockColumnConfiguration.CODEC) {
        @Override
        public boolean place(FeaturePlaceContext<BlockColumnConfiguration> context) {
            BlockColumnConfiguration config = context.config();
            BlockPos at = context.origin();
            boolean placed = false;
            for (BlockColumnConfiguration.Layer layer : config.layers()) {
                int height = layer.height().sample(context.random());
                for (int i = 0; i < height; i++) {
                    if (!config.allowedPlacement().test(context.level(), at)) return placed;
                    context.level().setBlock(at, layer.state().getState(context.random(), at), Block.UPDATE_CLIENTS);
                    placed = true;
                    at = at.relative(config.direction());
                }
            }
            return placed;
        }
    });

    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    private static <C extends FeatureConfiguration, F extends Feature<C>> F register(String name, F feature) {
        return Registry.register(BuiltInRegistries.FEATURE, name, feature);
    }

    public Codec<FC> configuredCodec() {
        return configuredCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
