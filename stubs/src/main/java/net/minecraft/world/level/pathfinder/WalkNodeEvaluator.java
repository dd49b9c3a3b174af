// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class WalkNodeEvaluator {
    /** What a walker finds at a spot: open air over solid ground is walkable, beside water is a water border. */
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        BlockGetter level = mob.level();
        BlockState here = level.getBlockState(pos);
        if (!here.getFluidState().isEmpty()) return here.getFluidState().is(net.minecraft.tags.FluidTags.LAVA) ? PathType.LAVA : PathType.WATER;
        if (!here.isPathfindable(PathComputationType.LAND)) return PathType.BLOCKED;
        BlockState below = level.getBlockState(pos.below());
        if (!below.isFaceSturdy(level, pos.below(), Direction.UP) && below.getFluidState().isEmpty()) return PathType.OPEN;
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            if (!level.getBlockState(pos.relative(side)).getFluidState().isEmpty()) return PathType.WATER_BORDER;
        }
        return PathType.WALKABLE;
    }
}
