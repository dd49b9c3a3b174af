package net.norralix.quasium.ritual;

import java.math.BigDecimal;

/** The ritual's arithmetic. */
public final class RitualMath {
    public static final int TICKS_PER_SECOND = 20;
    /**
     * 1000 divides evenly by 20, so this is exactly 50 with no integer rounding.
     */
    public static final int MS_PER_TICK = 1000 / TICKS_PER_SECOND;

    /** Tolerance for floating-point error when comparing accumulated work against its target. */
    private static final double SLACK = 1e-4;

    public record Weights(int hitRelief, int missPenalty, int emptyPenalty,
                          int driftDivisor, int kaifDivisor, int groupBonus, int filterBonus) {
        public static Weights current() {
            return new Weights(
                    RitualConfig.HIT_RELIEF.getAsInt(), RitualConfig.MISS_PENALTY.getAsInt(),
                    RitualConfig.EMPTY_PULSE_PENALTY.getAsInt(),
                    RitualConfig.DRIFT_DIVISOR.getAsInt(), RitualConfig.KAIF_DIVISOR.getAsInt(),
                    RitualConfig.GROUP_BONUS.getAsInt(), RitualConfig.FILTER_BONUS.getAsInt());
        }
    }

    private RitualMath() {}

    public static double ticks(int ms) {
        // For example, 125 ms is 2.5 ticks.
        return ms / (double) MS_PER_TICK;
    }

    public static String seconds(int ms) {
        // Reads ms as thousandths of a second: 1500 gives "1.5" and 2000 gives "2".
        return BigDecimal.valueOf(ms, 3).stripTrailingZeros().toPlainString();
    }

    public static long nearestPulse(double runTick, double period) {
        // Math.round rounds halves up, so a tick exactly between two pulses belongs to the later
        // one.
        return Math.round(runTick / period);
    }

    public static double offsetMs(double runTick, double period) {
        // Negative means early and positive means late. For example, tick 10.5 with period 5 is
        // pulse 2, 0.5 ticks or 25 ms late.
        return (runTick - nearestPulse(runTick, period) * period) * MS_PER_TICK;
    }

    /** Pulse zero never counts as a beat. */
    public static boolean onBeat(double runTick, double period, int windowMs) {
        // Any tick under half a period rounds to pulse 0, so nothing that early is a beat.
        return nearestPulse(runTick, period) >= 1 && Math.abs(offsetMs(runTick, period)) <= windowMs;
    }

    /** Grows linearly toward the cap over the first fullStreak hits. */
    public static float streakMultiplier(int streak, int fullStreak, int maxPct) {
        float max = maxPct / 100f;
        // A streak length of one or less reaches the cap at once, which also avoids dividing by
        // zero below.
        if (fullStreak <= 1) return max;
        int s = Math.clamp(streak, 1, fullStreak);
        // With fullStreak 5 and maxPct 200, streak 1 gives 1.0, streak 3 gives 1.5 and streak 5 or
        // more gives 2.0. A streak of zero or less counts as 1.
        return 1f + (max - 1f) * (s - 1) / (float) (fullStreak - 1);
    }

    /** Puffs scaled to hits, rounded up, and never less than one. */
    public static int workForPuffs(int puffs, int hitsPer100Puffs) {
        // For example, 3 puffs at 50 hits per 100 gives (150 + 99) / 100 = 2.
        return Math.max(1, (puffs * hitsPer100Puffs + 99) / 100);
    }

    /** Hits needed to finish the work without a single miss. */
    public static int cleanHits(int work, int fullStreak, int maxPct) {
        int hits = 0;
        double done = 0;
        // Each hit adds its own multiplier. For work 5 with fullStreak 5 at 200%, the sums are 1,
        // 2.25, 3.75 and 5.5, so 4 hits.
        while (!reached(done, work)) {
            hits++;
            done += streakMultiplier(hits, fullStreak, maxPct);
        }
        return hits;
    }

    public static boolean reached(double done, int work) {
        // SLACK lets a float sum such as 4.99995 count as reaching 5.
        return done >= work - SLACK;
    }

    /** The pressure building on the herb, eased by kaif, a group and a filter, then divided down. */
    public static float drift(int base, float averageKaif, boolean group, boolean filter, Weights weights) {
        // Both divisors are floored at 1, so a zero in the config never divides by zero.
        float pressure = base - averageKaif / Math.max(1, weights.kaifDivisor())
                - (group ? weights.groupBonus() : 0) - (filter ? weights.filterBonus() : 0);
        // Easing beyond the base gives zero drift, never negative. For example, base 10, kaif 40
        // over 8 and a group bonus of 2 leave 3, which a divisor of 2 makes 1.5.
        return Math.max(0f, pressure) / Math.max(1, weights.driftDivisor());
    }

    /** The penalty scaled by the share of the span left uncovered. */
    public static float emptyPulse(int penalty, float coverage) {
        // For example, penalty 8 at coverage 0.25 gives 6.
        return penalty * (1f - Math.clamp(coverage, 0f, 1f));
    }

    /** Work per tick a network hands over, from its efficiency and the configured percentages. */
    public static double networkWork(float efficiency, int networkPct, int maxPct, double period) {
        // For example, efficiency 0.5 at maxPct 200 and networkPct 50 gives 0.5 per pulse, which
        // is 0.05 per tick over a period of 10.
        return Math.clamp(efficiency, 0f, 1f) * maxPct / 100.0 * networkPct / 100.0 / period;
    }

    /** The share of the rate the draft covers, between 0 and 1. */
    public static float draftFactor(float draftPerSecond, int rate) {
        // A rate of zero or less counts as fully covered.
        return rate <= 0 ? 1f : Math.min(1f, Math.max(0f, draftPerSecond / rate));
    }

    /** Each threaded piece adds to the base chance, up to the cap. */
    public static int dodgePct(int basePct, int threadedPieces, int perPiecePct, int capPct) {
        if (threadedPieces <= 0) return basePct;
        // The outer max keeps the base when the cap sits below it. For example, base 10 with 3
        // pieces at 5 each under a cap of 20 gives 20.
        return Math.max(basePct, Math.min(capPct, basePct + threadedPieces * perPiecePct));
    }

    public static float novaDamage(float charge, int novaPct) {
        return charge * novaPct / 100f;
    }
}
