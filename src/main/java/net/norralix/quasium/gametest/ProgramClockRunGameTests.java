/*
 * Runs the day and night checks of a golem program under a fixed time of day. Each batch's before
 * hook saves the level's day time and sets midday or midnight, and the matching after hook writes
 * the saved time back. Each test builds the same two-if program through runDayAndNight, which also
 * watches for the golem reaching the spot guarded by the check that should fail. A test passes
 * once the golem stands on the right spot without ever having touched the wrong one.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;

/**
 * The clock checks, in the two halves of the day. Each half sets the time when its batch
 * starts and puts it back when it ends.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramClockRunGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Each batch name ties its tests to the hooks that set their time; a test in neither batch
     * would run at whatever time the level already has.
     */
    private static final String NOON = "program_noon";
    private static final String MIDNIGHT = "program_midnight";

    /**
     * These are ticks in the game's 24000-tick day: 6000 is noon and 18000 is midnight.
     */
    private static final int MIDDAY_TIME = 6000;
    private static final int MIDNIGHT_TIME = 18000;

    private static final BlockPos DAY_SPOT = new BlockPos(1, 0, 7);
    private static final BlockPos NIGHT_SPOT = new BlockPos(7, 0, 7);

    /** The time of day before a batch set its own, so it can be put back. */
    private static long clock;

    @BeforeBatch(batch = NOON)
    public static void sunRises(final ServerLevel level) {
        // The time is saved before it is changed so the after hook can restore it; both batches
        // write this one field, so a restore uses the value from the latest before hook.
        clock = level.getDayTime();
        level.setDayTime(MIDDAY_TIME);
    }

    @AfterBatch(batch = NOON)
    public static void sunSets(final ServerLevel level) {
        level.setDayTime(clock);
    }

    @BeforeBatch(batch = MIDNIGHT)
    public static void nightFalls(final ServerLevel level) {
        clock = level.getDayTime();
        level.setDayTime(MIDNIGHT_TIME);
    }

    @AfterBatch(batch = MIDNIGHT)
    public static void nightEnds(final ServerLevel level) {
        level.setDayTime(clock);
    }

    /** An if for the day and one for the night, and a watch on the wrong spot. */
    private static boolean[] runDayAndNight(final GameTestHelper helper, final ClayGolemEntity golem,
            final BlockPos wrong) {
        ProgramTestKit.program(helper,
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.DAY),
                        GolemTestKit.block(helper, BlockKind.GO, 30, DAY_SPOT)),
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.NIGHT),
                        GolemTestKit.block(helper, BlockKind.GO, 30, NIGHT_SPOT)));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // A one-element array lets the tick lambda change the flag, and |= keeps it true once the
        // golem has been near the wrong spot, even if it walks away again.
        final boolean[] strayed = {false};
        helper.onEachTick(() -> strayed[0] |= ProgramTestKit.near(helper, golem, wrong));
        return strayed;
    }

    /** At midday it is day and not night. */
    @GameTest(template = TEMPLATE, batch = NOON, timeoutTicks = 400)
    public static void atNoonTheDayCheckHoldsAndTheNightCheckFails(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final boolean[] strayed = runDayAndNight(helper, golem, NIGHT_SPOT);

        // succeedWhen retries these checks every tick until they pass or the 400-tick timeout runs
        // out; strayed never resets, so a single visit to the night spot makes the test time out.
        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.near(helper, golem, DAY_SPOT),
                    "at noon the golem should go to the day spot");
            helper.assertFalse(strayed[0], "at noon the night check fails");
        });
    }

    /** At midnight it is night and not day. */
    @GameTest(template = TEMPLATE, batch = MIDNIGHT, timeoutTicks = 400)
    public static void atMidnightTheNightCheckHoldsAndTheDayCheckFails(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final boolean[] strayed = runDayAndNight(helper, golem, DAY_SPOT);

        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.near(helper, golem, NIGHT_SPOT),
                    "at midnight the golem should go to the night spot");
            helper.assertFalse(strayed[0], "at midnight the day check fails");
        });
    }

    private ProgramClockRunGameTests() {}
}
