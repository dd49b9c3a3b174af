// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps run one after another on the test's ticks: waits, actions, idles, then success. */
public class GameTestSequence {
    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private final java.util.Set<Integer> waits = new java.util.HashSet<>();
    private int index;
    private long stepStart = -1;

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
    }

    private interface Step {
        /** True once the step is over. */
        boolean tick(long elapsed);
    }

    public GameTestSequence thenWaitUntil(Runnable assertion) {
        waits.add(steps.size());
        steps.add(elapsed -> {
            assertion.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenWaitUntil(long ticks, Runnable assertion) {
        waits.add(steps.size());
        steps.add(elapsed -> {
            if (elapsed < ticks) {
                return false;
            }
            assertion.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        steps.add(elapsed -> elapsed >= ticks);
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(elapsed -> {
            action.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(elapsed -> {
            if (elapsed < ticks) {
                return false;
            }
            action.run();
            return true;
        });
        return this;
    }

    public GameTestSequence thenExecuteFor(int ticks, Runnable action) {
        steps.add(elapsed -> {
            action.run();
            return elapsed >= ticks;
        });
        return this;
    }

    public void thenSucceed() {
        steps.add(elapsed -> {
            helper.succeed();
            return true;
        });
    }

    public void thenFail(java.util.function.Supplier<String> message) {
        steps.add(elapsed -> {
            helper.fail(message.get());
            return true;
        });
    }

    /**
     * Runs the current step on this tick. A wait whose assertion throws stays on its step; any other
     * step's failure fails the test.
     */
    void tick(long tick) {
        while (index < steps.size()) {
            if (stepStart < 0) {
                stepStart = tick;
            }
            Step step = steps.get(index);
            boolean done;
            try {
                done = step.tick(tick - stepStart);
            } catch (GameTestAssertException e) {
                if (waits.contains(index)) {
                    helper.noteWaiting(e);
                    return;
                }
                throw e;
            }
            if (!done) {
                return;
            }
            index++;
            stepStart = tick;
            // Once a step ends, the next one waits for the following tick here, whereas
            // Minecraft's sequence goes on through further steps in the same tick until one is not
            // yet satisfied.
            if (index < steps.size()) {
                return;
            }
        }
    }
}
