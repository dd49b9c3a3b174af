/*
 * Runs program edits by hand and checks the blocks that come out. A path is a top index followed
 * by pairs of body index and position, so path(0, 1, 0) is the first block in body 1 of top block
 * 0. Program edits return an Optional that is empty when the edit is refused. orElseThrow fails a
 * test on any refusal the test did not expect. Table edits go through apply with a player and the
 * item in hand, and return whether the edit was taken.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * The program as the player shapes it: blocks move into and out of brackets, a bracket cannot
 * be moved into itself, an old eight-row table becomes blocks and gives its markers back, and
 * the limits on a program hold.
 *
 * <p>Everything here runs by hand, without a golem.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(value = false)
public final class ProgramModelGameTests {

    private static final String TEMPLATE = "empty";
    private static final BlockPos TABLE = new BlockPos(4, 1, 4);

    private ProgramModelGameTests() {
    }

    /**
     * List.of rejects null steps, so a null here throws before a path is built.
     */
    private static ProgramPath path(Integer... steps) {
        return new ProgramPath(List.of(steps));
    }

    /**
     * Flattens the program in the order paths() gives, so a bracket's body follows the bracket:
     * repeat [ break ], wait reads REPEAT, BREAK, WAIT.
     */
    private static List<BlockKind> kinds(Program program) {
        return program.paths().stream().map(path -> program.at(path).kind()).toList();
    }

    @GameTest(template = TEMPLATE)
    public static void blocksSnapIntoBracketsAndMoveBetweenThem(GameTestHelper helper) {
        // repeat [ break ], wait
        Program program = Program.EMPTY
                .insert(path(0), ProgramBlock.of(BlockKind.REPEAT))
                .orElseThrow()
                .insert(path(0, 0, 0), ProgramBlock.of(BlockKind.BREAK))
                .orElseThrow()
                .insert(path(1), ProgramBlock.of(BlockKind.WAIT))
                .orElseThrow();
        helper.assertTrue(
                kinds(program).equals(List.of(BlockKind.REPEAT, BlockKind.BREAK, BlockKind.WAIT)),
                "repeat holds break, wait follows"
        );
        // The wait drops into the repeat, lands after its break
        Program moved = program.move(path(1), path(0, 0, 1)).orElseThrow();
        // blocks() lists only top-level blocks, so one top block whose body holds two shows the
        // wait left the top level.
        helper.assertTrue(
                moved.blocks().size() == 1 && moved.blocks().getFirst().body().size() == 2,
                "wait went inside the repeat"
        );
        // The break leaves the bracket and goes after it
        Program up = moved.move(path(0, 0, 0), path(1)).orElseThrow();
        // With the break gone, the repeat's body holds only the wait, and path(1) is the spot
        // right after the repeat.
        helper.assertTrue(
                kinds(up).equals(List.of(BlockKind.REPEAT, BlockKind.WAIT, BlockKind.BREAK)),
                "break left the bracket and went after it"
        );
        // Removing a bracket takes everything inside it along
        Program emptied = up.remove(path(0)).orElseThrow();
        // size counts nested blocks: the repeat and the wait inside it go, and only the break is
        // left.
        helper.assertTrue(emptied.size() == 1, "removing a bracket takes its body along");
        // up still holds three blocks after remove was called on it, so an edit returns a new
        // program and leaves the one it started from as it was.
        helper.assertTrue(up.size() == 3 && up.nesting() == 1, "three blocks, one bracket");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aBracketCannotGoIntoItself(GameTestHelper helper) {
        // if/else [ [], wait ]
        Program program = Program.EMPTY
                .insert(path(0), ProgramBlock.of(BlockKind.IF_ELSE)).orElseThrow()
                .insert(path(0, 1, 0), ProgramBlock.of(BlockKind.WAIT)).orElseThrow();
        // path(0, 1, 1) is in body 1 of the if/else, after the wait, which lies inside the block
        // being moved.
        helper.assertTrue(
                program.move(path(0), path(0, 1, 1)).isEmpty(),
                "an if cannot be dropped into its own else"
        );
        // Body index 2 would be a third body; an if/else has bodies 0 and 1 only.
        helper.assertTrue(
                program.insert(path(0, 2, 0), ProgramBlock.of(BlockKind.WAIT)).isEmpty(),
                "an if has only two bodies"
        );
        // With one top block, the only top spots are 0 and 1, the end.
        helper.assertTrue(
                program.insert(path(5), ProgramBlock.of(BlockKind.WAIT)).isEmpty(),
                "a spot past the end is refused"
        );
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void anEightRowTableBecomesBlocksAndDropsItsMarkers(GameTestHelper helper) {
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, TABLE);
        // An old table: markers in three slots and a coal as a filter
        ItemStackHandler slots = new ItemStackHandler(24);
        // Markers go in slots 0, 1 and 3; the checks below expect the area to keep both corners
        // and all three markers to drop.
        slots.setStackInSlot(0, GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.UP));
        slots.setStackInSlot(1, GolemTestKit.marker(helper, new BlockPos(3, 1, 3), Direction.UP));
        slots.setStackInSlot(3, GolemTestKit.marker(helper, new BlockPos(2, 1, 2), Direction.UP));
        slots.setStackInSlot(8, new ItemStack(Items.COAL));
        ListTag rows = new ListTag();
        // Eight rows, five of them blank: a blank row gets no Type key, and the result has three
        // blocks, so typeless rows make no block.
        for (String type : List.of("area", "break", "put", "", "", "", "", "")) {
            CompoundTag row = new CompoundTag();
            if (!type.isEmpty()) {
                row.putString("Type", type);
            }
            // Only the put row carries a count, 5; every other row stores 0.
            row.putInt("Number", type.equals("put") ? 5 : 0);
            rows.add(row);
        }
        // Starts from the table's own saved tag and drops Program, so only the old Rows and Slots
        // keys are left for the read.
        CompoundTag old = table.saveWithFullMetadata(helper.getLevel().registryAccess());
        old.remove("Program");
        old.put("Rows", rows);
        old.put("Slots", slots.serializeNBT(helper.getLevel().registryAccess()));

        // The upgrade runs on read: hand the old layout to the table
        table.loadWithComponents(old, helper.getLevel().registryAccess());
        Program program = table.program();
        helper.assertTrue(
                kinds(program).equals(List.of(BlockKind.FOR_EACH, BlockKind.BREAK, BlockKind.PUT)),
                "area wraps break, put follows"
        );
        ProgramBlock area = program.blocks().getFirst();
        helper.assertTrue(area.a().isPresent() && area.b().isPresent(), "the area keeps both corners");
        // The break was made without a place a of its own.
        helper.assertTrue(area.body().getFirst().a().isEmpty(), "the block under the area works on the area itself");
        // The break sits inside the area's body, so the put is the second top block.
        ProgramBlock put = program.blocks().get(1);
        helper.assertTrue(put.number() == 5 && put.filter().is(Items.COAL), "put keeps its count and filter");

        // The markers drop on a tick of the table
        BlockPos at = helper.absolutePos(TABLE);
        // Ticks the block state at once instead of waiting for a scheduled tick; the drops are
        // then looked for within two blocks of the table.
        helper.getLevel().getBlockState(at).tick(helper.getLevel(), at, helper.getLevel().getRandom());
        List<ItemEntity> dropped = helper.getLevel().getEntitiesOfClass(
                ItemEntity.class,
                new AABB(at).inflate(2)
        );
        // Counts item entities, not the sizes of their stacks.
        long markers = dropped.stream()
                .filter(item -> item.getItem().is(ProgramBlocks.PLACE_MARKER.get()))
                .count();
        helper.assertTrue(markers == 3, "the three old markers drop on the table, got " + markers);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void loopsNeedTheCountingNodeButBasicsDoNot(GameTestHelper helper) {
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, TABLE);
        // In survival, apply checks what the player has unlocked before it takes a block.
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "program-student");
        player.setGameMode(GameType.SURVIVAL);

        helper.assertTrue(
                table.apply(ProgramEdit.add(path(0), BlockKind.GO), player, ItemStack.EMPTY),
                "go is there from the start"
        );
        // The repeat is refused and apply returns false, so path(1) is still free for the creative
        // try.
        helper.assertFalse(
                table.apply(ProgramEdit.add(path(1), BlockKind.REPEAT), player, ItemStack.EMPTY),
                "repeat waits for its node"
        );
        // The same edit at the same spot now succeeds with nothing else changed.
        player.setGameMode(GameType.CREATIVE);
        helper.assertTrue(
                table.apply(ProgramEdit.add(path(1), BlockKind.REPEAT), player, ItemStack.EMPTY),
                "creative skips the node"
        );
        // A marker in the player's hand sets the place of the block
        helper.assertTrue(
                table.apply(ProgramEdit.place(path(0), 0), player, GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.NORTH)),
                "a carried marker sets the place"
        );
        // Place index 0 is corner a, and its face comes from the marker: NORTH here.
        helper.assertTrue(
                table.program().blocks().getFirst().a().orElseThrow().face() == Direction.NORTH,
                "the place came from the marker"
        );
        // Index 1 would be corner b, which a go block lacks.
        helper.assertFalse(
                table.apply(ProgramEdit.place(path(0), 1), player, ItemStack.EMPTY),
                "go has no corner b"
        );
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aProgramStopsGrowingAtItsLimits(GameTestHelper helper) {
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, TABLE);
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "program-builder");
        player.setGameMode(GameType.CREATIVE);

        // Deeper than the limit is refused, at the limit is not
        ProgramPath spot = path(0);
        // Each round adds a forever at spot and moves spot to the first position of its first
        // body. With a limit of 2 the spots are path(0), path(0, 0, 0), then path(0, 0, 0, 0, 0)
        // for the blocks below.
        for (int bracket = 0; bracket < Config.PROGRAM_MAX_NESTING.get(); bracket++) {
            helper.assertTrue(
                    table.apply(ProgramEdit.add(spot, BlockKind.FOREVER), player, ItemStack.EMPTY),
                    "bracket " + bracket + " fits"
            );
            spot = spot.child(0, 0);
        }
        // spot is inside the deepest bracket; a plain block adds no nesting.
        helper.assertTrue(
                table.apply(ProgramEdit.add(spot, BlockKind.WAIT), player, ItemStack.EMPTY),
                "a plain block fits at the bottom"
        );
        // At the same spot, a bracket would make one level more than the limit.
        helper.assertFalse(
                table.apply(ProgramEdit.add(spot, BlockKind.FOREVER), player, ItemStack.EMPTY),
                "one bracket too deep is refused"
        );

        // The block limit holds too
        while (table.program().size() < Config.PROGRAM_MAX_BLOCKS.get()) {
            // Each wait goes in at the front, and size counts nested blocks, so the brackets and
            // the wait added above count toward the limit too.
            table.apply(ProgramEdit.add(path(0), BlockKind.WAIT), player, ItemStack.EMPTY);
        }
        // Once size reaches the limit, one more add is refused.
        helper.assertFalse(
                table.apply(ProgramEdit.add(path(0), BlockKind.WAIT), player, ItemStack.EMPTY),
                "a full program takes no more"
        );
        helper.succeed();
    }
}
