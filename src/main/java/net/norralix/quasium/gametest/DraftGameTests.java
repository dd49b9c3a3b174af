/*
 * Tests draft pipe networks piece by piece, in small layouts on the y=1 layer of an empty
 * template. Helpers place connected pipes, redstone-powered bellows, fuelled distillation cubes
 * and note jars, and args pulls one translatable line's arguments out of a scan report. Each test
 * builds a line and then either asserts after a fixed delay or uses succeedWhen to poll every tick
 * until distilled notes arrive. Placement order matters: a pipe's state is computed from whatever
 * already sits beside it, so the parts each pipe should join go in first.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.DraftNetwork;
import net.norralix.quasium.draft.DraftNetworks;
import net.norralix.quasium.draft.FilterNote;
import net.norralix.quasium.draft.SmokeFilterBlock;
import net.norralix.quasium.draft.SmokePipeBlock;
import net.norralix.quasium.draft.SmokeSorterBlockEntity;
import net.norralix.quasium.magic.NoteType;

/**
 * Draft conduits: bellows breathing into a pipe line, the valve, the filter
 * fork, the sorter and the auto-distiller.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class DraftGameTests {
    /**
     * Blank structure shared by all tests; with prefixing off, the name is used as written.
     */
    private static final String TEMPLATE = "empty";

    private DraftGameTests() {
    }

    /** A pipe that connects properly, wherever the test template put it. */
    private static void pipe(GameTestHelper helper, int x, int z, Block block) {
        // Pipes always go on y=1. The cast requires a SmokePipeBlock subclass, which includes the
        // valve passed in below. connectedState reads the level at the absolute position, so
        // neighbours placed later are not reflected in this state.
        BlockPos pos = new BlockPos(x, 1, z);
        helper.setBlock(pos, ((SmokePipeBlock) block)
                .connectedState(helper.getLevel(), helper.absolutePos(pos)));
    }

    /**
     * The redstone block directly above powers the bellows at (x,1,z) from the moment it is
     * placed.
     */
    private static void poweredBellows(GameTestHelper helper, int x, int z) {
        helper.setBlock(new BlockPos(x, 1, z), DraftBlocks.BELLOWS.get());
        helper.setBlock(new BlockPos(x, 2, z), Blocks.REDSTONE_BLOCK);
    }

    private static DistillationCubeBlockEntity cube(GameTestHelper helper, int x, int z,
                                                    ItemStack input) {
        // Every cube gets 1500 water, the given stack in slot 0 and four charcoal in slot 1; only
        // the input differs between tests.
        BlockPos pos = new BlockPos(x, 1, z);
        helper.setBlock(pos, ModBlocks.DISTILLATION_CUBE.get());
        DistillationCubeBlockEntity cube =
                (DistillationCubeBlockEntity) helper.getBlockEntity(pos);
        cube.addWater(1500);
        cube.getItems().setStackInSlot(0, input);
        cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL, 4));
        return cube;
    }

    /**
     * Returns the jar's block entity so tests can poll its note and amount.
     */
    private static NoteJarBlockEntity jar(GameTestHelper helper, int x, int z) {
        BlockPos pos = new BlockPos(x, 1, z);
        helper.setBlock(pos, ModBlocks.NOTE_JAR.get());
        return (NoteJarBlockEntity) helper.getBlockEntity(pos);
    }

    /**
     * The arguments of the report line with the given translation key; fails
     * the test if the report has no such line.
     */
    private static Object[] args(List<Component> report, String key) {
        // Walks the lines in order and returns the arguments of the first one whose contents are
        // translatable with a matching key; lines with other content are skipped. Tests then index
        // the returned array by position.
        for (Component line : report) {
            if (line.getContents() instanceof TranslatableContents contents
                    && contents.getKey().equals(key)) {
                return contents.getArgs();
            }
        }
        // Throwing GameTestAssertException fails the test with this message, the same way a failed
        // helper assertion does.
        throw new GameTestAssertException(
                "report has no " + key + " line");
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void bellowsFillNetworkBuffer(GameTestHelper helper) {
        // bellows at (2,4), clay pipes along x 3–5: the network is those three pipes.
        poweredBellows(helper, 2, 4);
        for (int x = 3; x <= 5; x++) {
            pipe(helper, x, 4, DraftBlocks.CLAY_PIPE.get());
        }

        // The 60-tick wait lets the bellows run long enough to put draft into the buffer before
        // the checks.
        helper.runAfterDelay(60, () -> {
            DraftNetwork network = DraftNetworks.networkAt(helper.getLevel(),
                    helper.absolutePos(new BlockPos(4, 1, 4)));
            // A null network makes this assertion throw first, so the pipes() call below never
            // runs on null.
            helper.assertTrue(network != null, "pipes built no network");
            helper.assertTrue(network.pipes().size() == 3,
                    "network should have 3 pipes, has " + network.pipes().size());
            // Exactly 16 from one redstone-powered bellows. The pipe count of 3 shows the bellows
            // block is not among the network's pipes.
            helper.assertTrue(network.lastProduction() == 16,
                    "redstone bellows should give 16 T/s, gives " + network.lastProduction());
            helper.assertTrue(network.buffer() > 0.0f, "draft buffer stayed empty");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void kaifometerReportsNetwork(GameTestHelper helper) {
        // one redstone bellows gives 16 T/s; the clay pipes cap the line at 32 T/s.
        poweredBellows(helper, 2, 4);
        for (int x = 3; x <= 5; x++) {
            pipe(helper, x, 4, DraftBlocks.CLAY_PIPE.get());
        }

        helper.runAfterDelay(60, () -> {
            List<Component> report = SmokePipeBlock.report(
                    helper.getLevel(), helper.absolutePos(new BlockPos(4, 1, 4)));

            // Argument 0 of the network line is the pipe count and argument 2 the bottleneck. The
            // expected ints are boxed and compared with equals, so the report must carry Integer
            // values.
            Object[] network = args(report, "quasium.draft.scan.network");
            helper.assertValueEqual(network[0], 3, "pipes in the report");
            helper.assertValueEqual(network[2], 32, "clay bottleneck in the report");

            // Argument 0 of the idle line is the draft given, which must match the 16 T/s of one
            // bellows.
            helper.assertValueEqual(args(report, "quasium.draft.scan.idle")[0], 16,
                    "draft given in the report");

            // Argument 0 counts generators and argument 1 the running ones; the single powered
            // bellows must be counted in both.
            Object[] nodes = args(report, "quasium.draft.scan.nodes");
            helper.assertValueEqual(nodes[0], 1, "generators in the report");
            helper.assertValueEqual(nodes[1], 1, "running generators in the report");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 20)
    public static void pipePlacesAgainstPipe(GameTestHelper helper) {
        // One copper pipe is placed, then a fake player holding a pipe item clicks its east face;
        // a second pipe must appear on the east neighbour.
        BlockPos clicked = new BlockPos(3, 1, 4);
        pipe(helper, clicked.getX(), clicked.getZ(), DraftBlocks.COPPER_PIPE.get());

        ServerPlayer player =
                FakePlayerFactory.get(helper.getLevel(),
                        new GameProfile(UUID.randomUUID(), "pipe-fitter"));
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(DraftBlocks.COPPER_PIPE_ITEM.get()));

        // Click the east face of the placed pipe with a pipe in hand.
        BlockPos absolute = helper.absolutePos(clicked);
        // The hit is at the block centre on the EAST face, not inside the block, so placement
        // targets clicked.east(). The assertion follows with no delay, so the pipe must be placed
        // within this call.
        helper.useBlock(clicked, player, new BlockHitResult(
                Vec3.atCenterOf(absolute),
                Direction.EAST, absolute, false));

        helper.assertBlockPresent(DraftBlocks.COPPER_PIPE.get(), clicked.east());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 60)
    public static void closedValveSplitsLine(GameTestHelper helper) {
        // Five parts along z=4 with the valve in the middle at x=3; each is connected to what
        // already lies west of it.
        for (int x = 1; x <= 5; x++) {
            pipe(helper, x, 4, x == 3 ? DraftBlocks.SMOKE_VALVE.get()
                    : DraftBlocks.COPPER_PIPE.get());
        }

        // After two ticks the unpowered valve must join all five parts, counting itself, into one
        // network.
        helper.runAfterDelay(2, () -> {
            DraftNetwork open = DraftNetworks.networkAt(helper.getLevel(),
                    helper.absolutePos(new BlockPos(1, 1, 4)));
            helper.assertTrue(open != null && open.pipes().size() == 5,
                    "open valve should join 5 pipes");

            // A redstone block above the valve closes it. The nested delay waits two more ticks
            // before the second check, and only then does the test succeed.
            helper.setBlock(new BlockPos(3, 2, 4), Blocks.REDSTONE_BLOCK);

            helper.runAfterDelay(2, () -> {
                DraftNetwork left = DraftNetworks.networkAt(helper.getLevel(),
                        helper.absolutePos(new BlockPos(1, 1, 4)));
                // Seen from x=1, only the pipes at x=1 and x=2 stay west of the closed valve, so
                // the left network holds 2.
                helper.assertTrue(left != null && left.pipes().size() == 2,
                        "closed valve should cut the line to 2 pipes");

                helper.succeed();
            });
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void distillerShipsNotesToJar(GameTestHelper helper) {
        // cube(1,2) — distiller(2,2) — pipe(3,2) — pipe(4,2) — bellows(5,2),
        // with the jar beside the first pipe.
        cube(helper, 1, 2, new ItemStack(Items.COAL, 2));
        // The distiller sits between the cube and the first pipe. Two coal must yield at least 4
        // ml of ember in the jar, polled each tick for up to 400 ticks.
        helper.setBlock(new BlockPos(2, 1, 2), DraftBlocks.AUTO_DISTILLER.get());
        poweredBellows(helper, 5, 2);
        pipe(helper, 3, 2, DraftBlocks.COPPER_PIPE.get()); // joins the distiller's line
        pipe(helper, 4, 2, DraftBlocks.COPPER_PIPE.get());
        NoteJarBlockEntity jar = jar(helper, 3, 3); // beside the first pipe

        helper.succeedWhen(() -> helper.assertTrue(
                jar.note() == NoteType.EMBER && jar.amount() >= 4,
                "jar holds " + jar.amount() + " ml of " + jar.note()));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void filterSplitsTwoNotes(GameTestHelper helper) {
        // golden apples give both ember and nectar notes
        cube(helper, 1, 2, new ItemStack(Items.GOLDEN_APPLE, 2));
        // Same chain as above, but the bellows move to x=6 to leave room for the filter at x=4 and
        // the pipe at x=5.
        helper.setBlock(new BlockPos(2, 1, 2), DraftBlocks.AUTO_DISTILLER.get());
        poweredBellows(helper, 6, 2);
        pipe(helper, 3, 2, DraftBlocks.COPPER_PIPE.get());

        // the fork: ember goes into the jar beside the filter, the rest carries on
        BlockPos filterPos = new BlockPos(4, 1, 2);
        // connectedState is computed first and FILTER is then set on that state, so the
        // connections are kept and only the filter note changes to EMBER.
        BlockState filter = DraftBlocks.NOTE_FILTER.get()
                .connectedState(helper.getLevel(), helper.absolutePos(filterPos));
        helper.setBlock(filterPos, filter.setValue(
                SmokeFilterBlock.FILTER, FilterNote.EMBER));
        pipe(helper, 5, 2, DraftBlocks.COPPER_PIPE.get());

        NoteJarBlockEntity emberJar = jar(helper, 4, 3);   // beside the filter
        NoteJarBlockEntity mixedJar = jar(helper, 5, 3);   // beside the last pipe

        // Both jars are checked together each tick: ember (at least 2) must stop at the filter,
        // and nectar (at least 8) must travel on to the last pipe's jar.
        helper.succeedWhen(() -> {
            helper.assertTrue(emberJar.note() == NoteType.EMBER && emberJar.amount() >= 2,
                    "ember jar holds " + emberJar.amount() + " of " + emberJar.note());
            helper.assertTrue(mixedJar.note() == NoteType.NECTAR && mixedJar.amount() >= 8,
                    "plain jar holds " + mixedJar.amount() + " of " + mixedJar.note());
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void sorterBurnsUnwantedNotes(GameTestHelper helper) {
        // A single golden apple this time, and the sorter takes the spot beside the last pipe
        // where the nectar jar stood in the filter test.
        cube(helper, 1, 2, new ItemStack(Items.GOLDEN_APPLE, 1));
        helper.setBlock(new BlockPos(2, 1, 2), DraftBlocks.AUTO_DISTILLER.get());
        poweredBellows(helper, 6, 2);
        pipe(helper, 3, 2, DraftBlocks.COPPER_PIPE.get());
        // ember leaves at the filter, the sorter burns the rest
        BlockPos filterPos = new BlockPos(4, 1, 2);
        BlockState filter = DraftBlocks.NOTE_FILTER.get()
                .connectedState(helper.getLevel(), helper.absolutePos(filterPos));
        helper.setBlock(filterPos, filter.setValue(
                SmokeFilterBlock.FILTER, FilterNote.EMBER));
        pipe(helper, 5, 2, DraftBlocks.COPPER_PIPE.get());
        NoteJarBlockEntity emberJar = jar(helper, 4, 3);
        helper.setBlock(new BlockPos(5, 1, 3), DraftBlocks.SMOKE_SORTER.get());
        SmokeSorterBlockEntity sorter =
                (SmokeSorterBlockEntity)
                        helper.getBlockEntity(new BlockPos(5, 1, 3));
        // The sorter's essence tank starts at 10 ml, so the check below measures what burning took
        // from it.
        sorter.fill(10);

        helper.succeedWhen(() -> {
            helper.assertTrue(emberJar.amount() >= 2, "ember jar holds " + emberJar.amount());
            // The check needs exactly 9: a tank that still reads 10, or has dropped below 9, keeps
            // failing until the 400-tick timeout.
            helper.assertTrue(sorter.essenceMl() == 9,
                    "burning 8 ml of nectar should cost 1 ml of essence, tank "
                            + sorter.essenceMl());
        });
    }
}
