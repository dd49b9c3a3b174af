package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.ProgramBlock;

/** The golem watching the world through its checks: the load, containers, the meter, blocks and signals. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramCheckRunGameTests {

    /**
     * With the class prefix turned off, each test uses the template named "empty" as it stands,
     * not one named after this class.
     */
    private static final String TEMPLATE = "empty";

    /** The spot taken when a check decides yes. */
    private static final BlockPos YES = new BlockPos(1, 0, 7);
    /** The spot for when the check decides no. */
    private static final BlockPos NO = new BlockPos(7, 0, 7);
    /** A spot the golem should never reach, as the checks guarding it fail. */
    private static final BlockPos NEVER = new BlockPos(7, 0, 1);
    /** The place the block, empty and signal checks look at. */
    private static final BlockPos PLACE = new BlockPos(4, 1, 4);

    /** A go-block standing on a spot. */
    private static ProgramBlock go(final GameTestHelper helper, final BlockPos spot) {
        return GolemTestKit.block(helper, BlockKind.GO, 0, spot);
    }

    /** An if that walks one way when the check holds and another when it does not. */
    private static ProgramBlock either(final GameTestHelper helper, final Check check) {
        // The golem ends at YES when the check holds and at NO when it does not, so its position
        // shows which branch ran.
        return ProgramTestKit.ifElse(check, List.of(go(helper, YES)), List.of(go(helper, NO)));
    }

    /** Notices the golem walking into a spot that it should never reach. */
    private static boolean[] watchNever(final GameTestHelper helper, final ClayGolemEntity golem) {
        // A one-element array, because a local captured by the lambda must be effectively final
        // and could not be set from inside it.
        final boolean[] seen = {false};
        // Or-ing keeps the flag set once the golem has been near NEVER, even if it walks away
        // later. The watch runs on every tick for the rest of the test.
        helper.onEachTick(() -> seen[0] |= ProgramTestKit.near(helper, golem, NEVER));
        return seen;
    }

    /**
     * An if and an if-else follow whether the load is empty or full.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void ifAndIfElseFollowTheLoad(final GameTestHelper helper) {
        // The first wait passes only while the load is empty, so the golem is given nothing to
        // carry.
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // An if whose check does not hold is skipped: its go never runs.
        ProgramTestKit.program(helper,
                ProgramTestKit.wrap(ProgramTestKit.checked(helper, BlockKind.IF, Check.LOAD_FULL),
                        go(helper, NEVER)),
                either(helper, Check.LOAD_EMPTY));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        final boolean[] never = watchNever(helper, golem);

        // The dirt goes in only after the golem has reached YES, so the first answer is read from
        // the empty load. Reaching NO afterwards needs the program to run again with the new load.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "an empty load takes the if branch"))
                .thenExecute(() -> golem.cargo().insertItem(0, new ItemStack(Items.DIRT), false))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "with dirt in the load the golem takes the else branch"))
                .thenExecute(() -> helper.assertFalse(never[0],
                        "an if whose check fails skips its body"))
                .thenSucceed();
    }

    /**
     * A check looks at a container: for a filter item, and for whether there is room for
     * one.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void containerChecksLookForTheFilterItemAndForRoom(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        final BlockPos stocked = new BlockPos(4, 1, 7);
        final BlockPos packed = new BlockPos(4, 1, 1);
        helper.setBlock(stocked, Blocks.CHEST);
        helper.setBlock(packed, Blocks.CHEST);
        final ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(stocked);
        // A single dirt leaves room for more dirt in this chest, so NO_ROOM with the dirt filter
        // fails on it.
        chest.setItem(0, new ItemStack(Items.DIRT));
        final ChestBlockEntity full = (ChestBlockEntity) helper.getBlockEntity(packed);
        // Every slot gets a full stack of 64 stone, so no slot has room. The bound is read from
        // the chest rather than fixed.
        for (int slot = 0; slot < full.getContainerSize(); slot++) {
            full.setItem(slot, new ItemStack(Items.STONE, 64));
        }

        // The two ifs guarding NEVER come first, so their bodies would run before the golem
        // reaches YES. YES is listed before NO, which is the order the sequence below waits for.
        ProgramTestKit.program(helper,
                // The chest has no cobblestone.
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.HAS_ITEM, stocked)
                                .withFilter(new ItemStack(Items.COBBLESTONE)),
                        go(helper, NEVER)),
                // The chest still has room for dirt.
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.NO_ROOM, stocked)
                                .withFilter(new ItemStack(Items.DIRT)),
                        go(helper, NEVER)),
                // The chest has dirt: the golem takes that way.
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.HAS_ITEM, stocked)
                                .withFilter(new ItemStack(Items.DIRT)),
                        go(helper, YES)),
                // A full chest has no room: the golem then goes to the no spot.
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.NO_ROOM, packed),
                        GolemTestKit.block(helper, BlockKind.GO, 60, NO)));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        final boolean[] never = watchNever(helper, golem);

        // The waits run in order. Reaching NO is not enough on its own; YES has to be seen first.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "a chest with dirt has the dirt filter item"))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "a chest of full stacks has no room"))
                .thenExecute(() -> helper.assertFalse(never[0],
                        "no cobblestone in the chest and room for dirt, both ifs are skipped"))
                .thenSucceed();
    }

    /** The hungry check reads the meter. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void theHungryCheckReadsTheMeter(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // The meter starts at 12.5, which has to read as hungry, and the later 100 has to read as
        // fed, so the hungry bound lies between them.
        golem.setMood(1, 12.5F);

        ProgramTestKit.program(helper, either(helper, Check.HUNGRY));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "a golem low on its meter is hungry"))
                .thenExecute(() -> golem.setMood(1, 100.0F))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "a fed golem is not"))
                .thenSucceed();
    }

    /** The empty check answers yes for an empty place, and the block check for a matching block. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void blockAndEmptyChecksLookAtThePlace(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // The stone is set before the program is bound, so the first pass sees it.
        helper.setBlock(PLACE, Blocks.STONE);

        // With stone on PLACE only the stone block check holds. The empty check fails until the
        // stone is taken away, and only then sends the golem to NO.
        ProgramTestKit.program(helper,
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.BLOCK_IS, PLACE)
                                .withFilter(new ItemStack(Items.DIRT)),
                        go(helper, NEVER)),
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.BLOCK_IS, PLACE)
                                .withFilter(new ItemStack(Items.STONE)),
                        go(helper, YES)),
                ProgramTestKit.wrap(
                        ProgramTestKit.checked(helper, BlockKind.IF, Check.EMPTY_AT, PLACE),
                        go(helper, NO)));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        final boolean[] never = watchNever(helper, golem);
        // Catches the golem at NO while stone still stands, which would mean the empty check held
        // on a filled place. The block is read each tick, so reaching NO after the air is set does
        // not count.
        final boolean[] early = {false};
        helper.onEachTick(() -> early[0] |=
                helper.getBlockState(PLACE).is(Blocks.STONE) && ProgramTestKit.near(helper, golem, NO));

        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "stone stands on the place"))
                .thenExecute(() -> helper.setBlock(PLACE, Blocks.AIR))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "an emptied place is empty"))
                .thenExecute(() -> {
                    helper.assertFalse(never[0], "stone is not dirt");
                    helper.assertFalse(early[0], "a place with stone is not empty");
                })
                .thenSucceed();
    }

    /** The signal check sees power from the block itself and from its neighbours. */
    @GameTest(template = TEMPLATE, timeoutTicks = 1000)
    public static void theSignalCheckSeesPowerFromTheBlockAndItsNeighbours(final GameTestHelper helper) {
        final ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Plain stone gives no signal, so the first answer is NO.
        helper.setBlock(PLACE, Blocks.STONE);

        // The if built by either has no place of its own, so PLACE is attached afterwards.
        ProgramTestKit.program(helper,
                either(helper, Check.SIGNAL).withPlace(0,
                        Optional.of(GolemTestKit.place(helper, PLACE, Direction.UP))));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // In the last step PLACE stays stone, so YES can only come from the redstone block to its
        // east. Four waits in a row are why this test gets more ticks than the others.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "plain stone has no signal"))
                .thenExecute(() -> helper.setBlock(PLACE, Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "a redstone block is a signal itself"))
                .thenExecute(() -> helper.setBlock(PLACE, Blocks.STONE))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, NO),
                        "the signal is gone with the block"))
                .thenExecute(() -> helper.setBlock(PLACE.east(), Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, YES),
                        "stone powered by a neighbour has a signal"))
                .thenSucceed();
    }

    /**
     * Only holds static tests and is never instantiated.
     */
    private ProgramCheckRunGameTests() {}
}
