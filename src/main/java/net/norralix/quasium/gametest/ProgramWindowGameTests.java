/*
 * Game tests that drive the program table editor through its menu as a player, sending each change
 * as a ProgramEdit through edit and then checking the table's stored Program or the card in menu
 * slot 0. Each test opens the table with its own window number and passes that same number to
 * every edit call. The static helpers imported from ProgramTableMenuGameTests supply the table,
 * the open menu and block paths. editor also sets a chosen game mode, while two tests use player
 * and leave the mode as it is.
 */
package net.norralix.quasium.gametest;

import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.edit;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.kinds;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.open;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.path;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.player;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.standing;
import static net.norralix.quasium.gametest.ProgramTableMenuGameTests.table;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.screen.ProgramTableMenu;

/** The editor window: every edit the player makes goes through the menu. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramWindowGameTests {
	private static final String TEMPLATE = "empty";

	private ProgramWindowGameTests() {
	}

	/**
	 * Stands a real test player on the east side of ProgramTableMenuGameTests.TABLE and then sets
	 * the game mode, so survival tests can see locked kinds refused.
	 */
	private static ServerPlayer editor(GameTestHelper helper, String name, GameType mode) {
		ServerPlayer player = standing(helper, AdvancementTestKit.realPlayer(helper, name), ProgramTableMenuGameTests.TABLE.east());
		player.setGameMode(mode);
		return player;
	}

	/**
	 * Builds a program card that already carries a program in its data component, so tests can
	 * load a card without first saving one through the menu.
	 */
	private static ItemStack card(Program program) {
		ItemStack card = new ItemStack(ProgramBlocks.PROGRAM_CARD.get());
		card.set(ProgramBlocks.PROGRAM.get(), program);

		return card;
	}

	/**
	 * Puts the given blocks in body 0 of a new block of the given kind; bracket(FOREVER, WAIT)
	 * gives a Forever holding one Wait.
	 */
	private static ProgramBlock bracket(BlockKind kind, ProgramBlock... body) {
		return ProgramBlock.of(kind).withBody(0, List.of(body));
	}

	/**
	 * Walks one creative player through every edit kind in turn; later steps use paths into the
	 * tree built by earlier ones, so reordering the steps breaks them.
	 */
	@GameTest(template = TEMPLATE)
	public static void everyEditGoesThroughTheWindowPacket(GameTestHelper helper) {
		ProgramTableBlockEntity table = table(helper);
		ServerPlayer player = editor(helper, "packet-editor", GameType.CREATIVE);
		ProgramTableMenu menu = open(player, table, 21);

		// path(0, 0, 0) lands inside the Repeat added just before, and the If at path(1) follows
		// it; kinds lists nested blocks right after their bracket, giving Repeat, Wait, If.
		helper.assertTrue(edit(player, 21, ProgramEdit.add(path(0), BlockKind.REPEAT))
				&& edit(player, 21, ProgramEdit.add(path(0, 0, 0), BlockKind.WAIT))
				&& edit(player, 21, ProgramEdit.add(path(1), BlockKind.IF)),
				"add puts blocks on top and into a bracket");
		helper.assertTrue(kinds(table.program()).equals(List.of(BlockKind.REPEAT, BlockKind.WAIT, BlockKind.IF)),
				"Repeat holds Wait, If follows");

		// After the move the Repeat is empty and the If at path(1) holds the Wait as its one body
		// block.
		helper.assertTrue(edit(player, 21, ProgramEdit.move(path(0, 0, 0), path(1, 0, 0)))
				&& table.program().at(path(1)).body().size() == 1,
				"move carries Wait from Repeat into If");
		helper.assertTrue(edit(player, 21, ProgramEdit.number(path(0), 5)) && table.program().at(path(0)).number() == 5,
				"number sets the repeat count");
		helper.assertTrue(edit(player, 21, ProgramEdit.check(path(1), Check.SIGNAL))
				&& table.program().at(path(1)).check() == Check.SIGNAL, "check picks the signal check");

		// The place edit takes its item from the menu's carried stack, so the marker must be
		// carried first; index 0 names place A.
		menu.setCarried(GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.UP));
		helper.assertTrue(edit(player, 21, ProgramEdit.place(path(1), 0))
				&& table.program().at(path(1)).a().isPresent(), "place copies the marker into place A of the check");
		// The filter edit fails while the check is SIGNAL; the check is then switched to HAS_ITEM,
		// and that switch's result is not asserted.
		helper.assertFalse(edit(player, 21, ProgramEdit.filter(path(1))), "the signal check reads no filter");
		edit(player, 21, ProgramEdit.check(path(1), Check.HAS_ITEM));
		// Three coal are carried; the assertion compares only the item, not the count.
		menu.setCarried(new ItemStack(Items.COAL, 3));
		helper.assertTrue(edit(player, 21, ProgramEdit.filter(path(1)))
				&& table.program().at(path(1)).filter().is(Items.COAL), "filter sets the item the check looks for");

		// Save needs a blank card in slot 0; the card then holds Repeat, If, Wait, matching the
		// table at that moment.
		menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
		helper.assertTrue(edit(player, 21, ProgramEdit.saveCard())
				&& kinds(menu.card().get(ProgramBlocks.PROGRAM.get())).equals(kinds(table.program())),
				"save writes the program onto the card");
		// Removing the top Repeat leaves the If holding the Wait, so the list becomes If, Wait.
		helper.assertTrue(edit(player, 21, ProgramEdit.remove(path(0)))
				&& kinds(table.program()).equals(List.of(BlockKind.IF, BlockKind.WAIT)), "remove takes Repeat away");
		// Load replaces the table's program with the card's, bringing the Repeat back in front.
		helper.assertTrue(edit(player, 21, ProgramEdit.loadCard())
				&& kinds(table.program()).equals(List.of(BlockKind.REPEAT, BlockKind.IF, BlockKind.WAIT)),
				"load puts the saved program back");

		helper.succeed();
	}

	/**
	 * In survival the add edit refuses kinds tied to a node while Go is allowed, but blocks set
	 * directly on the table or loaded from a card are accepted and can be moved and removed.
	 */
	@GameTest(template = TEMPLATE)
	public static void lockedBlocksAreRefusedInSurvivalButCardsBringThem(GameTestHelper helper) {
		ProgramTableBlockEntity table = table(helper);
		ServerPlayer player = editor(helper, "program-novice", GameType.SURVIVAL);
		ProgramTableMenu menu = open(player, table, 22);

		helper.assertTrue(edit(player, 22, ProgramEdit.add(path(0), BlockKind.GO)), "actions are open from the start");
		for (BlockKind kind : List.of(BlockKind.REPEAT, BlockKind.FOREVER, BlockKind.WHILE, BlockKind.IF, BlockKind.IF_ELSE,
				BlockKind.WAIT_SIGNAL, BlockKind.PRESS)) {
			// Each kind is tried at path(1), right after the Go; since every add here is expected
			// to fail, the table still holds only the Go.
			helper.assertFalse(edit(player, 22, ProgramEdit.add(path(1), kind)), kind + " waits for its node");
		}

		// setProgram goes around the menu, so the locked If and Repeat get onto the table without
		// any node check.
		table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.GO), ProgramBlock.of(BlockKind.IF),
				bracket(BlockKind.REPEAT, ProgramBlock.of(BlockKind.PRESS)))));
		helper.assertFalse(edit(player, 22, ProgramEdit.check(path(1), Check.SIGNAL)), "the signal check waits for its node");
		helper.assertTrue(edit(player, 22, ProgramEdit.check(path(1), Check.DAY)),
				"plain checks stay open on a block that came from a card");
		// Press moves from inside the Repeat to the front, giving Press, Go, If, Repeat; the
		// Repeat is now at path(3), which the remove targets.
		helper.assertTrue(edit(player, 22, ProgramEdit.move(path(2, 0, 0), path(0)))
				&& edit(player, 22, ProgramEdit.remove(path(3))), "moving and removing locked blocks needs no node");
		helper.assertTrue(kinds(table.program()).equals(List.of(BlockKind.PRESS, BlockKind.GO, BlockKind.IF)),
				"Press moved up, Repeat is gone");

		// Forever, Wait Signal and If Else are all among the kinds refused above, so this load
		// shows that the card route skips that check.
		Program locked = new Program(List.of(bracket(BlockKind.FOREVER, ProgramBlock.of(BlockKind.WAIT_SIGNAL)),
				ProgramBlock.of(BlockKind.IF_ELSE)));
		menu.getSlot(0).set(card(locked));
		helper.assertTrue(edit(player, 22, ProgramEdit.loadCard())
				&& kinds(table.program()).equals(kinds(locked)), "a card loads locked blocks without nodes");

		helper.succeed();
	}

	/**
	 * Tests refusals around a good round trip: no card, a blank card with an empty table, and then
	 * cards over the block or nesting limit.
	 */
	@GameTest(template = TEMPLATE)
	public static void aCardSavesAndLoadsTheProgramWithinTheLimits(GameTestHelper helper) {
		ProgramTableBlockEntity table = table(helper);
		// Uses player rather than editor, so no game mode is set here.
		ServerPlayer player = player(helper, "card-writer", ProgramTableMenuGameTests.TABLE.east());
		ProgramTableMenu menu = open(player, table, 23);

		helper.assertFalse(edit(player, 23, ProgramEdit.saveCard()) || edit(player, 23, ProgramEdit.loadCard()),
				"without a card nothing is written or loaded");
		menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
		// Both operands must be false: the save fails and the card gains no program component.
		helper.assertFalse(edit(player, 23, ProgramEdit.saveCard()) || menu.card().has(ProgramBlocks.PROGRAM.get()),
				"an empty table writes nothing");

		// The Go block gets number 3 and a place from GolemTestKit.block; both are compared again
		// after the round trip.
		Program saved = new Program(List.of(GolemTestKit.block(helper, BlockKind.GO, 3, new BlockPos(1, 1, 1)),
				bracket(BlockKind.FOR_EACH, ProgramBlock.of(BlockKind.BREAK))));
		table.setProgram(saved);
		helper.assertTrue(edit(player, 23, ProgramEdit.saveCard()), "a program goes onto the card");
		table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.WAIT))));
		helper.assertTrue(edit(player, 23, ProgramEdit.loadCard()) && kinds(table.program()).equals(kinds(saved)),
				"load brings the saved blocks back");
		helper.assertTrue(table.program().at(path(0)).a().equals(saved.blocks().getFirst().a())
				&& table.program().at(path(0)).number() == 3, "places and numbers come back as coordinates and values");

		// A fresh blank card replaces the saved one, so this load has nothing to read.
		menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
		helper.assertFalse(edit(player, 23, ProgramEdit.loadCard()), "a blank card loads nothing");
		// One block more than PROGRAM_MAX_BLOCKS; if the limit were 64, the card would hold 65
		// Waits.
		Program crowded = new Program(Collections.nCopies(Config.PROGRAM_MAX_BLOCKS.get().intValue() + 1, ProgramBlock.of(BlockKind.WAIT)));
		menu.getSlot(0).set(card(crowded));
		helper.assertFalse(edit(player, 23, ProgramEdit.loadCard()), "a card over the block limit is refused");
		ProgramBlock deep = ProgramBlock.of(BlockKind.WAIT);
		// The loop runs PROGRAM_MAX_NESTING + 1 times, so a limit of 3 wraps the Wait in 4 Forever
		// brackets, one level past the limit; the int named bracket does not hide the bracket
		// method, because Java keeps method and variable names apart.
		for (int bracket = 0; bracket <= Config.PROGRAM_MAX_NESTING.get().intValue(); bracket++) {
			deep = bracket(BlockKind.FOREVER, deep);
		}
		menu.getSlot(0).set(card(new Program(List.of(deep))));
		helper.assertFalse(edit(player, 23, ProgramEdit.loadCard()), "a card nested too deep is refused");
		// The table still holds the Go and For Each from the last good load, so neither refused
		// load changed it.
		helper.assertTrue(kinds(table.program()).equals(kinds(saved)), "refused cards leave the table as it was");

		helper.succeed();
	}

	/**
	 * Saves a two-block program onto the card, closes the window, then looks for the card in the
	 * player's inventory.
	 */
	@GameTest(template = TEMPLATE)
	public static void theCardComesBackWhenTheWindowCloses(GameTestHelper helper) {
		ProgramTableBlockEntity table = table(helper);
		ServerPlayer player = player(helper, "card-keeper", ProgramTableMenuGameTests.TABLE.east());
		ProgramTableMenu menu = open(player, table, 24);
		table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.GO), ProgramBlock.of(BlockKind.WAIT))));
		menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
		edit(player, 24, ProgramEdit.saveCard());

		player.closeContainer();
		// Takes the first program card in the main inventory, or EMPTY if there is none.
		ItemStack back = player.getInventory().items.stream()
				.filter(stack -> stack.is(ProgramBlocks.PROGRAM_CARD.get())).findFirst().orElse(ItemStack.EMPTY);
		helper.assertTrue(menu.card().isEmpty() && !back.isEmpty(), "closing the window puts the card into the inventory");
		helper.assertTrue(back.has(ProgramBlocks.PROGRAM.get())
				&& back.get(ProgramBlocks.PROGRAM.get()).size() == 2,
				"the card keeps the saved program");
		// No program card item may lie within 3 blocks of the table, so closing must not drop the
		// card on the ground.
		helper.assertItemEntityCountIs(ProgramBlocks.PROGRAM_CARD.get(), ProgramTableMenuGameTests.TABLE, 3.0, 0);

		helper.succeed();
	}
}
