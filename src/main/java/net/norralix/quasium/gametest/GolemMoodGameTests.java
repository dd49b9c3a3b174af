/*
 * Drives GolemMood directly through tick, feed and set, then drives a spawned ClayGolemEntity
 * through its mood, checking states, misses, streaks, the meter and the productivity that follows
 * from them. Time is counted in fractions of GolemMood.periodTicks(): one period takes a fresh
 * meter to zero, and each further quarter spent at zero adds a miss. The pure tests move time
 * forward by calling tick themselves. The entity tests push the mood to or near a boundary, then
 * wait so the golem's own ticking and its client-facing fields (isFallen, moodState, isLying,
 * movement speed) can show the result.
 */
package net.norralix.quasium.gametest;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemMood;

@PrefixGameTestTemplate(false)
@GameTestHolder("quasium")
public final class GolemMoodGameTests {
    private static final String TEMPLATE = "empty";

    private GolemMoodGameTests() {
    }

    /**
     * One quarter of a period, by integer division, is the unit in which misses and streak credits
     * are counted.
     */
    private static long quarter() {
        return GolemMood.periodTicks() / 4;
    }

    // A fresh mood starved down to the given state, its meter empty.
    private static GolemMood starvedTo(int state) {
        GolemMood mood = new GolemMood();
        // One period empties the meter for the first miss, and three more quarters make the fourth
        // miss and state 2. Every four quarters after that cost one more state, so state 3 takes
        // period + 7 quarters and state 4 takes period + 11. A state of 1 or less returns the
        // fresh mood untouched, with its full meter.
        if (state > 1) {
            mood.tick(GolemMood.periodTicks() + quarter() * (3 + 4 * (state - 2)), false);
        }
        return mood;
    }

    /**
     * Tolerance for double results such as wasted shares and movement speeds, which can't be
     * compared with ==.
     */
    private static boolean near(double actual, double expected) {
        return Math.abs(actual - expected) < 1.0E-4;
    }

