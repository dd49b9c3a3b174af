package net.norralix.quasium.magic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure math for the magic systems, kept free of the world so it can be checked on its own.
 */
public final class MagicMath {

    public static final int TICKS_PER_SECOND = 20;

    /** Period of the ring sweep, in milliseconds. */
    public static final long RING_SWEEP_MS = 800;

    /** A claimed ring offset within this many milliseconds of the server's measured offset is
     *  accepted; otherwise the measured offset is used. */
    private static final int RING_TRUST_MS = 150;

    private MagicMath() {}

    /** Lungs after one tick of filling at {@code fillPerSecond}, scaled by a non-negative
     *  efficiency and capped at {@code capacity}. */
    public static float fillLungs(float lungs, float capacity, float fillPerSecond, float efficiency) {
        // The per-second rate is spread over 20 ticks: 10/s at efficiency 1.5 adds 0.75 per tick.
        // Negative efficiency adds nothing, and lungs above capacity come back at capacity.
        return Math.min(capacity, lungs + fillPerSecond / TICKS_PER_SECOND
                * Math.max(0f, efficiency));
    }

    /**
     * For example, 40 ticks at 50 %/s gives 1 + 2 × 0.5 = 2.0. The cap is maxMultiplierPct / 100
     * but never below 1.
     */
    public static float holdMultiplier(int holdTicks, int chargePerSecondPct, int maxMultiplierPct) {
        float multiplier = 1f + holdTicks / (float) TICKS_PER_SECOND * chargePerSecondPct / 100f;
        return Math.min(Math.max(1f, maxMultiplierPct / 100f), multiplier);
    }

    /** True once the hold has lasted {@code coughAfterSeconds}. */
    public static boolean coughs(int holdTicks, int coughAfterSeconds) {
        // For example, 3 s means 60 ticks; 0 s coughs at once.
        return holdTicks >= coughAfterSeconds * TICKS_PER_SECOND;
    }

    public static Map<String, Integer> countEssences(List<String> essences) {
        Map<String, Integer> counts = new HashMap<>();
        for (String essence : essences) {
            // Null and blank essences are skipped.
            if (essence != null && !essence.isBlank()) {
                counts.merge(essence, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** The index of the alternative whose essence counts equal the given essences, or -1 if none
     *  matches. */
    public static int matchAlternative(List<Map<String, Integer>> alternatives, List<String> essences) {
        Map<String, Integer> counts = countEssences(essences);
        // With no usable essences nothing matches, not even an empty alternative.
        if (counts.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < alternatives.size(); i++) {
            // Map equality requires identical counts with no extra keys; order is ignored. The
            // first match wins.
            if (alternatives.get(i).equals(counts)) {
                return i;
            }
        }
        return -1;
    }

    /** True only if every incoming note fits under the cap. */
    public static boolean fitsInBuffers(Map<String, Integer> buffers, Map<String, Integer> incoming, int cap) {
        for (Map.Entry<String, Integer> note : incoming.entrySet()) {
            // A note with no buffer counts from 0. For example, with a cap of 100, a buffer at 80
            // plus an incoming 30 does not fit.
            if (buffers.getOrDefault(note.getKey(), 0) + note.getValue() > cap) {
                return false;
            }
        }
        return true;
    }

    /** A fuel item's ticks divided by the process length, rounded, at least 1. */
    public static int fuelTicksNeeded(int processTicks, int fuelTicksPerItem) {
        // A process length of 0 or less counts as 1. For example, 1600 fuel ticks over a 200-tick
        // process gives 8.
        return Math.max(1, Math.round(fuelTicksPerItem / (float) Math.max(1, processTicks)));
    }

    /** The cost reduced by {@code discountPct} percent, rounded, floored at zero. */
    public static int withDiscount(int cost, int discountPct) {
        // For example, 25 at 10 % off is 22.5, which rounds to 23. A discount of 100 % or more
        // gives 0.
        return Math.max(0, Math.round(cost * (100 - discountPct) / 100f));
    }

    /** Distance in ms from the middle of the current sweep period — a triangle wave over
     *  {@link #RING_SWEEP_MS}. */
    public static long ringOffsetMs(long elapsedMs) {
        // For non-negative input this ranges from 0 to 400: elapsed 0 gives 400, 400 gives 0, 700
        // gives 300.
        return Math.abs(elapsedMs % RING_SWEEP_MS - RING_SWEEP_MS / 2);
    }

    /**
     * The client's claimed offset if it lies within {@link #RING_TRUST_MS} of the offset measured
     * from the server's elapsed time, otherwise the measured offset.
     */
    public static int checkedRingOffset(int claimedOffsetMs, long serverElapsedMs) {
        int measured = (int) ringOffsetMs(serverElapsedMs);
        // Negative claims are treated as 0.
        int claimed = Math.max(0, claimedOffsetMs);
        // For example, with a measured 300, a claim of 420 is kept but 460 yields 300.
        return Math.abs(claimed - measured) <= RING_TRUST_MS ? claimed : measured;
    }
}
