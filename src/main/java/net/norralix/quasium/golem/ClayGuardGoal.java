package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the golem back to its bound guard mark once it has strayed beyond
 * STAY_RADIUS. Skipped while a golem program is running (GolemPrograms.running).
 */
final class ClayGuardGoal extends Goal {

    /**
     * This radius is compared squared, so 3 blocks becomes a distance squared of 9.
     */
    private static final double STAY_RADIUS = 3.0;
    private static final int RESCAN_TICKS = 40;

    private final ClayGolemEntity golem;
    private Vec3 post = Vec3.ZERO;
    private int nextScan;

    ClayGuardGoal(ClayGolemEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (GolemPrograms.running(golem)) return false;     // walking somewhere on purpose
        // The guard mark is looked up at most once every 40 ticks, which is 2s at 20 tps.
        if (golem.tickCount < nextScan) return false;
        nextScan = golem.tickCount + RESCAN_TICKS;
        BlockPos mark = golem.boundGuardMark();
        if (mark == null) return false;
        // The goal aims at the bottom centre of the mark block.
        post = Vec3.atBottomCenterOf(mark);
        return golem.distanceToSqr(post) > STAY_RADIUS * STAY_RADIUS;
    }

    @Override
    public boolean canContinueToUse() {
        // The goal stops when the path finishes or fails. After that, canUse waits for the next
        // scan.
        return !golem.getNavigation().isDone();
    }

    @Override
    public void start() {
        golem.getNavigation().moveTo(post.x, post.y, post.z, 1.0);
    }

    @Override
    public void stop() {
        golem.getNavigation().stop();
    }
}
