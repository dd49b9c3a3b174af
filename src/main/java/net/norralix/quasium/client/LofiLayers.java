package net.norralix.quasium.client;

import java.util.Arrays;

/**
 * Which of the LoFi stems the current tier lets through. Keys always play at full
 * volume; every other stem fades in while the tier reaches it and fades out once its
 * hold runs out.
 */
public final class LofiLayers {

    /** The stem that always plays at full volume. */
    public static final int KEYS = 0;

    /** The top stem; losing it scratches the disc. */
    public static final int LEAD = 3;

    /** Ticks a stem takes to fade fully in or out. */
    static final int FADE_TICKS = 40;

    /** Ticks a stem stays on after its tier is no longer reached. */
    static final int HOLD_TICKS = 200;

    /**
     * Indexed by stem 0..3; the KEYS slot is never written.
     */
    private final int[] hold = new int[4];
    private final int[] fade = new int[4];
    private boolean nirvanaLeft;

    public void tick(int tier) {
        boolean nirvanaHeld = hold[LEAD] > 0;
        for (int stem = 1; stem <= LEAD; stem++) {
            // Reaching the tier resets the hold to 200 ticks; otherwise it counts down to 0. At
            // tier 2, stems 1 and 2 are held and stem 3 counts down.
            hold[stem] = tier >= stem ? HOLD_TICKS : Math.max(0, hold[stem] - 1);
            // Moves one step per tick toward 40 or 0, so a full fade takes FADE_TICKS ticks.
            fade[stem] += Integer.signum((hold[stem] > 0 ? FADE_TICKS : 0) - fade[stem]);
        }
        // True for exactly one tick: the tick the lead's hold reaches zero.
        nirvanaLeft = nirvanaHeld && hold[LEAD] == 0;
    }

    /** Whether the lead stem's hold ran out on the last tick. */
    public boolean shouldScratch() {
        return nirvanaLeft;
    }

    /** A stem's volume: the square of its fade level, full for keys. */
    public float volume(int stem) {
        if (stem == KEYS) {
            return 1F;
        }
        float level = fade[stem] / (float) FADE_TICKS;
        // Half faded in gives 0.25 volume.
        return level * level;
    }

    public void reset() {
        Arrays.fill(hold, 0);
        Arrays.fill(fade, 0);
        nirvanaLeft = false;
    }
}
