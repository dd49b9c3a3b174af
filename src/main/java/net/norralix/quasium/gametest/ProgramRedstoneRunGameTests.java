package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;

/**
 * Running a redstone program for real: waiting on a signal, pulling switches,
 * opening plain doors and gates while metal stays shut.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramRedstoneRunGameTests {
    private static final String TEMPLATE = "empty";

    private ProgramRedstoneRunGameTests() {
    }

    /** Spare clear space for the few blocks a case lays down. */
    private static final BlockPos PLACE = new BlockPos(4, 1, 4);

    /** Where the go block sends the golem once the signal comes. */
    private static final BlockPos SPOT = new BlockPos(7, 0, 7);

    /** A switch mounted on the floor. */
    static void onFloor(GameTestHelper helper, BlockPos pos, Block switchBlock) {
        // FACE is the attach-face property shared by buttons and levers, so this one helper mounts
        // both on the floor.
        helper.setBlock(pos, switchBlock.defaultBlockState().setValue(ButtonBlock.FACE, AttachFace.FLOOR));
    }

    /** A vanilla door, both halves, closed. */
    private static void door(GameTestHelper helper, BlockPos pos, Block door) {
        helper.setBlock(pos, door.defaultBlockState());
        // The lower half is the default state; the upper half must be placed on its own with HALF
        // set to UPPER, or the door is incomplete.
        helper.setBlock(pos.above(), door.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /**
     * a golem with a wait-for-signal block and a stone can do nothing until a
     * redstone block is placed beside the stone -- then the go at the end runs
     * AFTER the signal and the golem walks out.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void waitForSignalHoldsTheGolemUntilRedstoneComes(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // The stone is what WAIT_SIGNAL watches; nothing powers it until the redstone block comes.
        helper.setBlock(PLACE, Blocks.STONE);
        ProgramTestKit.program(helper,
                GolemTestKit.block(helper, BlockKind.WAIT_SIGNAL, 0, PLACE),
                GolemTestKit.block(helper, BlockKind.GO, 30, SPOT));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        Vec3 start = golem.position();

        helper.startSequence()
                .thenExecuteFor(80, () -> helper.assertTrue(golem.position().distanceTo(start) < 0.5,
                        "without a signal the golem stands where it is"))
                .thenExecute(() -> helper.setBlock(PLACE.east(), Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.near(helper, golem, SPOT),
                        "the signal lets the golem go on"))
                .thenSucceed();
    }

    /**
     * press pushes a button and pulls a lever, both mounted on the floor.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void pressPushesAButtonAndPullsALever(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos button = new BlockPos(5, 1, 5);
        BlockPos lever = new BlockPos(3, 1, 6);
        onFloor(helper, button, Blocks.STONE_BUTTON);
        onFloor(helper, lever, Blocks.LEVER);

        ProgramTestKit.program(helper,
                GolemTestKit.block(helper, BlockKind.PRESS, 0, button),
                GolemTestKit.block(helper, BlockKind.PRESS, 0, lever),
                GolemTestKit.block(helper, BlockKind.WAIT, 60));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // A stone button switches itself off a second later: the press is caught by
        // watching the state every tick, not by asking once afterwards.
        boolean[] pushed = {false};
        // The |= latches true: once the button is seen powered on any tick, pushed stays true
        // after the button switches itself off.
        helper.onEachTick(() -> pushed[0] |= helper.getBlockState(button).getValue(ButtonBlock.POWERED));
        // Polled until both hold or the timeout ends the case. A lever stays on, so its state can
        // be read directly.
        helper.succeedWhen(() -> {
            helper.assertTrue(pushed[0], "the golem should push the button");
            helper.assertTrue(helper.getBlockState(lever).getValue(LeverBlock.POWERED),
                    "the golem should pull the lever on");
        });
    }

    /**
     * press opens a wooden door, a trapdoor and a fence gate, but not an iron
     * door, which goes to the journal instead.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void pressOpensWoodenDoorsTrapdoorsAndGatesButNotIronDoors(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos oak = new BlockPos(5, 1, 5);
        BlockPos iron = new BlockPos(2, 1, 4);
        BlockPos trapdoor = new BlockPos(3, 1, 6);
        BlockPos gate = new BlockPos(6, 1, 3);
        door(helper, oak, Blocks.OAK_DOOR);
        door(helper, iron, Blocks.IRON_DOOR);
        helper.setBlock(trapdoor, Blocks.OAK_TRAPDOOR);
        helper.setBlock(gate, Blocks.OAK_FENCE_GATE);

        ProgramTestKit.program(helper,
                GolemTestKit.block(helper, BlockKind.PRESS, 0, iron),
                GolemTestKit.block(helper, BlockKind.PRESS, 0, oak),
                GolemTestKit.block(helper, BlockKind.PRESS, 0, trapdoor),
                GolemTestKit.block(helper, BlockKind.PRESS, 0, gate),
                GolemTestKit.block(helper, BlockKind.WAIT, 60));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getBlockState(oak).getValue(DoorBlock.OPEN),
                    "the golem opens a wooden door");
            helper.assertTrue(helper.getBlockState(trapdoor).getValue(TrapDoorBlock.OPEN),
                    "and a trapdoor");
            helper.assertTrue(helper.getBlockState(gate).getValue(FenceGateBlock.OPEN),
                    "and a fence gate");
            helper.assertFalse(helper.getBlockState(iron).getValue(DoorBlock.OPEN),
                    "an iron door does not open by hand");
            // The refused press of the iron door must show up as this journal key.
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_cannot_press"),
                    "the iron door goes to the journal, got " + ProgramTestKit.keys(golem));
        });
    }
}
