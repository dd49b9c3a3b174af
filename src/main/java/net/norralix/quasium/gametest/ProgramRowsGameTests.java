/*
 * Game tests that give a clay golem a program and check what it does with the world around it:
 * each test builds chests or a furnace, loads the golem's cargo, appends rows to the program table
 * in order and binds the golem to that table only after the rows are in place. The tests then
 * poll, through succeedWhen or a step-by-step sequence, until the containers, the golem's position
 * or its journal keys match what the rows should produce. The shared positions FURNACE and CHEST
 * are relative to the test structure, and count sums matching stacks in any item handler.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * Tests for the program rows and their checks: comparing by ghost, repeating from the top, the whole of
 * the Put and Take counts, what the journal reports, the side of a Put, and the side of a Take.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramRowsGameTests {
    /**
     * Every test uses this template name, and PrefixGameTestTemplate(false) keeps the class name
     * from being put in front of it.
     */
    private static final String TEMPLATE = "empty";
    private static final BlockPos FURNACE = new BlockPos(7, 1, 7);
    private static final BlockPos CHEST = new BlockPos(7, 1, 5);

    /**
     * The class holds only static tests and is never instantiated.
     */
    private ProgramRowsGameTests() {}

    /**
     * A Put filtered by an awkward potion ghost tells the potions apart, so awkward potions go into the
     * chest and waters stay.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void putTellsPotionsApartByTheGhost(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        helper.setBlock(CHEST, Blocks.CHEST);
        ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        // Even slots 0 and 2 get water and odd slots 1 and 3 get awkward, so the load holds two of
        // each; copies are inserted so the two originals stay usable as comparison keys in count.
        for (int slot = 0; slot < 4; slot++) {
            golem.cargo().insertItem(slot, (slot % 2 == 0 ? water : awkward).copy(), false);
        }
        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // The awkward stack becomes the Put's filter, and the Wait after it keeps the program from
        // going straight back to the Put, since the list starts over after its last row.
        GolemTestKit.appendBlock(table, GolemTestKit.block(helper, BlockKind.PUT, 0, CHEST).withFilter(awkward));
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // The check runs again each tick until both asserts pass or the 400 tick timeout ends the
        // test.
        helper.succeedWhen(() -> {
            // The chest is wrapped as an IItemHandler so the same count helper works on it and on
            // the golem's cargo.
            IItemHandler chest = new InvWrapper((Container) helper.getBlockEntity(CHEST));
            helper.assertTrue(
                count(chest, awkward) == 2,
                "both awkward potions should go into the chest, it has " + count(chest, awkward)
            );
            // Water must be absent from the chest and both bottles must still be in the load,
            // which rules out a Put that ignored the filter.
            helper.assertTrue(
                count(chest, water) == 0 && count(golem.cargo(), water) == 2,
                "the water bottles do not pass an awkward potion filter"
            );
        });
    }

    /** After the last block the list starts again from the top. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void theProgramStartsOverAfterTheLastBlock(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos first = new BlockPos(1, 0, 7);
        BlockPos second = new BlockPos(7, 0, 7);
        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, first);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, second);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Each step waits until the golem is within 1.5 blocks of its target, in order, so
        // reaching the first target a second time after the second one shows the list wrapped;
        // four trips are why the timeout is 800 ticks.
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(
                ProgramTestKit.away(helper, golem, first) <= 1.5,
                "the golem should do block 1"
            ))
            .thenWaitUntil(() -> helper.assertTrue(
                ProgramTestKit.away(helper, golem, second) <= 1.5,
                "then block 2"
            ))
            .thenWaitUntil(() -> helper.assertTrue(
                ProgramTestKit.away(helper, golem, first) <= 1.5,
                "and after the last block start over at block 1"
            ))
            .thenWaitUntil(() -> helper.assertTrue(
                ProgramTestKit.away(helper, golem, second) <= 1.5,
                "and go round again"
            ))
            .thenSucceed();
    }

    /**
     * Put 0 empties the load into the chest and Take 0 takes from the stock all that fits.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void putZeroEmptiesTheLoadAndTakeZeroTakesWhatFits(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos source = new BlockPos(3, 1, 7);
        helper.setBlock(CHEST, Blocks.CHEST);
        helper.setBlock(source, Blocks.CHEST);
        ChestBlockEntity stock = (ChestBlockEntity) helper.getBlockEntity(source);
        // 300 stone in the stock, so 0 has to stop at the top of the load on its own
        for (int slot = 0; slot < 5; slot++) {
            stock.setItem(slot, new ItemStack(Items.STONE, slot < 4 ? 64 : 44));
        }
        golem.cargo().insertItem(0, new ItemStack(Items.COBBLESTONE, 40), false);
        golem.cargo().insertItem(1, new ItemStack(Items.DIRT, 10), false);

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.PUT, 0, CHEST);
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, source);
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // Put 0 runs before Take 0, so the whole load is free when the Take runs; with 4 stacks,
        // room is 256 and 44 stone stay in the stock, and the check relies on room being below
        // 300.
        int room = Config.CLAY_GOLEM_STACKS.getAsInt() * 64;
        helper.succeedWhen(() -> {
            ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
            // All 40 cobblestone and 10 dirt must reach the chest, so Put 0 moved every stack and
            // not just the first.
            helper.assertTrue(
                chest.countItem(Items.COBBLESTONE) == 40 && chest.countItem(Items.DIRT) == 10,
                "Put 0 should empty the whole load into the chest"
            );
            helper.assertTrue(
                GolemTestKit.carried(golem, Items.STONE) == room && stock.countItem(Items.STONE) == 300 - room,
                "Take 0 should take as much stone as fits, " + room
                    + ", the golem carries " + GolemTestKit.carried(golem, Items.STONE)
            );
        });
    }

    /**
     * Every block that fails gets its own journal entry.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void blocksThatCannotBeDoneGoToTheJournal(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Three chests: one left empty for a Take, one packed full for a Put, and one holding a
        // little dirt for a Take made with a full load.
        BlockPos empty = new BlockPos(1, 1, 6);
        BlockPos full = new BlockPos(3, 1, 7);
        BlockPos dirt = new BlockPos(5, 1, 7);
        Stream.of(empty, full, dirt).forEach(pos -> helper.setBlock(pos, Blocks.CHEST));
        ChestBlockEntity packed = (ChestBlockEntity) helper.getBlockEntity(full);
        // Every slot gets 64 stone, so the Put 0 into this chest finds no room anywhere.
        for (int slot = 0; slot < packed.getContainerSize(); slot++) {
            packed.setItem(slot, new ItemStack(Items.STONE, 64));
        }
        ((ChestBlockEntity) helper.getBlockEntity(dirt)).setItem(0, new ItemStack(Items.DIRT, 8));
        // Each cargo slot is filled with 64 cobblestone, so the Put has something to move and the
        // later Take from the dirt chest finds the load full.
        for (int slot = 0; slot < Config.CLAY_GOLEM_STACKS.getAsInt(); slot++) {
            golem.cargo().insertItem(slot, new ItemStack(Items.COBBLESTONE, 64), false);
        }
        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, empty);
        GolemTestKit.appendBlock(helper, table, BlockKind.PUT, 0, full);
        // A For each over x from -16 to 17 wraps a Break; this wide span is the row expected to be
        // reported as area_big.
        GolemTestKit.appendBlock(
            table,
            ProgramTestKit.wrap(
                GolemTestKit.block(helper, BlockKind.FOR_EACH, 0, new BlockPos(-16, 1, 8), new BlockPos(17, 1, 8)),
                ProgramBlock.of(BlockKind.BREAK)
            )
        );
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, dirt);
        // A For each over the small square from (5, 1, 5) to (6, 1, 6) is the row expected to be
        // reported as area_empty.
        GolemTestKit.appendBlock(helper, table, BlockKind.FOR_EACH, 0, new BlockPos(5, 1, 5), new BlockPos(6, 1, 6));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        // The keys follow the rows in order: the empty Take, the full Put, the wide For each, the
        // Take with a full load and the small For each; containsAll ignores order and repeats, so
        // entries logged again as the list loops still pass.
        List<String> expected = Stream
            .of("nothing_to_take", "container_full", "area_big", "load_full", "area_empty")
            .map(event -> "quasium.golem.log.program_" + event)
            .toList();
        helper.succeedWhen(
            () -> helper.assertTrue(
                ProgramTestKit.keys(golem).containsAll(expected),
                "every failed block should be in the journal, got " + ProgramTestKit.keys(golem)
            )
        );
    }

    /** A Take marked on the furnace side still takes the ingots from the output and leaves the fuel. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void takeEmptiesAFurnaceLikeAHopperUnderIt(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        helper.setBlock(FURNACE, Blocks.FURNACE);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) helper.getBlockEntity(FURNACE);    // 0 is input, 1 is fuel, 2 is output
        furnace.setItem(1, new ItemStack(Items.COAL, 8));
        furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 5));

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // The Take is marked on the furnace's east face instead of through a plain position, so it
        // tests taking through a side.
        GolemTestKit.appendBlock(
            table,
            ProgramBlock
                .of(BlockKind.TAKE)
                .withPlace(0, Optional.of(GolemTestKit.place(helper, FURNACE, Direction.EAST)))
        );
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            // All 5 ingots placed in output slot 2 must end up carried.
            helper.assertTrue(GolemTestKit.carried(golem, Items.IRON_INGOT) == 5, "Take marked on the furnace side should still take the ingots");
            // The 8 coal in fuel slot 1 must stay there and none of it may be carried.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COAL) == 0 && furnace.getItem(1).getCount() == 8, "the fuel stays in the furnace");
        });
    }

    /**
     * Putting names the side it does not fit into. The fuel slot of this furnace behind the east face
     * refuses raw iron, so that is what the golem must get as an answer rather than container full.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void putNamesAContainerThatRefusesTheItem(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        helper.setBlock(FURNACE, Blocks.FURNACE);
        // Eight raw iron in the first cargo slot is the only load the Put can offer.
        golem.cargo().insertItem(0, new ItemStack(Items.RAW_IRON, 8), false);

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // The Put is marked on the east face, the side the test expects to lead to the fuel slot.
        GolemTestKit.appendBlock(
            table,
            ProgramBlock
                .of(BlockKind.PUT)
                .withPlace(0, Optional.of(GolemTestKit.place(helper, FURNACE, Direction.EAST)))
        );
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 60);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            // The journal must hold wrong_item and must not hold container_full, so the golem
            // reports a refused item rather than missing room.
            helper.assertTrue(
                ProgramTestKit.keys(golem).contains("quasium.golem.log.program_wrong_item")
                    && !ProgramTestKit.keys(golem).contains("quasium.golem.log.program_container_full"),
                "the fuel slot behind the side face refuses raw iron, it is not full, got " + ProgramTestKit.keys(golem)
            );
            // All 8 raw iron must still be carried after the refused Put.
            helper.assertTrue(GolemTestKit.carried(golem, Items.RAW_IRON) == 8, "the raw iron stays in the load");
        });
    }

    /**
     * Sums counts over every slot whose stack has the same item and the same components as kind,
     * so water and awkward potions, both Items.POTION, are told apart by their potion contents;
     * for example, a chest holding awkward potions in two slots gives 2 for awkward and 0 for
     * water.
     */
    private static int count(IItemHandler container, ItemStack kind) {
        int count = 0;
        for (int slot = 0; slot < container.getSlots(); slot++) {
            if (ItemStack.isSameItemSameComponents(container.getStackInSlot(slot), kind)) {
                count += container.getStackInSlot(slot).getCount();
            }
        }
        return count;
    }
}
