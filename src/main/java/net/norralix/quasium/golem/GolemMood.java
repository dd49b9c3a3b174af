package net.norralix.quasium.golem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;

/**
 * A golem's appetite: a meter that drains over time and is refilled by feeding. The meter sits
 * beside the golem's {@link #state state} (1 best … 4 worst): each state caps productivity,
 * on-time feedings step it down and missed ones step it up. All timing is in game ticks.
 *
 * <p>Food: an apple or fries add a configured share of the meter; a golden apple fills the
 * meter and steps the state down one; an enchanted golden apple fills it and sets the state
 * back to 1.
 */
public final class GolemMood {

    /**
     * Null for any stack that is none of the four foods, so callers read null as "not food".
     */
    public enum Food {APPLE, FRIES, GOLDEN, ENCHANTED;
        @Nullable
        public static Food of(ItemStack stack) {
            if (stack.is(Items.APPLE)) return APPLE;
            if (stack.is(ModItems.FRIES.get())) return FRIES;
            if (stack.is(Items.GOLDEN_APPLE)) return GOLDEN;
            if (stack.is(Items.ENCHANTED_GOLDEN_APPLE)) return ENCHANTED;
            return null;
        }}

    public static final int BEST = 1, WORST = 4, STREAK = 4;
    public static final float FULL = 100f, AUTO_EAT_BELOW = 25f;
    /** Over this fraction of waste, a food counts as overfeeding. */
    public static final float WASTE_LIMIT = 0.8f;
    /** Productivity ceilings step 100/80/60 down the states; the worst state tops out at 40. */
    private static final int STATE_STEP_PCT = 20, EXHAUSTED_TOP_PCT = 40;
    /** Overflow a golden apple is weighed against at the best state. */
    private static final float GOLDEN_OVERFLOW = 20f;
    /**
     * 20 ticks a second times 60 seconds is 1200 ticks a minute.
     */
    private static final long TICKS_PER_MINUTE = 20L * 60L;

    /**
     * Ticks for a full meter to drain to empty, e.g. 10 minutes gives 12000 ticks.
     */
    public static long periodTicks() {
        return Config.GOLEM_HUNGER_MINUTES.getAsInt() * TICKS_PER_MINUTE;
    }

    /**
     * Kept at least 1 so the quarter bucketing in credit and the loop in hunger always make
     * progress. E.g. a 12000-tick period gives 3000.
     */
    private static long quarterTicks() {
        return Math.max(1L, periodTicks() / 4);
    }

    private int state = BEST;
    private float meter = FULL;
    /** Misses towards the next worse state, and on-time feedings towards the next better one. */
    private int misses, streak;
    /** The meter ran out: hungry time now counts towards misses. */
    private boolean starving;
    /** Ticks into the current hungry stretch, towards the next miss. */
    private long hungryTicks;
    /** Ticks this mood has run, used to bucket feedings into quarters of the hunger period. */
    private long clock;
    /** The clock quarter the last on-time feeding was credited to: at most one streak step per
     *  quarter. */
    private long creditedQuarter = -1;

    public int state() { return state; }

    public float meter() { return meter; }

    public int misses() { return misses; }

    public int streak() { return streak; }

    /** Work speed as a percentage: capped by the state and falling off below the auto-eat line;
     *  the worst state scales with the meter alone, up to 40%. */
    public int productivity() {
        // E.g. meter 50 gives round(40 * 0.5) = 20; the floor of 1 keeps an empty meter at 1%.
        if (state == WORST) return Math.max(1, Math.round(EXHAUSTED_TOP_PCT * meter / FULL));
        int top = 100 - STATE_STEP_PCT * (state - 1);
        if (meter >= AUTO_EAT_BELOW) return top;
        // Scales from half the ceiling at empty to the full ceiling at the auto-eat line, e.g.
        // state 2 (top 80) at meter 12.5 gives 80 * 0.75 = 60.
        return Math.max(1, Math.round(top * (0.5f + 0.5f * meter / AUTO_EAT_BELOW)));
    }

    public boolean canWork() {
        return meter > 0f;
    }

    /** Whether the meter is below the auto-eat line. */
    public boolean hungry() {
        return meter < AUTO_EAT_BELOW;
    }

    /**
     * Drains the meter over the given ticks. If it runs out partway, the rest of the ticks count
     * as hungry time; while starving, every quarter of the hunger period is a miss. When paused,
     * only the clock advances.
     */
    public void tick(long ticks, boolean paused) {
        // The clock runs even when paused, so feeding quarters follow elapsed time.
        clock += ticks;
        if (paused || ticks <= 0) return;
        long period = periodTicks();
        // E.g. 600 ticks of a 12000-tick period drain 5.
        float drain = FULL * ticks / period;
        if (starving) {
            meter = Math.max(0f, meter - drain);
            hunger(ticks);
        } else if (meter > drain) {
            meter -= drain;
        } else {
            // Ticks the remaining meter lasted; e.g. meter 5 of a 12000-tick period lasts 600, so
            // a 1000-tick step leaves 400 hungry ticks.
            long full = (long) (meter / FULL * period);
            long late = Math.max(0L, ticks - full);
            runOut();
            hunger(late);
        }
    }

    /** Burns part of the meter on work; does nothing while starving. */
    public void spend(float pct) {
        if (pct <= 0f || starving) return;
        meter -= pct;
        if (meter <= 0f) runOut();
    }

    /** Petting feels good. */
    public void pet(float pct) {
        meter = Math.min(FULL, meter + pct);
    }

