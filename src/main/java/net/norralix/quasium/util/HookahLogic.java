package net.norralix.quasium.util;

import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;

/**
 * Pure arithmetic for hookah smoking: the numbers it is tuned by and the
 * rules built on them. Holds no state.
 */
public final class HookahLogic {
    private HookahLogic() {}
    // Warmup puffs before a bowl reaches its peak.
    public static final int WARMUP_PUFFS = 10;

    /*
     * At or below this many grams left, the bowl is in its tail stage.
     */
    public static final int TAIL_GRAMS = 5;

    /*
     * Heat a bowl needs to draw, by what it holds: regular tobacco, self-mixed
     * tobacco, and self-mixed tobacco on a peschanik base.
     */
    public static final float HEAT_REGULAR = 1f;

    public static final float HEAT_SELF_MIXED = 1.5f;
    public static final float HEAT_PESCHANIK = 2f;

    // A cooler moves the draw line down by this ratio.
    public static final float COOLER_FACTOR = 0.8f;

    // Heat above this multiple of the threshold overheats the bowl.
    public static final float OVERHEAT_FACTOR = 1.8f;

    // More occupied slots than this make the bowl burn faster.
    public static final int OVERFILL_GRAMS = 15;

    /*
     * The bowl counts as lit once its heat reaches this share of the draw line.
     */
    public static final float LIT_SHARE = 0.95f;

    /*
     * How long the coals hold their heat, in ticks.
     */
    public static final int COALS_HOLD_HEAT_TICKS = 600;

    public enum SmokingStage {
        WARMUP,
        PEAK,
        TAIL
    }

    public enum Mood {
        COLD,
        WARMUP,
        PEAK,
        TAIL,
        OVERHEAT,
    }

    /**
     * Warmup comes first; then peak until only the tail's grams remain.
     */
    public static SmokingStage getSmokingStage(int warmupPuffsRemaining, int remainingGrams) {
        if (warmupPuffsRemaining > 0) {
            return SmokingStage.WARMUP;
        }
        return remainingGrams <= TAIL_GRAMS ? SmokingStage.TAIL : SmokingStage.PEAK;
    }

    /**
     * Full efficiency from 60% of the heat up, scaled down below that; a
     * diffuser adds 10%, then the stage weighs in. Never above 1.
     */
    public static float getPuffEfficiency(float heatRatio, SmokingStage stage, boolean diffuser) {
        // Below 60% heat, efficiency scales linearly up to 0.8, then jumps to 1 at 60%. For
        // example, a ratio of 0.3 gives 0.4. A negative ratio gives 0.
        float efficiency = heatRatio >= 0.6f ? 1f : Math.max(0f, heatRatio / 0.6f * 0.8f);
        if (diffuser) {
            efficiency *= 1.1f;
        }
        efficiency *= switch (stage) {
            case WARMUP -> 0.2f;
            case PEAK -> 1f;
            case TAIL -> 0.7f;
        };
        // The cap means the diffuser only helps below full efficiency. At peak with full heat, 1.1
        // is cut back to 1.
        return Math.min(1f, efficiency);
    }

    public static int calculateKaif(int baseKaif, float efficiency, float strength) {
        // Strength is floored at 0.1, so a weak bowl still gives something. For example, base 10,
        // efficiency 0.7 and strength 1 give 7.
        return Math.max(0, Math.round(baseKaif * efficiency * Math.max(0.1f, strength)));
    }

    /**
     * Average strength over the occupied slots: regular tobacco counts as
     * {@code regular}, others as strength scaled by their kaif share.
     * {@code empty} stands in when there is nothing to average.
     */
    public static float strength(@Nullable ModDataComponents.HookahBowlContents contents, double regular, double empty) {
        if (contents == null) {
            return (float) empty;
        }
        // Averages per occupied slot, so a group weighs as much as the slots it fills. Non-regular
        // groups count strength times kaif share, e.g. 8 at 50% counts 4. No slots falls back to
        // empty.
        return (float) contents.slotAssignments().values().stream()
                .map(contents.groups()::get)
                .mapToDouble(group -> group.isRegular() ? regular : group.strength() * group.kaifPct() / 100.0)
                .average()
                .orElse(empty);
    }

    public static float heatThreshold(@Nullable ModDataComponents.HookahBowlContents contents) {
        if (contents == null) {
            return HEAT_REGULAR;
        }
        boolean selfMixed = false;
        for (ModDataComponents.BowlTobaccoGroup group : contents.groups()) {
            if (!group.isSelfMixed()) {
                continue;
            }
            // Peschanik returns at once, so its heat applies whatever order the groups are in.
            if ("peschanik".equals(group.base())) {
                return HEAT_PESCHANIK;
            }
            selfMixed = true;
        }
        return selfMixed ? HEAT_SELF_MIXED : HEAT_REGULAR;
    }

    public static float drawHeat(float threshold, boolean cooler) {
        return cooler ? threshold * COOLER_FACTOR : threshold;
    }

    public static boolean lit(float heat, float threshold, boolean cooler) {
        // Example: a threshold of 1.5 with a cooler gives a draw line of 1.2, and the bowl is lit
        // from 1.14.
        return heat >= drawHeat(threshold, cooler) * LIT_SHARE;
    }

    public static float overheatLine(float threshold) {
        return threshold * OVERHEAT_FACTOR;
    }

    /**
     * Burn rate doubles when overheated and rises by half again when overfilled.
     */
    public static float burnPerTick(float heat, float threshold, int occupiedSlots) {
        float rate = heat > overheatLine(threshold) ? 2f : 1f;
        // Overheat needs heat strictly above the line. When both overheat and overfill apply, the
        // rate is 3.
        return occupiedSlots > OVERFILL_GRAMS ? rate * 1.5f : rate;
    }

    /**
     * Stacked effect length: the sum up to the cap, but never shorter than
     * the longer of the two.
     */
    public static int stackedEffectTicks(int remainingTicks, int addedTicks, int capTicks) {
        int longest = Math.max(remainingTicks, addedTicks);
        // Example: 100 remaining plus 300 added with a cap of 350 gives 350. With 500 remaining
        // the result stays 500, so the cap never shortens the effect.
        return Math.max(longest, Math.min(remainingTicks + addedTicks, capTicks));
    }

    public static Mood mood(float heatLevel, float heatThreshold, boolean hasCooler, int warmupRemaining, int totalFilling) {
        // An empty or unlit bowl reads as cold before overheat is checked.
        if (totalFilling <= 0 || !lit(heatLevel, heatThreshold, hasCooler)) {
            return Mood.COLD;
        }

        if (heatLevel > overheatLine(heatThreshold)) {
            return Mood.OVERHEAT;
        }

        // Integer division: 1500 gives 6, which is PEAK; 1250 gives 5, and anything under 250
        // gives 0, both TAIL.
        return switch (getSmokingStage(warmupRemaining, totalFilling / 250)) {
            case WARMUP -> Mood.WARMUP;
            case PEAK -> Mood.PEAK;
            case TAIL -> Mood.TAIL;
        };
    }
}
