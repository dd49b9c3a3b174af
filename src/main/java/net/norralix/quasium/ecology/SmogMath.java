package net.norralix.quasium.ecology;

/**
 * The smog arithmetic.
 *
 * No Minecraft imports at all, so it can be exercised without booting the game. The minute
 * step works on integers only — the fractional tree removal arrives as pre-rolled whole
 * units (see {@code treeRemoval}).
 */
public final class SmogMath {

    public static final int MAX_LEVEL = 5;
    public static final int TICKS_PER_MINUTE = 1200;

    private SmogMath() {
    }

    /** The tunables of the minute step. */
    public record Rules(int maxDensity, int onsetMinutes, int resetDensity, int fadeMinutes) {
    }

    public record Minute(int density, int level, int fullMinutes, int cleanMinutes) {
    }

    /**
     * One minute of one chunk: a chunk at full density long enough gains a smog level and
     * its density is cut to the reset value; then the removal applies, and a clean chunk
     * long enough loses a level.
     */
    public static Minute minute(Minute before, int removed, Rules rules) {
        int density = before.density();
        int level = before.level();
        // The full-density counter resets to 0 on any minute below the maximum.
        int full = density >= rules.maxDensity() ? before.fullMinutes() + 1 : 0;

        // For example, with onset 3, three straight minutes at maximum density raise the level by
        // one. The level never goes past 5.
        if (full >= rules.onsetMinutes()) {
            level = Math.min(MAX_LEVEL, level + 1);
            // This only lowers density; a chunk already below the reset value keeps its value.
            density = Math.min(density, rules.resetDensity());
            full = 0;
        }

        // Negative removal counts as zero, and density never drops below 0.
        density = Math.max(0, density - Math.max(0, removed));
        // Clean minutes count only at zero density while some smog remains. For example, with fade
        // 4, four clean minutes in a row drop one level.
        int clean = density == 0 && level > 0 ? before.cleanMinutes() + 1 : 0;
        if (clean >= rules.fadeMinutes()) {
            level -= 1;
            clean = 0;
        }
        return new Minute(density, level, full, clean);
    }

    /**
     * Trees per minute → whole units to remove. The fractional part is rolled, and the
     * result is capped.
     */
    public static int treeRemoval(int trees, double perTree, int cap, double roll) {
        // For example, 7 trees at 0.3 each give 2.1, which yields 2, or 3 when roll < 0.1, then
        // capped.
        return Math.min(cap, randomRound(trees * perTree, roll));
    }

    /**
     * The bonus: +pct% of the amount, fractionally rolled so small amounts still get it.
     */
    public static int withBonus(int amount, int pct, double roll) {
        // For example, 3 at 10% is 0.3, so the result is 4 with a 30% chance and 3 otherwise.
        return amount + randomRound(amount * pct / 100.0, roll);
    }

    /** Floor plus a roll for the fraction: 1.5 comes out 2 half the time. */
    public static int randomRound(double value, double roll) {
        int whole = (int) Math.floor(value);
        // The roll is expected in [0, 1); any roll of 0 or more gives a whole value unchanged.
        return whole + (roll < value - whole ? 1 : 0);
    }

    /** Spread chance in percent, rising with the smog level. */
    public static int spreadChancePct(int level, int pctPerLevel) {
        // There is no cap, so level 5 at 25 per level gives 125.
        return level * pctPerLevel;
    }

    /**
     * How many neighbours a chunk feeds this minute: one, or the given count at full smog.
     */
    public static int spreadTargets(int level, int neighboursAtMax) {
        return level >= MAX_LEVEL ? neighboursAtMax : 1;
    }

    /**
     * The Dymnik cap: none below the threshold, then {@code perLevel} more for each level from it.
     */
    public static int dymnikCap(int level, int minSmog, int perLevel) {
        // For example, with minSmog 3 and perLevel 2, level 2 gives 0, level 3 gives 2 and level 5
        // gives 6.
        return level < minSmog ? 0 : (level - minSmog + 1) * perLevel;
    }

    /** Events per minute → ticks between them, at least one; zero or less means “never”. */
    public static int ticksBetween(int perMinute) {
        // For example, 30 gives 40 ticks, while 2400 would give 0 and so returns 1.
        return perMinute <= 0 ? Integer.MAX_VALUE : Math.max(1, TICKS_PER_MINUTE / perMinute);
    }
}
