// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/** Holds a mob's goals by priority; the stand-in runs no AI. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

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

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }
}
