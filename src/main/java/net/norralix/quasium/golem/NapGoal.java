package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Walks a golem that wants a bed to the nearest free one and lays it down there; while it
 * sleeps, the goal holds it still. Beds it cannot reach are marked and skipped.
 */
final class NapGoal extends Goal {

    private static final int BED_RADIUS = 24;
    private static final int RESCAN_TICKS = 40;
    private static final double REACH = 1.6D;

    private final ClayGolemEntity golem;
    private final ClayTrek trek;

    @Nullable
    private BlockPos bed;
    private int nextScan;

    NapGoal(ClayGolemEntity golem) {
        this.golem = golem;
        this.trek = new ClayTrek(golem);
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Nullable
    private GolemNap nap() {
        return golem.getExistingData(SmokeMarks.NAP).orElse(null);
    }

    @Override
    public boolean canUse() {
        GolemNap nap = nap();
        if (nap == null) return false;
        // A sleeping golem keeps the goal running without rescanning. tick() then holds it still.
        if (nap.asleep) return true;
        // Bed searches run at most every RESCAN_TICKS, 40 ticks or 2 seconds at 20 ticks per
        // second, whether or not the last one found a bed.
        if (!nap.wantsBed || golem.tickCount < nextScan) return false;
        nextScan = golem.tickCount + RESCAN_TICKS;
        bed = nearestBed();
        return bed != null;
    }

    @Override
    public boolean canContinueToUse() {
        GolemNap nap = nap();
        if (nap == null) return false;
        if (nap.asleep) return true;
        // A bed taken or lost underway ends the walk.
        return nap.wantsBed && bed != null && free(bed);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        if (bed == null) return;
        golem.note("nap_walk", bed);
        trek.to(Vec3.atCenterOf(bed));
    }

    @Override
    public void stop() {
        bed = null;
        golem.getNavigation().stop();
        // Ending the goal for any reason wakes the golem.
        if (golem.isSleeping()) golem.stopSleeping();
    }

    @Override
    public void tick() {
        GolemNap nap = nap();
        // Asleep, without a bed or kicked awake (wantsBed already cleared), the goal only keeps
        // navigation stopped. A dropped bed or a kick then fails canContinueToUse and ends the goal.
        if (nap == null || nap.asleep || bed == null || !nap.wantsBed) {
            golem.getNavigation().stop();
            return;
        }
        // Arrival means within REACH, 1.6 blocks, of the bed's centre.
        if (trek.arrived(REACH)) {
            lieDown(nap, bed);
        } else if (trek.stuck()) {
            // Marking the bed makes free() reject it, so later scans pass over it.
            golem.markUnreachable(bed);
            bed = null;
        }
    }

    private void lieDown(GolemNap nap, BlockPos at) {
        golem.getNavigation().stop();
        golem.startSleeping(at);
        nap.asleep = true;
        // Clearing wantsBed stops canUse from searching again once the golem wakes, until
        // something sets it anew.
        nap.wantsBed = false;
        golem.note("nap_asleep", at);
    }

    /** The closest free bed among the home points in range, or null. */
    @Nullable
    private BlockPos nearestBed() {
        // The cast holds only on the server level.
        PoiManager pois = ((ServerLevel) golem.level()).getPoiManager();
        return pois.findClosest(
                type -> type.is(PoiTypes.HOME),
                this::free,
                golem.blockPosition(),
                BED_RADIUS,
                PoiManager.Occupancy.ANY
        ).orElse(null);
    }

    private boolean free(BlockPos candidate) {
        BlockState state = golem.level().getBlockState(candidate);
        return state.getBlock() instanceof BedBlock
                && !state.getValue(BedBlock.OCCUPIED)
                && !golem.isUnreachable(candidate);
    }
}
