package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * Loops, run on real golems: that a repeat runs its body exactly N times, that a while's check
 * is asked before each turn, and that the table lights the block a golem is standing on.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(value = false)
public final class ProgramLoopRunGameTests {

    /**
     * The template name is used as written, not prefixed with the class name, so every test here
     * builds in the same empty structure.
     */
    private static final String TEMPLATE = "empty";

    // A chest for the item blocks to take dirt from
    private static final BlockPos CHEST = new BlockPos(7, 1, 7);

    // Ends for the walks
    private static final BlockPos WEST = new BlockPos(1, 0, 7);
    private static final BlockPos EAST = new BlockPos(7, 0, 7);
    // A spot the golem should only reach when a test says so
    private static final BlockPos CORNER = new BlockPos(7, 0, 1);

    private ProgramLoopRunGameTests() {
    }

    /** A chest with {@code dirt} dirt in its first slot. */
    private static ChestBlockEntity dirtChest(GameTestHelper helper, int dirt) {
        helper.setBlock(CHEST, Blocks.CHEST);
        // The cast holds because a chest was set at this spot on the line above.
        ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
        // One stack in one slot, so the count must fit a single dirt stack; the tests here ask for
        // 10 and 4.
        chest.setItem(0, new ItemStack(Items.DIRT, dirt));
        return chest;
    }