    @GameTest(template = TEMPLATE)
    public static void fourMissesCostAState(GameTestHelper helper) {
        GolemMood mood = new GolemMood();
        helper.assertTrue(mood.state() == 1 && mood.productivity() == 100,
                "a fresh golem should be happy and work at 100%");

        // Exactly one period empties a fresh meter, and reaching zero counts as the first miss.
        mood.tick(GolemMood.periodTicks(), false);
        helper.assertTrue(mood.meter() == 0 && mood.misses() == 1 && mood.state() == 1,
                "an empty meter is the first miss, misses " + mood.misses());

        // Misses 2 and 3 fall one and two quarters after emptying, and the third quarter would
        // bring the fourth miss, so stopping one tick short holds misses at 3.
        mood.tick(quarter() * 3 - 1, false);
        helper.assertTrue(mood.misses() == 3 && mood.state() == 1,
                "every quarter at zero is one more miss, misses " + mood.misses());

        // The fourth miss drops one state and restarts misses at 0; 40 is the state 2 ceiling of
        // 80 halved by the empty meter, and an empty meter blocks work.
        mood.tick(1, false);
        helper.assertTrue(mood.state() == 2 && mood.misses() == 0 && mood.productivity() == 40 && !mood.canWork(),
                "the fourth miss should drop the golem to state 2, its 80% halved and stopped by the empty meter, state "
                        + mood.state());

        // With misses restarted, each further four quarters at zero costs one more state.
        mood.tick(quarter() * 4, false);
        helper.assertTrue(mood.state() == 3 && mood.productivity() == 30,
                "an empty state 3 sits at half of 60%, got " + mood.productivity());
        mood.tick(quarter() * 4, false);
        helper.assertTrue(mood.state() == 4 && mood.productivity() == 1,
                "an empty exhausted golem works at 1%, got " + mood.productivity());

        // Eight more quarters at state 4 leave the state and a misses count of 4 in place, since
        // there is no lower state to fall to.
        mood.tick(quarter() * 8, false);
        helper.assertTrue(mood.state() == 4 && mood.misses() == 4, "state 4 is the bottom, misses stop at 4");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void lowMeterCutsWorkToHalfTheCeiling(GameTestHelper helper) {
        GolemMood mood = new GolemMood();
        long period = GolemMood.periodTicks();

        // Productivity drops only when the meter runs low: a half meter still gives 100, an eighth
        // gives 75, and an empty meter gives half the ceiling.
        mood.tick(period / 2, false);
        helper.assertTrue(mood.productivity() == 100, "half a meter still works at the full ceiling, got "
                + mood.productivity());
        // Three eighths of a period on top of the half leaves one eighth of the meter.
        mood.tick(period * 3 / 8, false);
        helper.assertTrue(mood.productivity() == 75 && mood.canWork(),
                "an eighth of a meter is halfway down to half, got " + mood.productivity());
        // set(2, 0) reaches state 2 with an empty meter without ticking, and gives the same 40 as
        // the starved path.
        mood.set(2, 0);
        helper.assertTrue(mood.productivity() == 40 && !mood.canWork(),
                "an empty meter stops work, got " + mood.productivity());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void exhaustedGolemSlidesFromFortyToOne(GameTestHelper helper) {
        GolemMood mood = starvedTo(4);
        // Apples raise the meter but, as the next assertion shows, don't lift state 4.
        while (mood.meter() < 100) {
            mood.feed(GolemMood.Food.APPLE); // enough apples to fill the whole meter
        }
        helper.assertTrue(mood.state() == 4 && mood.productivity() == 40,
                "a full exhausted golem works at 40%, got " + mood.productivity());

        // At the bottom state the work slides with the meter from 40% down to 1%.
        long period = GolemMood.periodTicks();
        // At state 4, productivity is 40 times the meter share: 0.5 gives 20, 0.125 gives 5, and
        // the extra tenth of a period leaves 0.025, which gives 1.
        mood.tick(period / 2, false);
        helper.assertTrue(mood.productivity() == 20, "half a meter is 20%, got " + mood.productivity());
        mood.tick(period * 3 / 8, false);
        helper.assertTrue(mood.productivity() == 5, "an eighth of a meter is 5%, got " + mood.productivity());
        mood.tick(period / 10, false);
        helper.assertTrue(mood.productivity() == 1, "the slide ends at 1%, got " + mood.productivity());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void onTimeMealsBuildAStreakAndAMissBreaksIt(GameTestHelper helper) {
        // Starts at state 2 with misses at 0 and an empty meter.
        GolemMood mood = starvedTo(2);

        // A late meal is eaten but clears no misses and earns no streak.
        mood.tick(quarter(), false);
        // The quarter at zero has already added a miss, so this apple arrives with misses at 1.
        mood.feed(GolemMood.Food.APPLE);
        helper.assertTrue(mood.misses() == 1 && mood.streak() == 0,
                "a late meal neither clears misses nor counts as on time");

        // Two more meals clear the debt; one quarter earns one streak point.
        mood.feed(GolemMood.Food.APPLE);
        // Three apples in the same quarter bring misses to 0, but the streak rises only once per
        // quarter.
        mood.feed(GolemMood.Food.APPLE);
        helper.assertTrue(mood.misses() == 0 && mood.streak() == 1,
                "on time clears misses, but one quarter credits once, streak " + mood.streak());
        // A new quarter opens a new streak credit.
        mood.tick(quarter(), false);
        mood.feed(GolemMood.Food.APPLE);
        helper.assertTrue(mood.streak() == 2, "a meal in the next quarter credits again, streak " + mood.streak());

        // Draining the meter to empty: the miss wipes the streak.
        mood.tick((long) (mood.meter() / 100.0F * GolemMood.periodTicks()), false);
        // The tick length is the current meter as a share of one period, so the meter reaches zero
        // and the resulting miss resets the streak to 0.
        helper.assertTrue(mood.streak() == 0 && mood.misses() == 1, "a miss breaks the streak, streak " + mood.streak());

        // Four clean quarters lift the state by one.
        while (mood.meter() < 100) {
            mood.feed(GolemMood.Food.APPLE);
        }
        // The refill above supplies the first clean quarter, so three more make four; lifting the
        // state also resets the streak to 0.
        for (int meal = 0; meal < 3; meal++) {
            mood.tick(quarter(), false);
            mood.feed(GolemMood.Food.APPLE);
        }
        helper.assertTrue(mood.state() == 1 && mood.streak() == 0,
                "four on-time quarters should lift state 2 to 1, state " + mood.state());

        // State 1 is the top: more clean quarters only feed the streak.
        for (int meal = 0; meal < 5; meal++) {
            // Five clean quarters at state 1 leave the streak capped at 4, because no higher state
            // is left to lift to.
            mood.tick(quarter(), false);
            mood.feed(GolemMood.Food.APPLE);
        }
        helper.assertTrue(mood.state() == 1 && mood.streak() == 4, "state 1 is the top, the streak stops at 4");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void goldenAndEnchantedApplesLiftTheState(GameTestHelper helper) {
        // Starts at state 3 with an empty meter.
        GolemMood mood = starvedTo(3);

        // Below state 1 nothing is wasted.
        helper.assertTrue(mood.wasted(GolemMood.Food.GOLDEN) == 0, "a golden apple wastes nothing below state 1");

        // One golden apple fills the meter and lifts the state by one step, never more.
        mood.feed(GolemMood.Food.GOLDEN);
        helper.assertTrue(mood.state() == 2 && mood.meter() == 100, "golden apple: full meter and one state up");
        // Each golden apple lifts exactly one state, so two are needed to climb from 3 to 1.
        mood.feed(GolemMood.Food.GOLDEN);
        helper.assertTrue(mood.state() == 1 && mood.meter() == 100, "the second golden apple reaches state 1");

        // A full state 1 has no room.
        helper.assertTrue(mood.overfeeds(GolemMood.Food.GOLDEN) && mood.overfeeds(GolemMood.Food.APPLE),
                "a full happy golem has no room for apples");

        // At half a meter only the overflow is wasted.
        mood.tick(GolemMood.periodTicks() / 2, false);
        // wasted returns a fractional share of the food, so it is compared with near; overfeeds
        // stays false while part of the apple still fits.
        helper.assertTrue(near(mood.wasted(GolemMood.Food.GOLDEN), 0.2857142857142857)
                        && !mood.overfeeds(GolemMood.Food.GOLDEN),
                "at state 1 only the 20% overflow is lost, wasted " + mood.wasted(GolemMood.Food.GOLDEN));
        helper.assertTrue(!mood.overfeeds(GolemMood.Food.APPLE), "half a meter has room for an apple");

        // Enchanted from the bottom buys the full climb to state 1.
        GolemMood worn = starvedTo(4);
        // From state 4 and empty, one enchanted apple climbs three states at once, unlike the
        // one-step golden apple.
        helper.assertTrue(worn.wasted(GolemMood.Food.ENCHANTED) == 0, "an empty exhausted golem uses the whole enchanted apple");
        worn.feed(GolemMood.Food.ENCHANTED);
        helper.assertTrue(worn.state() == 1 && worn.meter() == 100,
                "enchanted apple: state 1 and a full meter");
        // Once the golem is at state 1 with a full meter, even the enchanted apple counts as
        // overfeeding.
        helper.assertTrue(worn.overfeeds(GolemMood.Food.ENCHANTED), "an enchanted apple is wasted on a happy full golem");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void feederWaitsForAQuarterAndSpillsNoApple(GameTestHelper helper) {
        GolemMood mood = new GolemMood();
        long period = GolemMood.periodTicks();

        // Not hungry yet: half a meter wants nothing from the feeder.
        mood.tick(period / 2, false);
        // At a half meter the feeder offers nothing, neither apples nor golden apples.
        helper.assertTrue(!mood.wantsFromFeeder(GolemMood.Food.APPLE)
                        && !mood.wantsFromFeeder(GolemMood.Food.GOLDEN),
                "half a meter is not hungry yet");

        // A half plus three tenths of a period drains eight tenths of the meter, leaving a fifth.
        mood.tick(period * 3 / 10, false); // down to a fifth of the meter
        helper.assertTrue(mood.wantsFromFeeder(GolemMood.Food.APPLE), "below 25% an apple fits whole");
        // A golden apple fills the meter exactly: the happy golem loses only the overflow.
        helper.assertTrue(mood.wantsFromFeeder(GolemMood.Food.GOLDEN) && mood.wantsFromFeeder(GolemMood.Food.ENCHANTED),
                "golden apples fill the meter exactly, a happy golem only loses the overflow");
        helper.succeed();
    }

    /**
     * Lays a 9 by 9 stone floor at relative y 0 and spawns the golem on its centre block, so the
     * entity tests have ground to stand and walk on.
     */
    private static ClayGolemEntity golemOnStone(GameTestHelper helper) {
        for (int x = 0; x < 9; ++x) {
            for (int z = 0; z < 9; ++z) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        return helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void worseStateKnocksTheGolemDown(GameTestHelper helper) {
        ClayGolemEntity golem = golemOnStone(helper);
        // Five ticks short of the fourth miss; the golem's own ticking crosses it.
        golem.mood().tick(GolemMood.periodTicks() + quarter() * 3 - 5, false);
        // Within 21 ticks the entity's own ticking covers the remaining 5 ticks; the nested
        // 41-tick wait covers the collapse, and both fit inside the 200-tick timeout.
        helper.runAfterDelay(21, () -> {
            // After the golem gets up, moodState, the state as shown to clients, must read 2.
            helper.assertTrue(golem.mood().state() == 2 && golem.isFallen(),
                    "the fourth miss should knock the golem down");
            // After the collapse the golem stands up again.
            helper.runAfterDelay(41, () -> {
                helper.assertTrue(
                        !golem.isFallen() && golem.moodState() == 2,
                        "after the collapse it gets up with the new face");
                helper.succeed();
            });
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void sadGolemWalksSlower(GameTestHelper helper) {
        ClayGolemEntity golem = golemOnStone(helper);
        // The speed before any mood change is the reference for both later ratios.
        double base = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Four misses put the golem in state 2 with an empty meter: half of 80%.
        golem.mood().tick(GolemMood.periodTicks() + quarter() * 3, false);
        helper.runAfterDelay(21, () -> {
            double walking = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
            // 40% productivity gives 0.4 of the base speed.
            helper.assertTrue(near(walking, base * 0.4),
                    "state 2 with an empty meter should walk at half of 80%, speed " + walking + " of " + base);
            helper.assertTrue(golem.moodState() == 2 && !golem.isLying(),
                    "clients should see the state 2 face");

            // Two states further down, 1% work leaves 10% walking.
            golem.mood().tick(quarter() * 8, false);
            // Eight more quarters at zero cost two states (state 4, 1% work). Speed then sits at
            // 0.1 of base, not 0.01, and the golem lies down.
            helper.runAfterDelay(21, () -> {
                double crawl = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
                helper.assertTrue(near(crawl, base * 0.1),
                        "a golem at 1% should crawl at 10%, speed " + crawl);
                helper.assertTrue(golem.moodState() == 4 && golem.isLying(),
                        "a golem at 1% should lie with its eyes shut");
                helper.succeed();
            });
        });
    }

    @GameTest(template = TEMPLATE)
    public static void golemCommandSetsAndResetsTheMood(GameTestHelper helper) {
        ClayGolemEntity golem = golemOnStone(helper);
        // The first miss comes at one period and the second a quarter later, so misses are nonzero
        // before the command clears them.
        golem.mood().tick(GolemMood.periodTicks() + quarter(), false); // state 1 with two misses
        // A server-level source with suppressed output runs the commands without sending their
        // feedback.
        CommandSourceStack source = helper.getLevel().getServer().createCommandSourceStack().withSuppressedOutput();
        // The golem is addressed by its UUID string.
        String target = "golem mood " + golem.getStringUUID();

        helper.getLevel().getServer().getCommands().performPrefixedCommand(source, target + " meter 40");
        helper.assertTrue(golem.mood().meter() == 40 && golem.mood().misses() == 0,
                "meter 40 sets the meter and clears the misses");

        // The new state keeps the meter and shows the new face at once.
        helper.getLevel().getServer().getCommands().performPrefixedCommand(source, target + " state 3");
        // moodState already reads 3 with no tick in between, so the command updates the shown face
        // itself.
        helper.assertTrue(golem.mood().state() == 3 && golem.moodState() == 3 && golem.mood().meter() == 40,
                "state 3 changes the state, keeps the meter and shows the new face at once");

        // reset puts the mood back to state 1 with a full meter and a streak of 0.
        helper.getLevel().getServer().getCommands().performPrefixedCommand(source, target + " reset");
        helper.assertTrue(golem.mood().state() == 1 && golem.mood().meter() == 100 && golem.mood().streak() == 0,
                "reset makes the golem happy and full");
        helper.succeed();
    }
}
