package net.norralix.quasium.magic.page;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.norralix.quasium.magic.NoteType;

/** The pure halves of the page rules, no level or player inside, so every rule is testable alone. */
public final class PageMath {
    private PageMath() {
    }

    /** Summed volume of the page: form, every heart and every top. */
    public static int volume(final int form, final Collection<Integer> hearts, final Collection<Integer> tops) {
        // Empty heart and top lists leave just the form volume.
        int volume = form;
        for (int heart : hearts) {
            volume += heart;
        }
        for (int top : tops) {
            volume += top;
        }
        return volume;
    }

    /** Cost of a page in notes: every heart costs one of its note plus the extra. */
    public static Map<NoteType, Integer> noteCost(final List<NoteType> hearts, final int burnExtra) {
        EnumMap<NoteType, Integer> cost = new EnumMap<>(NoteType.class);
        for (NoteType heart : hearts) {
            // Hearts [A, A, B] with an extra of 1 cost 4 of A and 2 of B; no hearts give an empty
            // map.
            cost.merge(heart, 1 + burnExtra, Integer::sum);
        }
        return cost;
    }

    /** Grams to burn for the inhaled ml of a page exhale, plus a fixed extra. */
    public static float grams(final float inhaledMl, final float gramsPerMl, final float floor) {
        // Negative ml count as zero, so the floor is always charged: 0 ml costs exactly the floor.
        return Math.max(0.0F, inhaledMl) * gramsPerMl + floor;
    }

    /**
     * Overflow step of an exhale: the whole steps of ml inhaled above the page volume, at most
     * {@code maxSteps}.
     */
    public static int overflowStep(final float uncapped, final int volume, final int stepMl, final int maxSteps) {
        // Whole steps only: 75 ml over a volume of 50 with 10 ml steps is 25 / 10, truncated to 2.
        if (stepMl <= 0 || uncapped <= volume) {
            return 0;
        }
        return Math.min(maxSteps, (int) ((uncapped - volume) / stepMl));
    }

    /** Power factor of an overflow step. */
    public static float overflowMultiplier(final int step, final int stepPercent) {
        // Step 2 at 10 percent gives 1.2; step 0 gives 1.
        return 1.0F + step * stepPercent / 100.0F;
    }

    /** Scale raised to the number of holders. */
    public static float stackedScale(final float scale, final int holders) {
        // 0.8 with 2 holders gives 0.64; no holders gives 1.
        return (float) Math.pow(scale, holders);
    }

    /** The cap of the page power. */
    public static float capPower(final float power, final float cap) {
        return Math.min(power, cap);
    }

    /** Angle of fan copy {@code index} around the base look, centered on it. */
    public static float fanAngle(final int index, final int count, final float spread) {
        return (index - count / 2.0F) * spread;
    }
}
