package net.norralix.quasium.golem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * Shared walk-to-one-target behaviour: navigate to a point beside a target,
 * report arrival, and notice when the golem has stopped making progress.
 * Pass the goal's arrival range to {@link #arrived(double)}.
 */
final class ClayTrek {

    /**
     * 20 ticks times 4 checks gives 80 ticks without progress before stuck() reports true.
     */
    private static final int CHECK_TICKS = 20;      // stuck check
    private static final int STUCK_CHECKS = 4;      // ~4s going nowhere
    /**
     * Moving less than 0.25 block between checks counts as a stall, which is 0.0625 squared.
     */
    private static final double MOVED_SQR = 0.25 * 0.25;

    private final WorkerGolem golem;
    private Vec3 spot = Vec3.ZERO;
    private Vec3 stand = Vec3.ZERO;         // where to stand: beside a ripe crop, not on it
    private Vec3 last = Vec3.ZERO;
    private int stalls;

    ClayTrek(WorkerGolem golem) {
        this.golem = golem;
    }

    /** Start walking to {@code target}. */
    void to(Vec3 target) {
        spot = target;
        // The golem walks to stand, but arrival is still measured against spot.
        stand = beside(target);
        last = golem.position();
        stalls = 0;
        golem.getNavigation().moveTo(stand.x, stand.y, stand.z, 1.0);
    }

    /** Within {@code reach} of the target. */
    boolean arrived(double reach) {
        return golem.distanceToSqr(spot) <= reach * reach;
    }

    /** For a fully grown crop, the nearest free walkable spot beside it; otherwise the target. */
    private Vec3 beside(Vec3 target) {
        BlockPos crop = BlockPos.containing(target);
        BlockState state = golem.level().getBlockState(crop);
        // Only fully grown crops get a side spot. Anything else is walked to directly.
        if (!(state.getBlock() instanceof CropBlock block) || !block.isMaxAge(state)) return target;
        Vec3 best = target;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos near = crop.relative(side);
            Vec3 option = Vec3.atBottomCenterOf(near);
            if (!free(near)) continue;
            // best == target means no side has been picked yet. If no side is free, the target
            // itself is kept.
            if (best == target || golem.distanceToSqr(option) < golem.distanceToSqr(best)) {
                best = option;
            }
        }
        return best;
    }

    private boolean free(BlockPos pos) {
        PathType type = WalkNodeEvaluator.getPathTypeStatic(golem, pos);
        // Crop blocks are excluded, so the golem never plans to stand on another crop.
        return (type == PathType.WALKABLE || type == PathType.WATER_BORDER)
                && !isCrop(pos);
    }

    private boolean isCrop(BlockPos pos) {
        return golem.level().getBlockState(pos).getBlock() instanceof CropBlock;
    }

    /** Call each tick; true once the golem has stalled for STUCK_CHECKS checks in a row. */
    boolean stuck() {
        // This only acts on every 20th tick, so it must be called each tick, or the check ticks
        // can be missed.
        if (golem.tickCount % CHECK_TICKS != 0) return false;
        stalls = golem.position().distanceToSqr(last) > MOVED_SQR ? 0 : stalls + 1;
        last = golem.position();
        // A path that ended or failed is re-issued so the golem keeps trying. Stalls keep counting
        // meanwhile.
        if (golem.getNavigation().isDone()) {
            golem.getNavigation().moveTo(stand.x, stand.y, stand.z, 1.0);
        }
        return stalls >= STUCK_CHECKS;
    }
}
