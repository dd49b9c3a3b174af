package net.norralix.quasium.smokelands.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;

/**
 * Dream quartz slowly grows: on a random tick it may sprout a quartz bud onto an adjacent air or
 * smoke-fluid source block, or widen a bud facing that way into a cluster.
 */
public class BuddingDreamQuartzBlock extends Block {
    public static final MapCodec<BuddingDreamQuartzBlock> CODEC = simpleCodec(BuddingDreamQuartzBlock::new);

    /**
     * Includes up and down, so buds can grow on all six faces.
     */
    private static final Direction[] SIDES = Direction.values();

    public BuddingDreamQuartzBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A 1-in-5 chance, then one of six faces, gives any single face a 1/30 chance per random
        // tick.
        if (random.nextInt(5) == 0) {
            grow(level, pos, SIDES[random.nextInt(SIDES.length)]);
        }
    }

    /**
     * Grows a bud onto the given face, or widens an existing bud on that face into a cluster.
     * Returns whether anything grew.
     */
    public static boolean grow(ServerLevel level, BlockPos budding, Direction side) {
        BlockPos target = budding.relative(side);
        BlockState targetState = level.getBlockState(target);
        Block next = null;
        // Only a smoke source is replaced. Flowing smoke fluid and every other block block growth
        // on that face.
        if (targetState.isAir() || targetState.getFluidState().isSourceOfType(SmokeFluids.SOURCE.get())) {
            next = SmokelandsBlocks.DREAM_QUARTZ_BUD.get();
        } else if (targetState.is(SmokelandsBlocks.DREAM_QUARTZ_BUD.get())
                && targetState.getValue(AmethystClusterBlock.FACING) == side) {
            next = SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get();
        }
        if (next == null) {
            return false;
        }
        // Both bud and cluster must define AmethystClusterBlock.FACING, or setValue throws. The
        // new state always points outward along side.
        level.setBlockAndUpdate(target, next.defaultBlockState().setValue(AmethystClusterBlock.FACING, side));
        return true;
    }
}
