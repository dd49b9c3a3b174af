/*
 * Declares the tunable numbers of the page items on one ModConfigSpec builder: exhale cost and
 * overflow, fanned and chained copies, hookah spirits, note tolerance and accord marks, and
 * control lengths. Each value is chained onto the shared BUILDER in declaration order, and SPEC is
 * built from it last. Every number is read through its static handle, and defineInRange gives it a
 * default and bounds that the spec enforces on loaded values.
 */
package net.norralix.quasium.magic.page;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Config values for the page items. */
public final class PageConfig {
    /**
     * Only static handles live here, so the class is never instantiated.
     */
    private PageConfig() {
    }

    /**
     * Static initializers run in textual order, and any use of the builder above this declaration
     * would be an illegal forward reference.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // Cost and overflow

    public static final ModConfigSpec.DoubleValue GRAMS_PER_ML = BUILDER
            .comment("Grams of tobacco a tetrad page burns per ml of smoke actually inhaled")
            .defineInRange("gramsPerMl", 0.008D, 0.0D, 1.0D);
    /**
     * With the defaults, 37 ml over the page volume are 3 whole steps of 10 ml, which matches how
     * PageMath.overflowStep divides and truncates. The minimum of 1 keeps the step from being
     * zero.
     */
    public static final ModConfigSpec.IntValue OVERFLOW_STEP_ML = BUILDER
            .comment("Ml inhaled over the page volume that make one overflow step")
            .defineInRange("overflowStepMl", 10, 1, 100);
    /**
     * At 10 percent per step, 3 steps raise the target to 130 percent, the 1 + step * pct / 100
     * shape of PageMath.overflowMultiplier.
     */
    public static final ModConfigSpec.IntValue OVERFLOW_STEP_PCT = BUILDER
            .comment("Percent added to the overflow target per overflow step")
            .defineInRange("overflowStepPct", 10, 0, 100);
    public static final ModConfigSpec.IntValue OVERFLOW_MAX_STEPS = BUILDER
            .comment("Most overflow steps one exhale can take")
            .defineInRange("overflowMaxSteps", 5, 0, 20);
    /**
     * The floor of 100 means the cap can never push a page below full power. At the default 200,
     * all boosts together stop at double.
     */
    public static final ModConfigSpec.IntValue POWER_CAP_PCT = BUILDER
            .comment("Cap of the total power of a page exhale from hold, overflow, perfect ring and zones, percent")
            .defineInRange("powerCapPct", 200, 100, 1000);

    // Fan

    public static final ModConfigSpec.IntValue FAN_SPREAD_DEGREES = BUILDER
            .comment("Degrees between the copies of a fanned page")
            .defineInRange("fanSpreadDegrees", 15, 1, 90);
    /**
     * Each copy is weakened on its own, so three copies at 70 percent carry 210 percent in total.
     */
    public static final ModConfigSpec.IntValue FAN_COPY_POWER_PCT = BUILDER
            .comment("Power of every copy of a fanned page, percent")
            .defineInRange("fanCopyPowerPct", 70, 1, 100);

    // Chain

    public static final ModConfigSpec.DoubleValue CHAIN_REACH = BUILDER
            .comment("Blocks a chained hit can jump to the next target")
            .defineInRange("chainReach", 6.0D, 1.0D, 32.0D);
    /**
     * Taken from the previous hit, the loss compounds: at the default a chain runs 100, 60, 36 and
     * then about 22 percent.
     */
    public static final ModConfigSpec.IntValue CHAIN_POWER_PCT = BUILDER
            .comment("Power of every chained hit, percent of the previous one")
            .defineInRange("chainPowerPct", 60, 1, 100);

    // Hookah spirits

