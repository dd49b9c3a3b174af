package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The shared skeleton of an errand: find a target, walk to it, act on
 * arrival, then go on to a queued next target if one was set.
 *
 * <p>Each goal has its own search interval, scaled by the golem's pace.
 */
abstract class GolemErrandGoal extends Goal {

    /**
     * Arrival distance in blocks, measured to the target's centre.
     */
    private static final double REACH = 2.5;
    /** Give up on a target after this many (paced) ticks. */
    private static final int GIVE_UP_TICKS = 400;
    /** Re-issue the path this often while walking. */
    private static final int REPATH_TICKS = 20;

    protected final CalloudGolemEntity golem;
    private final int searchTicks;
    private final String errand;
    @Nullable private BlockPos target;
    /** Optional follow-up target, set through {@link #then}. */
    @Nullable private BlockPos next;
    private int ticks;
    private int nextSearch;

    GolemErrandGoal(CalloudGolemEntity golem, int searchTicks, String errand) {
        this.golem = golem;
        this.searchTicks = searchTicks;
        this.errand = errand;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** Should this errand run at all? The goal's own gate, checked before the search. */
    protected abstract boolean wanted();

    /** The next target, or null if there is none. */
    @Nullable protected abstract BlockPos find();

    /** Called on reaching the target. */
    protected abstract void arrive(BlockPos pos);

    /** Queues a second target to walk to after the current one. */
    protected void then(BlockPos pile) { next = pile; }

    /** The item handler at {@code pos}, or null if unloaded or absent. */
    @Nullable protected IItemHandler store(BlockPos pos) {
        return golem.level().isLoaded(pos) ? golem.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null) : null;
    }

    @Override
    public boolean canUse() {
        // The countdown drops on every call but is reset only after a search. An unwanted or idle
        // golem therefore rechecks on every call.
        if (--nextSearch > 0 || !wanted() || !golem.mayWork()) return false;
        // reducedTickDelay turns ticks into goal-selector evaluations, since canUse isn't checked
        // every tick.
        nextSearch = reducedTickDelay(golem.paced(searchTicks));
        target = find();
        return target != null;
    }

    @Override
    public boolean canContinueToUse() { return target != null && ticks < golem.paced(GIVE_UP_TICKS) && wanted(); }

    @Override
    public void start() {
        ticks = 0;
        golem.note(errand + "_start", target);
    }

    @Override
    public void stop() {
        // "unreachable" is journaled only when the timer ran out, not when wanted() turned false.
        if (target != null && ticks >= golem.paced(GIVE_UP_TICKS)) golem.note("unreachable", target);
        target = null;
        // Drops the queued target so it isn't carried into the next run.
        next = null;
        golem.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        if (target == null) return;
        golem.getLookControl().setLookAt(Vec3.atCenterOf(target));
        if (target.closerToCenterThan(golem.position(), REACH)) {
            // arrive may call then(), so the follow-up is read only after it returns. A null next
            // ends the goal.
            arrive(target);
            target = next;
            next = null;
            ticks = 0;   // the give-up timer restarts for each stop
        } else if (ticks++ % REPATH_TICKS == 0) {
            golem.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 1.0);
        }
    }
}
