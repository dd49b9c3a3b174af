package net.norralix.quasium.mind;

/**
 * Pure, Minecraft-free arithmetic for the mind's balance curves, kept out of the entity and event
 * handlers.
 */
public final class MindMath {
    private MindMath() {
    }

    /** Tolerance is a 0..100 percentage. The multiplier falls linearly with it. */
    public static float toleranceMultiplier(float tolerance) {
        // Only the lower end is clamped: 50 gives 0.5, 100 gives 0, -10 gives 1, and 150 gives
        // -0.5.
        return 1f - Math.max(0f, tolerance) / 100f;
    }

    /** Stochastically rounds {@code exact} up by one with probability equal to its fractional part. */
    public static int round(float exact, float roll) {
        int whole = (int) Math.floor(exact);
        // The roll is expected in [0, 1). For exact 2.3, a roll of 0.2 gives 3 and 0.5 gives 2.
        // Floor keeps negatives consistent: -1.3 gives -2 plus a 0.7 chance of -1.
        return whole + (roll < exact - whole ? 1 : 0);
    }

    /** {@code amount} reduced by {@code discountPct} percent, rounded (a 0 discount returns {@code amount}). */
    public static int discounted(int amount, int discountPct) {
        // Float division before rounding: 7 at 25% is 5.25, which gives 5.
        return Math.round(amount * (100 - discountPct) / 100f);
    }

    /** Sum of the non-negative weights. */
    public static int total(int[] weights) {
        int total = 0;
        for (int w : weights) {
            total += Math.max(0, w);
        }
        return total;
    }

    /** Picks a weighted-random index from {@code weights} for a roll in {@code [0, totalWeight)}. */
    public static int pick(int[] weights, int roll) {
        // Negative weights count as 0, so zero-weight entries are never picked by an in-range
        // roll. With weights [3, 0, 2], rolls 0-2 give 0 and rolls 3-4 give 2. Out-of-range rolls
        // fall back to the last index, and an empty array returns -1.
        int remaining = roll;
        for (int i = 0; i < weights.length; i++) {
            remaining -= Math.max(0, weights[i]);
            if (remaining < 0) {
                return i;
            }
        }
        return weights.length - 1;
    }
}