    /** A repeat running {@code body} {@code times} times. */
    private static ProgramBlock repeat(int times, ProgramBlock... body) {
        // The turn count is carried as the repeat block's number.
        return ProgramTestKit.wrap(ProgramBlock.of(BlockKind.REPEAT).withNumber(times), body);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aRepeatRunsItsBodyExactlyNTimes(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Ten dirt leave room for a fourth take. Three turns must end with 3 carried and 10 - 3 =
        // 7 in the chest; a fourth would show as 4 and 6.
        ChestBlockEntity chest = dirtChest(helper, 10);
        // The wait after the repeat lasts 60 ticks, as long as the check below holds, so any extra
        // take would fall inside it.
        ProgramTestKit.program(
                helper,
                repeat(3, GolemTestKit.block(helper, BlockKind.TAKE, 1, CHEST)),
                GolemTestKit.block(helper, BlockKind.WAIT, 60)
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // The first step passes on the first tick the count reaches 3. The second then asserts on
        // each of the next 60 ticks.
        helper.startSequence()
                // Three dirt in after three turns
                .thenWaitUntil(() -> helper.assertTrue(
                        GolemTestKit.carried(golem, Items.DIRT) == 3,
                        "Repeat 3 should take one dirt three times"
                ))
                // The third carry is done, and the block after the repeat is in its wait
                .thenExecuteFor(60, () -> helper.assertTrue(
                        GolemTestKit.carried(golem, Items.DIRT) == 3 && chest.countItem(Items.DIRT) == 7,
                        "after the third turn the golem waits instead of taking more, carries "
                                + GolemTestKit.carried(golem, Items.DIRT)
                ))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aForeverLoopNeverReachesTheBlocksAfterIt(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        ProgramTestKit.program(
                helper,
                ProgramTestKit.wrap(
                        ProgramBlock.of(BlockKind.FOREVER),
                        GolemTestKit.block(helper, BlockKind.GO, 0, WEST),
                        GolemTestKit.block(helper, BlockKind.GO, 0, EAST)
                ),
                GolemTestKit.block(helper, BlockKind.GO, 60, CORNER)
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // The golem must never reach this spot, so watch it every tick instead of checking once
        boolean[] escaped = {false};
        // Latched with |=. Once the golem is seen near the corner the flag stays set, even if it
        // walks away before the final check.
        helper.onEachTick(() -> escaped[0] |= ProgramTestKit.near(helper, golem, CORNER));
        // Two full rounds, west, east, west, east, show the loop comes back to its first block
        // instead of ending after one pass.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, WEST),
                        "the loop starts at its first block"))
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, EAST),
                        "then its second"))
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, WEST),
                        "then turns back to the first"))
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, EAST),
                        "and goes round again"))
                .thenExecute(() -> helper.assertFalse(escaped[0], "the block after a forever loop is never reached"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aWhileLoopChecksBeforeEveryTurn(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Four dirt, so the second loop should run four turns and leave 4 carried and an empty
        // chest before the golem walks west.
        ChestBlockEntity chest = dirtChest(helper, 4);
        ProgramTestKit.program(
                helper,
                ProgramTestKit.wrap(ProgramTestKit.checked(helper, BlockKind.WHILE, Check.LOAD_FULL),
                        GolemTestKit.block(helper, BlockKind.GO, 60, CORNER)),
                ProgramTestKit.wrap(ProgramTestKit.checked(helper, BlockKind.WHILE, Check.HAS_ITEM, CHEST),
                        GolemTestKit.block(helper, BlockKind.TAKE, 1, CHEST)),
                GolemTestKit.block(helper, BlockKind.GO, 60, WEST)
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // The golem is empty when it starts, so the first loop must end without walking: that is
        // the point, a loop checks before its first turn as well as between turns
        boolean[] wrongTurn = {false};
        // Latched, so a single tick near the corner fails the test even if the golem later reaches
        // the west end.
        helper.onEachTick(() -> wrongTurn[0] |= ProgramTestKit.near(helper, golem, CORNER));
        // The body is asked again each tick until all three hold. A latched wrongTurn never
        // clears, so an early walk fails only at the timeout.
        helper.succeedWhen(() -> {
            helper.assertTrue(
                    ProgramTestKit.near(helper, golem, WEST),
                    "an empty chest ends the loop and the golem walks on"
            );
            helper.assertTrue(
                    GolemTestKit.carried(golem, Items.DIRT) == 4 && chest.isEmpty(),
                    "the loop takes dirt while the chest has it, got " + GolemTestKit.carried(golem, Items.DIRT)
            );
            helper.assertFalse(wrongTurn[0], "a while whose check fails at once never runs its body");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aLogicOnlyLoopSpendsTheTickBudgetAndMovesOn(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // 64 * 64 iterations, every answer false: only the tick budget keeps two loops that spend
        // no time of their own from spinning inside one tick while the server waits
        ProgramTestKit.program(
                helper,
                repeat(64, repeat(64, ProgramTestKit.checked(helper, BlockKind.IF, Check.LOAD_FULL))),
                GolemTestKit.block(helper, BlockKind.GO, 60, EAST)
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // Integer division rounds down, so this is a floor: at 100 steps per tick it gives 81, not
        // 81.92.
        int least = 8192 / Config.PROGRAM_LOGIC_PER_TICK.getAsInt();
        // Sampled every tick instead of once at the end, to catch the tick the golem first leaves its spawn
        Vec3 spawn = golem.position();
        // -1 means the golem has not left yet. The guard below keeps only the first tick it does.
        long[] left = {-1};
        helper.onEachTick(() -> {
            // Only more than one block from the spawn counts as leaving, so small shifts in place
            // are not taken for a walk.
            if (left[0] < 0 && golem.position().distanceTo(spawn) > 1) {
                left[0] = helper.getTick();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(
                    ProgramTestKit.near(helper, golem, EAST),
                    "after the loops the golem should walk on, the server kept ticking"
            );
            helper.assertTrue(
                    left[0] >= least,
                    "8192 logic steps take at least " + least + " ticks, the golem left after " + left[0]
            );
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aLoopTurnSurvivesASaveInTheMiddle(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Same numbers as the plain repeat: 3 carried and 7 left in the chest after three turns.
        ChestBlockEntity chest = dirtChest(helper, 10);
        ProgramTestKit.program(
                helper,
                // The wait keeps each carry inside its own block
                repeat(
                        3,
                        GolemTestKit.block(helper, BlockKind.TAKE, 1, CHEST),
                        GolemTestKit.block(helper, BlockKind.WAIT, 1)
                ),
                GolemTestKit.block(helper, BlockKind.WAIT, 60)
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // A one-element array, so the sequence lambdas can hand the loaded copy on to the later
        // steps.
        ClayGolemEntity[] copy = new ClayGolemEntity[1];
        // The golem carries 2 when saved. Three fresh turns after the load would end at 5 carried
        // and 5 in the chest, not 3 and 7.
        helper.startSequence()
                // Two turns done, the third dirt still in the chest
                .thenWaitUntil(() -> helper.assertTrue(
                        GolemTestKit.carried(golem, Items.DIRT) == 2,
                        "the golem should be in its second turn"))
                // Save the golem in the middle of the loop and load a copy
                .thenExecute(() -> copy[0] = ProgramTestKit.reload(helper, golem, ProgramTestKit.saved(golem)))
                .thenWaitUntil(() -> helper.assertTrue(
                        GolemTestKit.carried(copy[0], Items.DIRT) == 3,
                        "the loaded golem should finish the third turn"))
                .thenExecuteFor(60, () -> helper.assertTrue(
                        GolemTestKit.carried(copy[0], Items.DIRT) == 3 && chest.countItem(Items.DIRT) == 7,
                        "the loaded golem remembers two turns were done and stops after the third, carries "
                                + GolemTestKit.carried(copy[0], Items.DIRT)))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void anEditInsideALoopStartsTheProgramFromTheTop(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // The table is kept for the edit below.
        ProgramTableBlockEntity table = ProgramTestKit.program(
                helper,
                GolemTestKit.block(helper, BlockKind.GO, 0, CORNER),
                ProgramTestKit.wrap(
                        ProgramBlock.of(BlockKind.FOREVER),
                        GolemTestKit.block(helper, BlockKind.GO, 0, WEST),
                        GolemTestKit.block(helper, BlockKind.GO, 60, EAST)
                )
        );
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Waiting for the east end, the loop's last block, means the edit lands while the cursor
        // is inside the forever and not on the block being edited.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, CORNER),
                        "the golem starts at the first block"))
                // One block inside the loop, so the top sits at index 0 and index 1 is nested
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, EAST),
                        "then stays inside the loop"))
                .thenExecute(() -> table.setProgram(
                        table.program().replace(
                                ProgramPath.top(0),
                                block -> block.withNumber(30)
                        ).orElseThrow()
                ))
                // The edited block sits in front of the loop, and front of the loop is index 0
                .thenWaitUntil(() -> helper.assertTrue(
                        ProgramTestKit.near(helper, golem, CORNER),
                        "an edit sends the golem back to the first block"))
                .thenExecute(() -> helper.assertTrue(
                        ProgramTestKit.savedPath(golem).equals(List.of(0)),
                        "the cursor is on the top block"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void theTableLightsTheBlockTheGolemIsOn(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Blocks count in flat order: go 0, repeat 1, wait 2. Each block lights one bit of the
        // mask.
        ProgramTableBlockEntity table = ProgramTestKit.program(
                helper,
                GolemTestKit.block(helper, BlockKind.GO, 0, WEST),
                repeat(2, GolemTestKit.block(helper, BlockKind.WAIT, 60))
        );
        // The player that bound the golem, kept so it can click the table again and unbind it.
        ServerPlayer keeper = GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // The second step wants exactly 1L << 2, that is 4, so the repeat around the wait stays
        // dark and only the block being run lights.
        helper.startSequence()
                // The go block, bound, lights nothing but itself
                .thenWaitUntil(() -> helper.assertTrue(
                        table.runningMask() == 1L,
                        "the Go block lights first, mask " + table.runningMask()))
                // The wait inside the repeat is the third block, and the go has gone out
                .thenWaitUntil(() -> helper.assertTrue(
                        table.runningMask() == 1L << 2,
                        "the Wait inside the repeat is block 3, mask " + table.runningMask()))
                // Same entity, now unbound: no mask may be left behind
                .thenExecute(() -> GolemTestKit.click(helper, keeper, ProgramTestKit.TABLE, false))
                .thenWaitUntil(() -> helper.assertTrue(
                        table.runningMask() == 0L,
                        "an unbound golem lights nothing, mask " + table.runningMask()))
                .thenSucceed();
    }
}
