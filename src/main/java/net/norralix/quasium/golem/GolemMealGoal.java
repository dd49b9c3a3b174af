package net.norralix.quasium.golem;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Walks the golem to a bound feeder and eats there: once each evening, or
 * whenever it is hungry and its own food won't do. Only one golem eats at a
 * feeder at a time; others wait nearby.
 */
final class GolemMealGoal extends Goal {

    /** Meter level at which the golem stops eating. */
    private static final float FULL_ENOUGH = 75;
    private static final long DAY = 24000L;
    /** Day time from which the evening meal is due. */
    private static final long SUNSET = 12000L;

    private static final double EAT_REACH = 2.0;
    /** Within this distance a golem waits if another holds the seat. */
    private static final double QUEUE_REACH = 3.0;
    /** Ticks between bites. */
    private static final int BITE_TICKS = 20;
    private static final int SEARCH_TICKS = 100;
    /**
     * Pause after any meal ends, whether eaten, abandoned or failed.
     */
    private static final int RETRY_TICKS = 1200;
    /** Give up on a meal after this many ticks. */
    private static final int GIVE_UP_TICKS = 2400;

    private final WorkerGolem golem;
    private final ClayTrek trek;
    @Nullable private BlockPos feeder;
    /** The game day whose evening meal was already triggered. */
    private long servedDay = -1;
    private long nextSearch;
    private int ticks;
    /** Bites taken this meal. */
    private int bites;
    private int nextBite;
    private boolean done;

    GolemMealGoal(WorkerGolem golem) {
        this.golem = golem;
        this.trek = new ClayTrek(golem);
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        Level level = golem.level();
        // nextSearch holds an absolute game time here, not a countdown.
        if (level.getGameTime() < nextSearch || !wantsMeal(level)) return false;
        nextSearch = level.getGameTime() + SEARCH_TICKS;
        List<BlockPos> feeders = golem.marks(MarkType.FEED);
        // Only the first feed mark listed is used.
        feeder = feeders.isEmpty() ? null : feeders.get(0);
        return feeder != null;
    }

    /** True on a new evening, or when hungry and the golem's own carried food
     *  isn't something it wants; either way only while below {@link #FULL_ENOUGH}.
     *  Marks the evening as served once it is seen. */
    private boolean wantsMeal(Level level) {
        // With day time 36500 the day is 1 and 12500 ticks in, which is evening.
        long day = level.getDayTime() / DAY;
        boolean evening = level.getDayTime() % DAY >= SUNSET && day != servedDay;
        // The evening is used up as soon as it is seen, even if no meal follows because the golem
        // is full or has no feeder.
        if (evening) servedDay = day;
        GolemMood mood = golem.mood();
        GolemMood.Food own = GolemMood.Food.of(golem.feeder().getStackInSlot(0));
        // Hunger alone counts only when the carried food is absent or unwanted.
        boolean hungry = mood.hungry() && (own == null || !mood.wantsFromFeeder(own));
        return (evening || hungry) && mood.meter() < FULL_ENOUGH;
    }

    @Override
    public boolean canContinueToUse() { return !done && ticks < GIVE_UP_TICKS; }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void start() {
        ticks = 0;
        bites = 0;
        nextBite = 0;
        done = false;
        golem.note("meal_start", feeder);
        // feeder was set non-null by canUse.
        trek.to(Vec3.atCenterOf(feeder));
    }

    @Override
    public void stop() {
        GolemFeederBlockEntity trough = trough();
        // Frees the seat on every stop, so the next golem needn't wait for it to expire.
        if (trough != null) trough.leave(golem.getUUID());
        // A stuck trek also sets ticks to the limit, so it is journaled as unreachable too.
        if (!done && ticks >= GIVE_UP_TICKS) golem.note("unreachable", feeder);
        feeder = null;
        nextSearch = golem.level().getGameTime() + RETRY_TICKS;
        golem.getNavigation().stop();
    }

    @Override
    public void tick() {
        GolemFeederBlockEntity trough = trough();
        if (trough == null) { done = true; return; }   // feeder gone since the search
        ticks++;
        golem.getLookControl().setLookAt(Vec3.atCenterOf(feeder));

        // Another golem holds the seat: wait nearby and journal why.
        if (trek.arrived(QUEUE_REACH) && !trough.seat(golem.getUUID(), golem.level().getGameTime())) {
            golem.getNavigation().stop();
            golem.waitFor("meal_queue");
            return;
        }

        if (trek.arrived(EAT_REACH)) {
            golem.getNavigation().stop();
            // nextBite starts at 0, so the first bite is immediate, then one every 20 ticks.
            if (--nextBite > 0) return;
            bite(trough);
            return;
        }
        // Forcing the limit ends the goal through canContinueToUse.
        if (trek.stuck()) ticks = GIVE_UP_TICKS;
    }

    @Nullable
    private GolemFeederBlockEntity trough() {
        Level level = golem.level();
        // Checks loading before reading the block entity.
        return level.isLoaded(feeder) && level.getBlockEntity(feeder) instanceof GolemFeederBlockEntity trough
                ? trough : null;
    }

    private void bite(GolemFeederBlockEntity trough) {
        nextBite = BITE_TICKS;
        GolemMood mood = golem.mood();
        int slot = pick(trough.food(), mood);
        // Fullness is checked before extracting, so a full golem never takes food.
        if (mood.meter() >= FULL_ENOUGH || slot < 0) {
            done = true;
            // Journal why the meal ended.
            if (bites > 0 || mood.meter() >= FULL_ENOUGH) golem.note("meal_done", Math.round(mood.meter()));
            else golem.note(trough.isEmpty() ? "feeder_empty" : "meal_nothing", feeder);
            return;
        }
        // Not simulated, so one item really leaves the slot.
        ItemStack bite = trough.food().extractItem(slot, 1, false);
        // State before eating, so afterMood can compare it.
        int before = mood.state();
        golem.eat(GolemMood.Food.of(bite), bite);
        golem.note("meal_ate", bite.getDescriptionId());
        golem.afterMood(before);
        bites++;
    }

    /** Tries food kinds from last to first and returns the first slot holding
     *  one the golem wants, or -1. */
    private static int pick(IItemHandler food, GolemMood mood) {
        GolemMood.Food[] kinds = GolemMood.Food.values();
        // Later Food constants are preferred over earlier ones.
        for (int k = kinds.length - 1; k >= 0; k--) {
            if (!mood.wantsMeal(kinds[k])) continue;
            for (int s = 0; s < food.getSlots(); s++)
                if (GolemMood.Food.of(food.getStackInSlot(s)) == kinds[k]) return s;
        }
        return -1;
    }
}
