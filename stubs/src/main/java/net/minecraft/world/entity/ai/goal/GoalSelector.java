// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Holds a mob's goals by priority and runs them from the mob's tick. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private int ticks;

    public GoalSelector() {
    }

    public GoalSelector(java.util.function.Supplier<?> profiler) {
    }

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        this.availableGoals.stream().filter(w -> w.getGoal() == goal).filter(WrappedGoal::isRunning).forEach(WrappedGoal::stop);
        this.availableGoals.removeIf(w -> w.getGoal() == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        this.availableGoals.stream().filter(w -> filter.test(w.getGoal())).filter(WrappedGoal::isRunning).forEach(WrappedGoal::stop);
        this.availableGoals.removeIf(w -> filter.test(w.getGoal()));
    }

    /**
     * Once a server tick. Every other tick it stops the running goals that can no longer continue and starts,
     * by priority, the usable goals whose flags are free or held by an interruptible goal of lower priority
     * (so reducedTickDelay counts these checks); it ticks the running goals, those that require it every tick.
     */
    public void tick() {
        boolean check = this.ticks++ % 2 == 0;
        if (check) {
            for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
                if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
            }
            List<WrappedGoal> byPriority = this.availableGoals.stream()
                    .sorted(Comparator.comparingInt(WrappedGoal::getPriority)).toList();
            for (WrappedGoal goal : byPriority) {
                if (goal.isRunning() || !this.availableGoals.contains(goal)) continue;
                List<WrappedGoal> holders = this.availableGoals.stream().filter(WrappedGoal::isRunning)
                        .filter(other -> other.getFlags().stream().anyMatch(goal.getFlags()::contains)).toList();
                if (holders.stream().allMatch(other -> other.isInterruptable() && other.getPriority() > goal.getPriority())
                        && goal.canUse()) {
                    holders.forEach(WrappedGoal::stop);
                    goal.start();
                }
            }
        }
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && (check || goal.requiresUpdateEveryTick())) goal.tick();
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }
}
