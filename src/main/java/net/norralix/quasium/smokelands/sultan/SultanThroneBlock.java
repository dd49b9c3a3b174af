package net.norralix.quasium.smokelands.sultan;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Sultan's throne in the middle of his arena. Its scheduled tick looks for a challenger to
 * wake the Sultan for, and comes back every two seconds.
 */
public class SultanThroneBlock extends Block {

    private static final int RECHECK_TICKS = 40;

    public SultanThroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        SultanArena.of(level).wake(level, pos);
        level.scheduleTick(pos, this, RECHECK_TICKS);
    }
}
