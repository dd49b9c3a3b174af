package net.norralix.quasium.magic.page.effect;

/**
 * The repetition curve. Hits up to the free count are not weakened at all; each hit past it takes a
 * further {@code stepPct} of the note's force, capped at {@code maxPct}.
 */
public final class ToleranceMath {
    private ToleranceMath() {
    }

    /** The force factor for a note after {@code earlierHits} of the same note struck in the window. */
    public static float factor(int earlierHits, int freeHits, int stepPct, int maxPct) {
        // This counts the current hit as well. With freeHits 2, stepPct 10 and maxPct 60: 0 or 1
        // earlier hits give 1.0, 2 give 0.9, and 10 give min(60, 90), which is 0.6 off, leaving
        // 0.4.
        int tolerated = earlierHits + 1 - freeHits;
        if (tolerated <= 0) {
            return 1.0f;
        }
        return 1.0f - Math.min(maxPct, tolerated * stepPct) / 100.0f;
    }
}
