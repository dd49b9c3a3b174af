package net.norralix.quasium.smokelands;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * The clock of the Smokelands sky. There the sun neither rises over the dunes nor sinks into the sea: day and night are replaced by smoke opening and
 * closing over the sky, draw and ease off, draw and ease off.
 * <p>
 * The cycle is tied to the world's game time, so it stays the same for everyone in the dimension.
 */
public final class DraftCycle {

    private DraftCycle() {}

    /**
     * Phase of the current draft, 0 to 1. It grows for the whole cycle and starts over at the next one.
     */
    public static float phase(Level level, float partialTick) {
        // Seconds times 20 ticks. The config holds it between 10 and 2400 seconds, so cycleTicks
        // is 200 to 48000 and never zero.
        int cycleTicks = ConfigArgs.synced(SmokelandsConfig.DRAFT_CYCLE_SECONDS) * 20;
        // With the default 120 seconds there are 2400 ticks, so game time 5000 gives 200.
        long time = level.getGameTime() % cycleTicks;

        // partialTick lies between 0 and 1, so the result stays below 1. For example, 2399.5 /
        // 2400 is about 0.9998.
        return (time + partialTick) / cycleTicks;
    }

    /**
     * How far the smoke is breathing in right now: 0 at the start and end of a cycle, 1 halfway through, following {@code 0.5 - 0.5 * cos(phase * 2pi)}.
     */
    public static float pulse(Level level, float partialTick) {
        return 0.5F - 0.5F * Mth.cos(phase(level, partialTick) * (2.0F * Mth.PI));
    }

}
