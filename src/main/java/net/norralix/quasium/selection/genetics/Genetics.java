package net.norralix.quasium.selection.genetics;

import java.util.Collection;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.norralix.quasium.item.TobaccoVarieties;

/**
 * Star-rating arithmetic for tobacco breeding: averaging parent stats with a
 * small random shift, hybrid odds, and weighted star draws for wild plants.
 */
public final class Genetics {

    public static final int MIN_STARS = 1;
    public static final int MAX_STARS = 5;

    public record Stars(int strength, int yield, int quality) {
    }

    private Genetics() {
    }

    /** Random shift applied to an inherited stat. */
    public static int roll(RandomSource random) {
        return random.nextInt(3) - 1; // -1, 0 or +1
    }

    /** Child stat from the two parent stats. */
    public static int inherit(int a, int b, int roll) {
        // Math.round rounds halves up: parents 3 and 4 with roll 0 give 3.5, so 4; with roll -1
        // they give 2.5, so 3.
        return clamp(Math.round((a + b) / 2f + roll));
    }

    /** Stat weighted two to one towards the hybrid parent. */
    public static int recombine(int hybrid, int pure, int roll) {
        // Example: hybrid 5, pure 2 and roll 0 give 12 / 3 = 4. The result is always clamped to
        // 1..5.
        return clamp(Math.round((2 * hybrid + pure) / 3f + roll));
    }

    /** Hybrid chance raised by the parents' average quality. */
    public static double hybridChance(double poleChance, double averageQuality, int qualityBonusPct) {
        // The result is not capped at 1. Example: pole chance 0.1, bonus 20 and average quality 3
        // give 0.1 × 1.6 = 0.16.
        return poleChance * (1.0 + qualityBonusPct / 100.0 * averageQuality);
    }

    /** Average star ratings of the varieties in a lineage. */
    public static Stars seedStats(Collection<String> founders) {
        int strength = 0, yield = 0, quality = 0;
        for (String variety : founders) {
            strength += TobaccoVarieties.strength(variety);
            yield += TobaccoVarieties.yield(variety);
            quality += TobaccoVarieties.quality(variety);
        }
        // An empty collection gives 0 / 0 = NaN. Math.round turns that into 0, and clamp raises it
        // to one star.
        int count = founders.size();
        return new Stars(
                clamp(Math.round((float) strength / count)),
                clamp(Math.round((float) yield / count)),
                clamp(Math.round((float) quality / count)));
    }

    /** Random star rating drawn from per-star weights; one star if no weight is positive. */
    public static int wildStars(RandomSource random, List<? extends Integer> weights) {
        // Negative weights count as zero, so this total matches what weightedStars subtracts.
        int total = weights.stream().mapToInt(weight -> Math.max(0, weight.intValue())).sum();
        return total <= 0 ? MIN_STARS : weightedStars(random.nextInt(total), weights);
    }

    /** Star rating whose weight range contains the given pick. */
    public static int weightedStars(int draw, List<? extends Integer> distribution) {
        for (int star = 1; star <= distribution.size(); star++) {
            // Weights [1, 3, 0, 0, 1] with draw 2 give 2 − 1 = 1, then 1 − 3 < 0, so two stars.
            // Entries past the fifth are clamped to five.
            draw -= Math.max(0, distribution.get(star - 1));
            if (draw < 0)
                return clamp(star);
        }
        // Reached only when the draw is at least the sum of the non-negative weights.
        return MIN_STARS;
    }

    public static int clamp(int stars) {
        return Math.max(MIN_STARS, Math.min(MAX_STARS, stars));
    }
}