    public static final ModConfigSpec.IntValue SPIRIT_FACE_KAIF = BUILDER
            .comment("Kaif the viewer needs to see the faces of hookah spirits, a sober eye sees plain smoke")
            .defineInRange("spiritFaceKaif", 10, -100, 100);
    /**
     * At the default of 6, a seventh spirit pops the oldest one.
     */
    public static final ModConfigSpec.IntValue SPIRIT_MAX_PER_PLAYER = BUILDER
            .comment("Most hookah spirits one player keeps at once, the oldest pops when a new one goes over")
            .defineInRange("spiritMaxPerPlayer", 6, 1, 32);
    /**
     * At 20 ticks per second, the default of 10 is half a second, and 0 lets a spirit look for a
     * target at once.
     */
    public static final ModConfigSpec.IntValue SPIRIT_LAUNCH_TICKS = BUILDER
            .comment("Ticks a fresh spirit flies straight out of the mouth before it looks for a target")
            .defineInRange("spiritLaunchTicks", 10, 0, 100);
    public static final ModConfigSpec.IntValue SPIRIT_HOMING_TURN_PCT = BUILDER
            .comment("Percent the Homing top adds to how fast a spirit turns")
            .defineInRange("spiritHomingTurnPct", 50, 0, 500);
    public static final ModConfigSpec.IntValue SPIRIT_STAR_TURN_PCT = BUILDER
            .comment("Percent every star of the spirit mix leaf adds to how fast a spirit turns")
            .defineInRange("spiritStarTurnPct", 10, 0, 100);
    public static final ModConfigSpec.IntValue SPIRIT_STAR_LIFE_SECONDS = BUILDER
            .comment("Seconds every star of the spirit mix leaf adds to the life of a spirit")
            .defineInRange("spiritStarLifeSeconds", 1, 0, 30);
    /**
     * At 50, a spirit out in the rain lives half as long, and the floor of 1 keeps some life.
     */
    public static final ModConfigSpec.IntValue SPIRIT_RAIN_LIFE_PCT = BUILDER
            .comment("Life of a spirit out in the rain, percent")
            .defineInRange("spiritRainLifePct", 50, 1, 100);
    public static final ModConfigSpec.DoubleValue SPIRIT_ORBIT_RADIUS = BUILDER
            .comment("Blocks a waiting or loyal spirit circles around its player")
            .defineInRange("spiritOrbitRadius", 1.5D, 0.5D, 8.0D);
    public static final ModConfigSpec.DoubleValue SPIRIT_GUARD_REACH = BUILDER
            .comment("Blocks around the player where a loyal spirit catches a flying projectile")
            .defineInRange("spiritGuardReach", 3.0D, 0.5D, 16.0D);

    // Notes: tolerance and the mark of an accord

    public static final ModConfigSpec.IntValue NOTE_MARK_SECONDS = BUILDER
            .comment("Seconds a hit leaves the mark of its notes on the target, for an accord with the next hit of another note")
            .defineInRange("noteMarkSeconds", 3, 1, 60);
    public static final ModConfigSpec.IntValue TOLERANCE_WINDOW_SECONDS = BUILDER
            .comment("Seconds a target remembers hits of one note for tolerance")
            .defineInRange("toleranceWindowSeconds", 10, 1, 120);
    /**
     * At the default, the first two hits of one note inside the window land at full strength and
     * the third is the first to lose.
     */
    public static final ModConfigSpec.IntValue TOLERANCE_FREE_HITS = BUILDER
            .comment("Hits of one note on one target inside the window that keep full strength")
            .defineInRange("toleranceFreeHits", 2, 0, 20);
    public static final ModConfigSpec.IntValue TOLERANCE_STEP_PCT = BUILDER
            .comment("Percent every further hit of the same note loses")
            .defineInRange("toleranceStepPct", 15, 0, 100);
    /**
     * This bounds the loss however many hits pile up, so at the default a hit keeps at least half
     * its strength.
     */
    public static final ModConfigSpec.IntValue TOLERANCE_MAX_PCT = BUILDER
            .comment("Most percent a hit can lose to tolerance")
            .defineInRange("toleranceMaxPct", 50, 0, 100);

    // Misc

    public static final ModConfigSpec.IntValue PLAYER_CONTROL_PCT = BUILDER
            .comment("Length of shackles, amber, rime and calm on players, percent of the length on mobs")
            .defineInRange("playerControlPct", 50, 0, 100);
    /**
     * At 20 ticks per second the default is one second. This is an upper bound, not a scale like
     * playerControlPct.
     */
    public static final ModConfigSpec.IntValue BOSS_CONTROL_TICKS = BUILDER
            .comment("Longest shackles, amber, rime and calm on bosses, ticks")
            .defineInRange("bossControlTicks", 20, 0, 200);
    public static final ModConfigSpec.IntValue ACCORD_INSIGHT = BUILDER
            .comment("Insight a player gets for the first sounding of every accord")
            .defineInRange("accordInsight", 1, 0, 100);
    public static final ModConfigSpec.DoubleValue FOG_SIGHT = BUILDER
            .comment("Blocks a mob in the Fog accord can still see a target")
            .defineInRange("fogSight", 4.0D, 0.0D, 64.0D);

    /**
     * Built last so the spec includes every value chained above it. A define placed after this
     * line would belong to no spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
