package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Tends fields: walks to work found by ClayFields, either picking up a lying item
 * or reaping the block, and moves on to the next target until none is left or
 * the golem has no room. Target selection is the rules in ClayFields.
 *
 * Yields while a golem program is running (GolemPrograms.running) or while
 * GolemSmoke.withOwner holds.
 */
final class ClayHarvestGoal extends Goal {

    /**
     * REACH is squared in ClayTrek.arrived, so 1.8 becomes 3.24.
     */
    private static final double REACH = 1.8;
    private static final int RESCAN_TICKS = 20;
    private static final int SWING_TICKS = 8;

    private final ClayGolemEntity golem;
    private final ClayTrek trek;
    @Nullable private ClayFields.Work work;
    private BlockPos field = BlockPos.ZERO;     // the mark this trip works
    private int carriedBefore;
    private int nextScan;
    private int pause, done;

    ClayHarvestGoal(ClayGolemEntity golem) {
        this.golem = golem;
        this.trek = new ClayTrek(golem);
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (GolemPrograms.running(golem)) return false;
        if (GolemSmoke.withOwner(golem)) return false;
        // nextScan advances only after every gate passes. A golem that regains room, or is newly
        // allowed to work, is therefore checked again on the very next tick.
        if (golem.tickCount < nextScan || !golem.hasRoom()) return false;
        // This respects the mob-griefing rule, because reaping changes blocks.
        if (!EventHooks.canEntityGrief(golem.level(), golem)) return false;
        if (!golem.mayWork()) return false;
        nextScan = golem.tickCount + golem.paced(RESCAN_TICKS);
        work = ClayFields.findWork(golem);
        // A tobacco job with no harvest mark at all reports why it waits.
        if (work == null && golem.job() == GolemJob.TOBACCO && ClayFields.fields(golem).isEmpty()) {
            golem.waitFor("no_harvest_mark");
        }
        return work != null;
    }

    @Override
    public boolean canContinueToUse() {
        return work != null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every tick keeps pause in real ticks. It also lets ClayTrek.stuck(), which acts
        // only when tickCount is a multiple of 20, actually see those ticks.
        return true;
    }

    @Override
    public void start() {
        done = 0;
        pause = 0;
        field = work.mark();
        // This is the baseline for the count reported in stop().
        carriedBefore = golem.cargoCount();
        golem.note("harvest_start", field);
        trek.to(work.spot());
    }

    @Override
    public void stop() {
        work = null;
        golem.getNavigation().stop();
        // endHarvestTrip runs only after at least one harvest. Gathered can be zero or less if
        // cargo was spent during the trip, and then it is not reported.
        if (done == 0) return;      // nothing harvested this trip
        int gathered = golem.cargoCount() - carriedBefore;
        if (gathered > 0) golem.note("harvested", gathered, field);
        golem.endHarvestTrip();
    }

    @Override
    public void tick() {
        // work is null after next() finds nothing. This tick is skipped, and canContinueToUse ends
        // the goal.
        if (work == null) return;
        golem.getLookControl().setLookAt(work.spot());
        if (pause > 0) {
            pause--;
            return;
        }
        // A target that vanished was not the golem's fault, so it is skipped without being marked
        // unreachable.
        if (!ClayFields.stillThere(golem, work)) {
            next();
        } else if (trek.arrived(REACH)) {
            harvest(work);
            next();
        } else if (trek.stuck()) {
            // No path to this one: mark it unreachable and move on.
            golem.markUnreachable(work.pos());
            next();
        }
    }

    private void harvest(ClayFields.Work target) {
        if (target.item() != null) {
            // An item lying in the field: pick it up.
            golem.pickUp(target.item());
        } else {
            golem.takeIn(ClayFields.reap((ServerLevel) golem.level(), target.pos(), golem),
                    target.pos());
        }
        golem.swing(InteractionHand.MAIN_HAND);
        // The golem waits out the swing before looking for the next target.
        pause = golem.paced(SWING_TICKS);
        done++;
    }

    private void next() {
        // A full golem ends the trip here, because a null work makes canContinueToUse false.
        work = golem.hasRoom() ? ClayFields.findWork(golem) : null;
        if (work != null) trek.to(work.spot());
    }
}
