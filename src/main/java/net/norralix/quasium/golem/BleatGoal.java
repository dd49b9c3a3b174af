package net.norralix.quasium.golem;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Now and then a sleeping golem makes a sound on its own, but only when
 * someone can hear it. The odds are rolled once a second rather than
 * every tick.
 */
final class BleatGoal extends Goal {
    private static final int CHECK_TICKS = 20;
    private static final int ODDS = 900;

    private final ClayGolemEntity golem;

    BleatGoal(ClayGolemEntity golem) {
        this.golem = golem;
    }

    @Override
    public boolean canUse() {
        // Cheapest test first; the hearing check runs only after the roll succeeds. At 1 in 900
        // per second, a heard sleeper bleats about once per fifteen minutes.
        return golem.tickCount % CHECK_TICKS == 0
                && GolemNap.sleeper(golem)
                && golem.getRandom().nextInt(ODDS) == 0
                && GolemNap.heard(golem);
    }

    @Override
    public boolean canContinueToUse() {
        // One-shot: start plays the sound and the goal ends at once.
        return false;
    }

    @Override
    public void start() {
        GolemNap.say(golem, "quasium.golem.ashulbek.bleat");
    }
}
