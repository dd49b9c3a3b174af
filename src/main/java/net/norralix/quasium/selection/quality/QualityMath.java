package net.norralix.quasium.selection.quality;

import java.util.List;

import net.norralix.quasium.selection.genetics.Genetics;

/**
 * Leaf quality math, no game types on board: the formulas that decide a leaf's stars
 * and what the stars are worth.
 */
public final class QualityMath {
    private QualityMath() {}

    /**
     * The grade a freshly harvested leaf earns: one star to start, plus one each for
     * an exact-mature harvest, wet soil and a worked hive nearby.
     */
    public static int atHarvest(boolean exactMature, boolean wetSoil, boolean workedHive) {
        // The raw total runs from 1 to 4 before clamping; exact and wet alone give 3.
        return Genetics.clamp(1 + star(exactMature) + star(wetSoil) + star(workedHive));
    }

    /** Fermentation's gift to the leaf it starts with: one star, clamped. */
    public static int fermentedClean(int stars) {
        return Genetics.clamp(stars + 1);
    }

    /**
     * The per-star value read out of a config table. Stars past the table's end
     * clamp to its last entry.
     */
    public static int perStar(List<? extends Integer> table, int stars) {
        if (table.isEmpty()) return 0; // an empty table means no effect, not a crash
        // Zero or negative stars read the first entry, and stars past the end read the last. With
        // 5 entries, 3 stars read index 2 and 7 stars read index 4.
        return table.get(Math.max(0, Math.min(table.size() - 1, stars - 1)));
    }

    /**
     * The chance a crop wakes one day aphid-ridden: {@code dailyPct} percent, reduced
     * by {@code flowerReductionPct} percent near flowers.
     */
    public static double aphidChance(int dailyPct, boolean flowersNear, int flowerReductionPct) {
        double chance = dailyPct / 100.0;
        // For example, 20 percent with a 50 percent flower reduction gives 0.1.
        return flowersNear ? chance * (1.0 - flowerReductionPct / 100.0) : chance;
    }

    /** Tobacco growth per day, scaled to {@code aphidPct} percent when infested. */
    public static int growthPct(boolean aphids, int basePct, int aphidPct) {
        // Integer division truncates: 7 * 50 / 100 = 3.
        return aphids ? basePct * aphidPct / 100 : basePct;
    }

    private static int star(boolean earned) {
        return earned ? 1 : 0;
    }
}
