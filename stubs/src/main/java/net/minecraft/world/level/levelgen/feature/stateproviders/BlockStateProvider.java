// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Gives the block state a feature places at a position. */
public abstract class BlockStateProvider {
    public static BlockStateProvider simple(Block block) {
        return simple(block.defaultBlockState());
    }

    public static BlockStateProvider simple(BlockState state) {
        return new BlockStateProvider() {
            @Override
            public BlockState getState(RandomSource random, BlockPos pos) {
                return state;
            }
        };
    }

    public abstract BlockState getState(RandomSource random, BlockPos pos);
}