    /** Sets the state and meter directly and clears the counters. */
    public void set(int state, float meter) {
        // The clock and the credited quarter are left as they are.
        this.state = Mth.clamp(state, BEST, WORST);
        this.meter = Mth.clamp(meter, 0f, FULL);
        this.misses = 0;
        this.streak = 0;
        this.starving = false;
        this.hungryTicks = 0;
    }

    /**
     * The fraction of a food that would go unused: apples and fries by how far they overflow the
     * meter, a golden apple only at the best state, an enchanted golden apple by the room and
     * states it has to restore.
     */
    public float wasted(Food food) {
        float room = FULL - meter;
        return switch (food) {
            case APPLE, FRIES -> {
                float apple = Config.GOLEM_APPLE_PCT.getAsInt();
                // E.g. a 30-point apple with 10 room wastes 1 - 10/30 = 0.67; with 30 or more room
                // it wastes nothing.
                yield 1f - Math.min(apple, room) / apple;
            }
            // At the best state only: room 0 gives 20/20 = 1, room 80 gives 20/100 = 0.2.
            case GOLDEN -> state > 1 ? 0f : GOLDEN_OVERFLOW / (room + GOLDEN_OVERFLOW);
            // Counts each state above the best as 20 more room, out of 160 in all. State 4 at
            // meter 0 wastes 0; state 1 at full wastes 1.
            case ENCHANTED -> 1f - (room + GOLDEN_OVERFLOW * (state - 1)) / (FULL + GOLDEN_OVERFLOW * (WORST - 1));
        };
    }

    /** Whether more than the waste limit of the food would go unused. */
    public boolean overfeeds(Food food) {
        return wasted(food) > WASTE_LIMIT;
    }

    /**
     * Whether a feeder should hand this food over: only below the auto-eat line, and then golden
     * and enchanted golden apples always, other food only when none of it is wasted.
     */
    public boolean wantsFromFeeder(Food food) {
        if (meter >= AUTO_EAT_BELOW) return false;
        return food == Food.GOLDEN || food == Food.ENCHANTED || wasted(food) == 0f;
    }

    /**
     * Whether this food is worth eating now: apples and fries only without waste, golden apples
     * above the best state, enchanted golden apples above the second state.
     */
    public boolean wantsMeal(Food food) {
        return switch (food) {
            case GOLDEN -> state > 1;
            case ENCHANTED -> state > 2;
            case APPLE, FRIES -> wasted(food) == 0f;
        };
    }

    public void feed(Food food) {
        // Taken before the switch, because line 194 clears the starving flag.
        boolean onTime = !starving;
        switch (food) {
            case APPLE, FRIES -> meter = Math.min(FULL, meter + Config.GOLEM_APPLE_PCT.getAsInt());
            case GOLDEN -> {
                state = Math.max(BEST, state - 1);
                meter = FULL;
            }
            case ENCHANTED -> {
                state = BEST;
                meter = FULL;
            }
        }
        starving = false;
        hungryTicks = 0;
        // A feeding after the meter ran out stops the hunger but does not clear misses or step the
        // streak.
        if (onTime) credit();
    }

    /** Counts an on-time feeding: clears the misses and steps the streak at most once per
     *  {@link #quarterTicks} stretch; a full streak lowers the state. */
    private void credit() {
        misses = 0;
        // E.g. clock 7000 with 3000-tick quarters is quarter 2; a second feeding in that quarter
        // still clears misses but leaves the streak.
        long quarter = clock / quarterTicks();
        if (quarter == creditedQuarter) return;
        creditedQuarter = quarter;
        if (++streak < STREAK) return;
        // At the best state the streak stays pinned at full instead of wrapping to 0.
        if (state == BEST) streak = STREAK; // already content
        else {
            state--;
            streak = 0;
        }
    }

    /**
     * Running out is itself one miss; hungry time restarts so the next full quarter of hunger is
     * the next miss.
     */
    private void runOut() {
        meter = 0f;
        starving = true;
        hungryTicks = 0;
        miss();
    }

    private void hunger(long ticks) {
        long quarter = quarterTicks();
        hungryTicks += ticks;
        // One long tick step can span several quarters and count several misses; the remainder
        // carries into the next call.
        while (hungryTicks >= quarter) {
            miss();
            hungryTicks -= quarter;
        }
    }

    private void miss() {
        streak = 0;
        if (++misses < STREAK) return;
        // At the worst state misses stay pinned at the limit.
        if (state == WORST) misses = STREAK; // nothing lower to fall to
        else {
            state++;
            misses = 0;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("State", state);
        tag.putFloat("Meter", meter);
        tag.putInt("Misses", misses);
        tag.putInt("Streak", streak);
        tag.putBoolean("Starving", starving);
        tag.putLong("Hungry", hungryTicks);
        tag.putLong("Clock", clock);
        tag.putLong("Credited", creditedQuarter);
        return tag;
    }

    public void load(CompoundTag tag) {
        // An empty tag leaves the fresh defaults: best state, full meter.
        if (tag.isEmpty()) return;
        state = Mth.clamp(tag.getInt("State"), BEST, WORST);
        meter = Mth.clamp(tag.getFloat("Meter"), 0f, FULL);
        misses = Mth.clamp(tag.getInt("Misses"), 0, STREAK);
        streak = Mth.clamp(tag.getInt("Streak"), 0, STREAK);
        starving = tag.getBoolean("Starving");
        hungryTicks = Math.max(0L, tag.getLong("Hungry"));
        clock = Math.max(0L, tag.getLong("Clock"));
        // Not clamped: -1 means no feeding has been credited yet.
        creditedQuarter = tag.getLong("Credited");
    }
}
