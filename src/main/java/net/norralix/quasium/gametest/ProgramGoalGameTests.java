/*
 * Game tests for how a clay golem runs a program from a program table. Each test spawns a worker
 * golem through ProgramTestKit and builds a program on a table by appending blocks. It then binds
 * the golem to that table, so every test appends its blocks before the bind. Success is checked
 * against the world, the golem's cargo, its tool damage and its journal keys. Tick callbacks and
 * the assertion lambdas share state through one-element arrays, because Java lambdas can only
 * capture effectively final locals. Tests that need ordered phases use a GameTest sequence, which
 * runs its steps strictly one after another.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemPrograms;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * The golem's program: navigation, carrying, durability and errors.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramGoalGameTests {

    /**
     * Every test names this structure template. With PrefixGameTestTemplate(false) the name is
     * used as given, without the class name in front.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Positions here are relative to the test structure. The chest stands at y 1 right above
     * FAR_SPOT, so a golem sent to FAR_SPOT and one sent to the chest head for the same column.
     */
    private static final BlockPos CHEST = new BlockPos(7, 1, 7);
    private static final BlockPos NEAR_SPOT = new BlockPos(1, 0, 7);
    private static final BlockPos FAR_SPOT = new BlockPos(7, 0, 7);

    /**
     * Holds only static test methods and is never instantiated.
     */
    private ProgramGoalGameTests() {

    }

    /**
     * Compares squared distances, so the threshold 1.0 means the golem is more than one block from
     * the bottom centre of the spawn position. The relative SPAWN is turned into world coordinates
     * first, because the golem's own position is absolute.
     */
    private static boolean leftSpawn(final GameTestHelper helper, final ClayGolemEntity golem) {
        return golem.distanceToSqr(Vec3.atBottomCenterOf(helper.absolutePos(ProgramTestKit.SPAWN))) > 1.0;
    }

    /** A For Each from the patch's first to its last position, wrapping a Break. */
    static ProgramBlock areaBreak(final GameTestHelper helper, final List<BlockPos> patch) {
        // The first and last positions of the patch are the two corners handed to the For Each
        // block, and the Break becomes its body. The list must be non-empty, or getFirst and
        // getLast throw.
        return ProgramTestKit.wrap(GolemTestKit.block(helper, BlockKind.FOR_EACH, 0,
                        patch.getFirst(), patch.getLast()),
                ProgramBlock.of(BlockKind.BREAK));
    }

    /** Go 2 s and then Wait 3 s keep the golem there for about 100 ticks before it walks to the next block's spot. */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void goThenWaitWalksThereAndStands(final GameTestHelper helper) {
        // ItemStack.EMPTY gives a worker with no tool, which this test does not need.
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 2, FAR_SPOT);
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 3);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, NEAR_SPOT);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Both ticks start at -1, meaning "not seen yet". Each is written only once, because of
        // the < 0 guards below.
        final long[] arrived = {-1};
        final long[] left = {-1};
        helper.onEachTick(() -> {
            final double distance = ProgramTestKit.away(helper, golem, FAR_SPOT);
            // Arrival counts at 1.5 blocks, but leaving counts only beyond 2.0. The 0.5 gap keeps
            // small wandering near the spot from being taken as a departure.
            if (arrived[0] < 0 && distance <= 1.5) {
                arrived[0] = helper.getTick();
            }
            // A departure is only recorded after an arrival, so walking past FAR_SPOT on the way
            // in cannot set left.
            if (arrived[0] >= 0 && left[0] < 0 && distance > 2.0) {
                left[0] = helper.getTick();
            }
        });
        helper.succeedWhen(() -> {
            // left stays -1 until a departure is seen, so this condition holds the test open until
            // the golem moves on.
            helper.assertTrue(left[0] > 0, "the golem never left the Go spot");
            // Go 2 s is 40 ticks and Wait 3 s is 60, so the stay should last 100 ticks. The window
            // from 95 to 115 allows for the ticks spent settling within 1.5 blocks and walking out
            // past 2.0.
            helper.assertTrue(left[0] - arrived[0] >= 95 && left[0] - arrived[0] <= 115,
                    "Go 2 s and Wait 3 s keep the golem there 100 ticks, it left after " + (left[0] - arrived[0]));
            helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5,
                    "after the wait the golem should walk to the third block's spot");
        });
    }

    /** Break: the stone becomes cobblestone in the load and one block costs one tool durability. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void breakTurnsStoneIntoCobblestoneInTheLoad(final GameTestHelper helper) {
        // The iron pickaxe starts undamaged, so a damage value of 1 afterwards means exactly one
        // point was spent.
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        final BlockPos stone = new BlockPos(5, 1, 5);
        helper.setBlock(stone, Blocks.STONE);
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.BREAK, 0, stone);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(Blocks.STONE, stone);
            // The assertion expects the broken stone to arrive in the cargo as cobblestone, not as
            // stone.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 1,
                    "the load holds " + GolemTestKit.carried(golem, Items.COBBLESTONE) + " cobblestone");
            helper.assertTrue(golem.tool().getDamageValue() == 1,
                    "one block costs one durability point, got " + golem.tool().getDamageValue());
        });
    }

    /** Break without a tool: the block stays, the "no tool" message goes to the journal, the Go block still applies. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void breakWithoutAToolIsJournaledAndSkipped(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final BlockPos dirt = new BlockPos(5, 1, 5);
        helper.setBlock(dirt, Blocks.DIRT);
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, dirt);
        // The second block sends the golem to FAR_SPOT. Reaching it proves the program went past
        // the failed Break instead of stopping there.
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 10, FAR_SPOT);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            // The check uses the journal's translation key, not its rendered text.
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_no_tool"),
                    "no tool should go to the journal, got " + ProgramTestKit.keys(golem));
            helper.assertBlockPresent(Blocks.DIRT, dirt);
            helper.assertTrue(ProgramTestKit.away(helper, golem, FAR_SPOT) <= 1.5,
                    "the golem should skip the Break and go on to the Go block");
        });
    }

    /** Put 16: the chest gets exactly 16 cobblestone, the dirt does not pass the filter. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void putFillsAChestWithTheFilterItemAndNoMoreThanN(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        helper.setBlock(CHEST, Blocks.CHEST);
        // The load holds 20 cobblestone in slot 0 and 5 dirt in slot 1. With a Put of 16 filtered
        // to cobblestone, 16 should move, leaving 4 cobblestone and all 5 dirt.
        golem.cargo().insertItem(0, new ItemStack(Items.COBBLESTONE, 20), false);
        golem.cargo().insertItem(1, new ItemStack(Items.DIRT, 5), false);
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(table, GolemTestKit.block(helper, BlockKind.PUT, 16, CHEST)
                .withFilter(new ItemStack(Items.COBBLESTONE)));
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            final ChestBlockEntity chest = helper.getBlockEntity(CHEST);
            helper.assertTrue(chest.countItem(Items.COBBLESTONE) == 16,
                    "Put 16 should move 16 cobblestone, the chest has " + chest.countItem(Items.COBBLESTONE));
            helper.assertTrue(chest.countItem(Items.DIRT) == 0, "the dirt does not pass the filter");
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 4
                    && GolemTestKit.carried(golem, Items.DIRT) == 5, "4 cobblestone and the dirt stay in the load");
        });
    }

    /** Take 10: exactly 10 cobblestone come into the load, the dirt stays in the chest. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void takeTakesNFromAChest(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        helper.setBlock(CHEST, Blocks.CHEST);
        final ChestBlockEntity chest = helper.getBlockEntity(CHEST);
        // Dirt fills slot 0 in front of the cobblestone, so a Take that ignored the filter would
        // reach the dirt first.
        chest.setItem(0, new ItemStack(Items.DIRT, 10));
        // 40 cobblestone minus the 10 taken leaves the 30 checked below.
        chest.setItem(1, new ItemStack(Items.COBBLESTONE, 40));
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(table, GolemTestKit.block(helper, BlockKind.TAKE, 10, CHEST)
                .withFilter(new ItemStack(Items.COBBLESTONE)));
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 10,
                    "Take 10 should load 10 cobblestone, got " + GolemTestKit.carried(golem, Items.COBBLESTONE));
            helper.assertTrue(GolemTestKit.carried(golem, Items.DIRT) == 0
                    && chest.countItem(Items.DIRT) == 10, "the dirt stays in the chest");
            helper.assertTrue(chest.countItem(Items.COBBLESTONE) == 30,
                    "30 cobblestone should stay, left " + chest.countItem(Items.COBBLESTONE));
        });
    }

    /**
     * Area break: the 3x3 patch becomes air in nearest-first order and all nine stones land in the
     * load.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void areaBreakClearsAPatchNearestFirst(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        final List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        ProgramTestKit.program(helper, areaBreak(helper, patch));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Patch positions are added in the tick they turn to air. Positions that clear in the same
        // tick are added in the patch list's order.
        final List<BlockPos> broken = new ArrayList<>();
        // The contains check adds each position only once, even though the stone stays air on
        // every later tick.
        helper.onEachTick(() -> patch.stream().filter(pos -> !broken.contains(pos)
                        && helper.getBlockState(pos).isAir())
                .forEach(broken::add));
        helper.succeedWhen(() -> {
            // The message assumes a nine-stone patch, but the check itself compares against
            // whatever size stonePatch returns.
            helper.assertTrue(broken.size() == patch.size(), broken.size() + " of 9 stones are broken");
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 9,
                    "the load holds " + GolemTestKit.carried(golem, Items.COBBLESTONE) + " cobblestone");
            // Each stone must be no farther from SPAWN than the one broken after it. For example,
            // squared distances 1, 2, 2, 5 pass, but 2, 1 fails. Both positions are relative, so
            // the comparison does not depend on where the structure stands.
            for (int i = 1; i < broken.size(); i++) {
                helper.assertTrue(broken.get(i - 1).distSqr(ProgramTestKit.SPAWN)
                        <= broken.get(i).distSqr(ProgramTestKit.SPAWN), "nearest first is broken: " + broken);
            }
        });
    }

    /** A fill mark above a stone makes the area break leave that stone alone. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void areaBreakLeavesTheStoneUnderAMark(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        final List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        // (5, 1, 5) is taken as the patch's middle stone, and the fill mark sits on the block
        // above it.
        final BlockPos middle = new BlockPos(5, 1, 5);
        helper.setBlock(middle.above(), MarkBlocks.FILL_MARK.get());
        ProgramTestKit.program(helper, areaBreak(helper, patch));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            // Only the count of air positions is checked here. The next line pins down that the
            // air is not at the marked stone.
            helper.assertTrue(patch.stream()
                    .filter(pos -> helper.getBlockState(pos).isAir()).count() == 8, "8 stones around the mark are broken");
            helper.assertBlockPresent(Blocks.STONE, middle);
            helper.assertBlockPresent(MarkBlocks.FILL_MARK.get(), middle.above());
            // Eight broken stones should give eight cobblestone. A ninth would mean the marked
            // stone was mined and put back.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 8,
                    "the load holds " + GolemTestKit.carried(golem, Items.COBBLESTONE) + " cobblestone");
        });
    }

    /** An edit drops the started task, and the program starts over from the first block. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void anEditDropsTheStartedTaskAndStartsTheProgramOver(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        // The stone shares the chest's relative position, so the golem heads for the same far
        // corner as in the other tests.
        final BlockPos stone = new BlockPos(7, 1, 7);
        helper.setBlock(stone, Blocks.STONE);
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, NEAR_SPOT);
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, stone);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Set once the golem is seen back at block 1 at any point within the 100 observed ticks.
        // The |= keeps it true after the golem walks away again.
        final boolean[] back = {false};
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5,
                        "the golem should do block 1 first"))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) > 2.0,
                        "the golem should head for the stone of block 2"))
                .thenExecute(() -> table.setProgram(new Program(List.of(
                        table.program().blocks().getFirst(),
                        GolemTestKit.block(helper, BlockKind.WAIT, 60)))))
                .thenExecuteFor(100, () -> {
                    helper.assertBlockPresent(Blocks.STONE, stone);
                    // OR-ing the check into the flag means returning once is enough; staying there
                    // is not required.
                    back[0] |= ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5;
                })
                .thenExecute(() -> {
                    // The 100 observation ticks above also require the stone to stay in place the
                    // whole time, so the dropped Break never finished.
                    helper.assertTrue(back[0], "after the edit the golem should start over at block 1");
                    helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 0,
                            "the Break started before the edit is not finished");
                })
                .thenSucceed();
    }

    /**
     * Rebinding starts the new table at its first block; the old table's chest gets nothing
     * afterwards.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void rebindingStartsTheNewTableAtItsFirstBlock(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // The cargo holds 10 cobblestone, and whichever Put runs first receives them.
        golem.cargo().insertItem(0, new ItemStack(Items.COBBLESTONE, 10), false);
        final BlockPos newChest = new BlockPos(1, 1, 7);
        final BlockPos secondAt = new BlockPos(8, 1, 0);
        helper.setBlock(CHEST, Blocks.CHEST);
        helper.setBlock(newChest, Blocks.CHEST);
        // programTable places a second table at secondAt and returns its block entity, so blocks
        // can be appended to it directly.
        final ProgramTableBlockEntity second = GolemTestKit.programTable(helper, secondAt);
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.PUT, 0, CHEST);
        GolemTestKit.appendBlock(helper, second, BlockKind.PUT, 0, newChest);
        GolemTestKit.appendBlock(helper, second, BlockKind.WAIT, 60);
        // bind returns the player who did the binding. The same player later clicks the second
        // table, which moves the golem to it.
        final ServerPlayer keeper = GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // The click waits until the golem has left its spawn. This way the rebinding happens while
        // the first table's Put is already under way, not before it starts.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(leftSpawn(helper, golem),
                        "the golem should head for the first table's chest"))
                .thenExecute(() -> GolemTestKit.click(helper, keeper, secondAt, false))
                .thenWaitUntil(() -> helper.assertTrue(((ChestBlockEntity) helper.getBlockEntity(newChest))
                                .countItem(Items.COBBLESTONE) == 10, "block 1 of the new table should get the load"))
                .thenExecute(() -> helper.assertTrue(((ChestBlockEntity) helper.getBlockEntity(CHEST)).isEmpty(),
                        "the old table's chest gets nothing after the rebinding"))
                .thenSucceed();
    }

    /**
     * The Go spot is on top of a stone pillar the golem cannot reach: the journal records it, and
     * the golem goes on to the next Go block.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1000)
    public static void unreachableBlockIsJournaledAndSkipped(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Stacks stone at y 1 to 3, making a three-block pillar at (6, 6) with no way up.
        for (int y = 1; y <= 3; y++) {
            helper.setBlock(new BlockPos(6, y, 6), Blocks.STONE);
        }
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // The Go target is the pillar's top stone, at the same place in the column that y 0 holds
        // for the floor-level spots.
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, new BlockPos(6, 3, 6));
        // The second Go block gives the golem somewhere to go after it gives up. Reaching
        // NEAR_SPOT shows the failed block was skipped.
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 10, NEAR_SPOT);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_unreachable"),
                    "the pillar top should go to the journal");
            helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5,
                    "after giving up the golem should go on to the next block");
        });
    }

    /** An empty meter stops the golem and goes to the journal; once fed, it resumes the same block. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void emptyMeterStopsTheProgramAndItResumesAtTheSameBlock(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, NEAR_SPOT);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 30, FAR_SPOT);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // stopped records where the golem stood after its meter was emptied. fed is flipped when
        // it is fed again, and wentBack records any return to block 1 after that.
        final Vec3[] stopped = new Vec3[1];
        final boolean[] fed = {false};
        final boolean[] wentBack = {false};
        // wentBack can only become true after feeding. The golem passes NEAR_SPOT legitimately
        // while it runs block 1, which must not count.
        helper.onEachTick(() -> wentBack[0] |= fed[0] && ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) <= 1.5,
                        "the golem should reach block 1's spot"))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, NEAR_SPOT) > 2.5,
                        "the golem should head for block 2's spot"))
                .thenExecute(() -> golem.setMood(1, 0.0F))
                .thenIdle(10)
                .thenExecute(() -> stopped[0] = golem.position())
                .thenExecuteFor(40, () -> helper.assertTrue(golem.position().distanceTo(stopped[0]) < 0.3,
                        "a golem with an empty meter stands"))
                .thenExecute(() -> {
                    // The saved path is the list of block indices, counted from 0, so [1] means
                    // the golem still points at the second Go block.
                    helper.assertTrue(ProgramTestKit.savedPath(golem).equals(List.of(1)),
                            "the stopped golem keeps block 2 in its data, got " + ProgramTestKit.savedPath(golem));
                    helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.starving"),
                            "the empty meter goes to the journal");
                    // Feeding refills the same mood value. The flag is raised in the same step, so
                    // the tick watcher only begins looking for a return after this point.
                    golem.setMood(1, 100.0F);
                    fed[0] = true;
                })
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, FAR_SPOT) <= 1.5,
                        "the fed golem should go on to block 2's spot"))
                .thenExecute(() -> helper.assertFalse(wentBack[0],
                        "the fed golem went back to block 1 instead of resuming block 2"))
                .thenSucceed();
    }

    /** Unbind: the golem drops its program and goes back to the wheat field. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void unboundGolemGoesBackToItsJob(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        GolemTestKit.ripeWheat(helper);
        final BlockPos harvest = new BlockPos(5, 1, 2);
        // The harvest mark gives the golem a harvesting job to return to once its program is
        // removed.
        helper.setBlock(harvest, MarkBlocks.HARVEST_MARK.get());
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.WAIT, 60);
        // This bind overload also takes the harvest mark, so the golem has a job as well as the
        // table.
        final ServerPlayer keeper = GolemTestKit.bind(helper, golem, harvest, ProgramTestKit.TABLE);

        helper.startSequence()
                .thenExecuteAfter(100, () -> {
                    helper.assertTrue(GolemTestKit.carried(golem, Items.WHEAT) == 0,
                            "a golem running a program leaves the wheat alone");
                    // Clicking the table the golem is already bound to, as the binding player,
                    // unbinds it. The assertion right after expects that to take effect within the
                    // same tick.
                    GolemTestKit.click(helper, keeper, ProgramTestKit.TABLE, false);
                    helper.assertFalse(GolemPrograms.running(golem), "the unbound golem has no program");
                })
                .thenWaitUntil(() -> helper.assertTrue(GolemTestKit.carried(golem, Items.WHEAT) > 0,
                        "the unbound golem should go back to harvesting"))
                .thenSucceed();
    }

    /** A bound golem leaves its job goals idle: the harvest field and the guard post. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void jobGoalsStayIdleWhileAProgramRuns(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        GolemTestKit.ripeWheat(helper);
        final BlockPos harvest = new BlockPos(5, 1, 2);
        final BlockPos guard = new BlockPos(7, 1, 1);
        helper.setBlock(harvest, MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(guard, MarkBlocks.GUARD_MARK.get());
        // The program is a single Break at (4, 4, 4). The test only needs a bound program, and it
        // checks nothing about that block.
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.BREAK, 0, new BlockPos(4, 4, 4));
        GolemTestKit.bind(helper, golem, harvest, guard, ProgramTestKit.TABLE);

        final CropBlock wheat = (CropBlock) Blocks.WHEAT;
        // Everything is checked once, after 300 ticks, and then the test ends with an explicit
        // succeed. A failed assertion throws and fails the test before the 400-tick timeout.
        helper.runAfterDelay(300L, () -> {
            // Checks every wheat plant in the 3x3 field at y 1. Any plant below its maximum age
            // means the harvest goal ran during the program.
            for (int x = 1; x <= 3; x++) {
                for (int z = 1; z <= 3; z++) {
                    helper.assertTrue(wheat.isMaxAge(helper.getBlockState(new BlockPos(x, 1, z))),
                            "the harvest job ran during the program");
                }
            }
            // A squared distance under 4.0 means the golem stayed within two blocks of its spawn.
            // It did not walk to the guard mark at (7, 1, 1).
            helper.assertTrue(golem.distanceToSqr(Vec3.atBottomCenterOf(helper.absolutePos(ProgramTestKit.SPAWN))) < 4.0,
                    "the golem walked off to its guard post");
            helper.succeed();
        });
    }
}
