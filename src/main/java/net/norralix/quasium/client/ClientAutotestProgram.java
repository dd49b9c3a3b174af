/*
 * Runs a scripted client test of the program table window on a tick timeline. schedule queues
 * client actions, server checks and screenshots at offsets from a start tick, and each phase
 * method returns the tick after its last step so the next phase can follow it. Server steps build
 * the world and a five-block program at TABLE, open the menu, and later read the block entity to
 * check what the simulated clicks, drags, wheel turns and button presses changed. The phases must
 * run in the order given, because each one checks block counts that depend on the edits made by
 * the phases before it.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.screen.ProgramTableMenu;
import net.norralix.quasium.screen.ProgramTableScreen;
import net.norralix.quasium.screen.program.Part;
import net.norralix.quasium.screen.program.Placed;

/**
 * The program table window: palette drags into and out of the program, tooltips on a check and a far place, scrolling a
 * number in place, the locked palette in survival and the program card round trip.
 */
final class ClientAutotestProgram {
	/**
	 * The table sits at a fixed offset from ClientAutotest.ORIGIN, and every other position is
	 * placed relative to the table.
	 */
	private static final BlockPos TABLE = ClientAutotest.ORIGIN.offset(-6, 0, -12);
	private static final BlockPos CHEST = TABLE.offset(2, 0, 0);
	private static final BlockPos LEVER = TABLE.offset(-2, 0, 0);
	private static final BlockPos CORNER_A = TABLE.offset(-3, 0, 2);
	private static final BlockPos CORNER_B = TABLE.offset(-1, 0, 4);
	/**
	 * This place is 150 blocks away along z, and the Go that targets it is the block whose socket
	 * tooltip is shot as the far place.
	 */
	private static final BlockPos FAR = TABLE.offset(0, 0, 150);

	/**
	 * Path indexes run top-level block, body, child: 2 is Repeat, its body 0, and the If / Else at
	 * index 0 inside it; the next path is the Wait at index 1 in the For each body.
	 */
	private static final ProgramPath IF_ELSE = new ProgramPath(List.of(2, 0, 0));
	private static final ProgramPath FOR_EACH_WAIT = new ProgramPath(List.of(1, 0, 1));
	private static final ProgramPath FAR_GO = ProgramPath.top(4);
	/**
	 * This pixel offset is added to a block's top-left screen corner so that presses land inside
	 * the block and not on its edge.
	 */
	private static final int GRAB = 6;

	private ClientAutotestProgram() {}

	static int schedule(int start) {
		// The window size is fixed first so that the pixel positions and screenshots come out the
		// same on every run.
		ClientAutotest.client(start, () -> ClientAutotest.resize(1920, 1080));
		ClientAutotest.server(start + 4, ClientAutotestProgram::build);
		ClientAutotest.server(start + 8, ClientAutotestProgram::open);
		// Hover coordinates are relative to the window, so -1, -1 puts the pointer just outside it
		// and leaves no tooltip in the shot.
		ClientAutotest.client(start + 20, () -> ClientAutotest.hover(-1, -1));
		ClientAutotest.shot(start + 24, "p01_program_window");

		ClientAutotest.client(start + 26, () -> hoverPart(IF_ELSE, Part.Kind.CHECK));
		ClientAutotest.shot(start + 30, "p02_check_tooltip");

		ClientAutotest.client(start + 32, () -> hoverPart(FAR_GO, Part.Kind.SOCKET));
		ClientAutotest.shot(start + 36, "p03_far_place_tooltip");
		ClientAutotest.client(start + 38, () -> ClientAutotest.hover(-1, -1));

		// Each phase takes its start tick and returns its end tick, which chains the phases one
		// after another.
		int at = dragFromPalette(start + 40);
		at = dragOut(at);
		at = scrollNumber(at);
		at = survival(at);
		at = card(at);
		ClientAutotest.client(at, () -> ClientAutotest.resize(1280, 720));
		ClientAutotest.shot(at + 8, "p10_program_720p");
		ClientAutotest.client(at + 10, () -> Minecraft.getInstance().player.closeContainer());
		return at + 12;
	}

	private static int dragFromPalette(int at) {
		// These arrays let the lambdas share coordinates, which are worked out at tick at and used
		// again at at + 2 and at + 8.
		var from = new int[2];
		var to = new int[2];
		ClientAutotest.client(at, () -> withScreen(screen -> {
			var entry = screen.palettePane().entry(BlockKind.WAIT);
			var target = screen.programPane().find(IF_ELSE);
			if (entry == null || target == null) {
				ClientAutotest.fail("the program window has no Wait in the palette or no If / Else in the program");
				return;
			}
			from[0] = screen.palettePane().screenX(entry) + GRAB;
			from[1] = screen.palettePane().screenY(entry) + GRAB;
			// The second mouth is the Else branch, and its top gives the drop height.
			var otherwise = target.mouths().get(1);
			to[0] = screen.programPane().screenX(target) + 8 + GRAB;
			// otherwise.top() - target.y() is the mouth's offset inside the block, and the 8 px
			// step in x puts the drop inside the mouth rather than on the block's left edge.
			to[1] = screen.programPane().screenY(target) + otherwise.top() - target.y() + GRAB;

			screen.mouseClicked(from[0], from[1], 0);
			// A small first move starts the drag, and the pointer then reaches the target in a
			// later tick with deltas measured from the press point.
			screen.mouseDragged(from[0] + 20, from[1] + 4, 0, 20.0, 4.0);
		}));
		ClientAutotest.client(at + 2, () -> withScreen(screen -> screen.mouseDragged(to[0] + 16, to[1] + 5, 0, to[0] - from[0], to[1] - from[1])));
		ClientAutotest.shot(at + 6, "p04_drag_into_else");
		ClientAutotest.client(at + 8, () -> withScreen(screen -> screen.mouseReleased(to[0], to[1], 0)));
		// Six ticks after the release, the server copy of the program must show exactly one Wait
		// under Else.
		ClientAutotest.server(at + 14, player -> {
			var ifElse = table(player).program().at(IF_ELSE);
			if (ifElse == null || ifElse.otherwise().size() != 1 || ifElse.otherwise().getFirst().kind() != BlockKind.WAIT)
				ClientAutotest.fail("a Wait dragged from the palette did not land under Else, got " + ifElse);
		});
		ClientAutotest.shot(at + 18, "p05_dropped_into_else");
		return at + 20;
	}

	private static int dragOut(int at) {
		ClientAutotest.client(at, () -> withScreen(screen -> {
			// The large scroll brings the end of the program, where the far Go sits, into view.
			screen.programPane().scrollBy(1000.0);
			var far = screen.programPane().find(FAR_GO);
			var wait = screen.programPane().find(FOR_EACH_WAIT);
			if (far == null || wait == null) {
				ClientAutotest.fail("the program window lost the far Go or the Wait inside For each block");
				return;
			}
			int x = screen.programPane().screenX(far) + GRAB;
			int y = screen.programPane().screenY(far) + GRAB;
			screen.mouseClicked(x, y, 0);
			// The block is carried up and left and let go over the palette, and this drop removes
			// it, so the top-level count falls from 5 to 4.
			screen.mouseDragged(x - 120, y - 40, 0, -120.0, -40.0);
			screen.mouseReleased(x - 160, y - 60, 0);
		}));
		ClientAutotest.server(at + 6, player -> {
			var program = table(player).program();
			if (program.blocks().size() != 4)
				ClientAutotest.fail("a block dropped on the palette stayed in the program, " + program.blocks().size() + " left");
		});

		// Scrolled back to the top, the Wait moves out of For each to the end of the program.
		ClientAutotest.client(at + 8, () -> withScreen(screen -> {
			screen.programPane().scrollBy(-1000.0);
			var wait = screen.programPane().find(FOR_EACH_WAIT);
			// With the far Go gone, top-level index 3 (Press) is the last block.
			var last = screen.programPane().find(ProgramPath.top(3));
			// If a block is missing, the step returns without a failure and the server check at at
			// + 14 reports the wrong result instead.
			if (wait == null || last == null)
				return;
			int x = screen.programPane().screenX(wait) + GRAB;
			int y = screen.programPane().screenY(wait) + GRAB;
			int toX = screen.programPane().screenX(last) + GRAB;
			// The drop point is 2 px below the bottom of the last block, so the Wait lands after
			// it and becomes a new last block.
			int toY = screen.programPane().screenY(last) + last.height() + GRAB + 2;
			screen.mouseClicked(x, y, 0);
			screen.mouseDragged(toX, toY, 0, toX - x, toY - y);
			screen.mouseReleased(toX, toY, 0);
		}));
		ClientAutotest.server(at + 14, player -> {
			var program = table(player).program();
			var last = program.blocks().getLast();
			// After the move, the program has 5 top-level blocks, Wait is last, and For each keeps
			// only Break in its body.
			if (program.blocks().size() != 5 || last.kind() != BlockKind.WAIT || program.blocks().get(1).body().size() != 1)
				ClientAutotest.fail("the Wait did not move out of For each block to the end, got "
					+ program.blocks().stream().map(ProgramBlock::kind).toList());
		});
		ClientAutotest.shot(at + 18, "p06_moved_and_removed");
		return at + 20;
	}

	private static int scrollNumber(int at) {
		ClientAutotest.client(at, () -> withScreen(screen -> {
			var repeat = screen.programPane().find(ProgramPath.top(2));
			var number = repeat == null ? null : part(repeat, Part.Kind.NUMBER);
			if (number == null) {
				ClientAutotest.fail("Repeat shows no number in the program window");
				return;
			}
			// Subtracting repeat.x() from its screen x gives the pane origin on screen, which puts
			// the part's coordinates in screen space; the extra 3 px keeps the pointer inside the
			// number.
			int x = screen.programPane().screenX(repeat) - repeat.x() + number.x() + 3;
			int y = screen.programPane().screenY(repeat) - repeat.y() + number.y() + 3;
			screen.mouseScrolled(x, y, 0.0, 1.0);
			// Each wheel notch adds one, so Repeat's number goes from 3 to 4 to 5.
			screen.mouseScrolled(x, y, 0.0, 1.0);
		}));
		ClientAutotest.server(at + 6, player -> {
			var repeat = table(player).program().at(ProgramPath.top(2));
			if (repeat == null || repeat.number() != 5)
				ClientAutotest.fail("two wheel turns did not make Repeat 3 into 5, got " + repeat);
		});
		return at + 8;
	}

	private static int survival(int at) {
		ClientAutotest.server(at, player -> player.setGameMode(GameType.SURVIVAL));

		// Repeat is scrolled near the top of the palette and hovered for the locked shot.
		ClientAutotest.client(at + 4, () -> withScreen(screen -> {
			var repeat = screen.palettePane().entry(BlockKind.REPEAT);
			if (repeat == null)
				return;
			// The palette scrolls so the Repeat entry sits 20 px below its top edge.
			screen.palettePane().scrollBy(repeat.top() - 20);
			var minecraft = Minecraft.getInstance();
			ClientAutotest.hover(
				screen.palettePane().screenX(repeat) + GRAB - screen.getGuiLeft(),
				screen.palettePane().screenY(repeat) + GRAB - screen.getGuiTop()
			);
			// instabuild being false shows that the switch to survival has reached the client
			// before the shot.
			if (minecraft.player.getAbilities().instabuild)
				ClientAutotest.fail("the player is still in creative for the locked palette shot");
		}));
		ClientAutotest.shot(at + 10, "p07_locked_in_survival");

		// Picked from the palette, a locked block will not go into the program.
		ClientAutotest.client(at + 12, () -> withScreen(screen -> {
			var repeat = screen.palettePane().entry(BlockKind.REPEAT);
			if (repeat == null)
				return;
			int x = screen.palettePane().screenX(repeat) + GRAB;
			int y = screen.palettePane().screenY(repeat) + GRAB;
			var end = screen.programPane().find(ProgramPath.top(0));
			if (end == null)
				return;
			screen.mouseClicked(x, y, 0);
			// The drop target is the first top-level block; in survival the drop must leave the
			// count at 5.
			screen.mouseDragged(screen.programPane().screenX(end) + GRAB, screen.programPane().screenY(end) + GRAB, 0, 1.0, 1.0);
			screen.mouseReleased(screen.programPane().screenX(end) + GRAB, screen.programPane().screenY(end) + GRAB, 0);
		}));
		ClientAutotest.server(at + 18, player -> {
			if (table(player).program().blocks().size() != 5)
				ClientAutotest.fail("a locked Repeat went into the program in survival");
			// Creative comes back so that the card phase and later steps run with the unlocked
			// palette.
			player.setGameMode(GameType.CREATIVE);
		});

		ClientAutotest.client(at + 20, () -> withScreen(screen -> {
			screen.palettePane().scrollBy(-1000.0);
			ClientAutotest.hover(-1, -1);
		}));
		return at + 22;
	}

	private static int card(int at) {
		ClientAutotest.server(at, player -> {
			if (player.containerMenu instanceof ProgramTableMenu menu)
				menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
		});
		// Button x offsets are relative to the window; button adds its own 20 px, so this press
		// lands 216 px right of the window's left edge.
		ClientAutotest.client(at + 4, () -> button(196));
		ClientAutotest.server(at + 8, player -> {
			// The card's program component must match the table program's size.
			var stored = player.containerMenu.getSlot(0).getItem().get(ProgramBlocks.PROGRAM.get());
			if (stored == null || stored.size() != table(player).program().size())
				ClientAutotest.fail("Save did not write the program onto the card");
			// Clearing the table means the later size check can only pass if Load restored the
			// program from the card.
			table(player).setProgram(Program.EMPTY);
		});
		ClientAutotest.client(at + 12, () -> ClientAutotest.hover(183, 220));
		ClientAutotest.shot(at + 16, "p08_card_and_empty_table");

		ClientAutotest.client(at + 18, () -> {
			ClientAutotest.hover(-1, -1);
			button(264);
		});
		ClientAutotest.server(at + 22, player -> {
			// Nine counts every nested block: Go, For each, Break, Repeat, If / Else, Take, Wait,
			// Press, Wait.
			if (table(player).program().size() != 9)
				ClientAutotest.fail("Load did not put the card program back, size " + table(player).program().size());
		});
		ClientAutotest.shot(at + 26, "p09_loaded_from_card");
		return at + 28;
	}

	private static void button(int x) {
		withScreen(screen -> {
			// Every button shares a row 220 px below the window top, and a press and release are
			// sent at the same point.
			int screenX = screen.getGuiLeft() + x + 20;
			int screenY = screen.getGuiTop() + 220;
			screen.mouseClicked(screenX, screenY, 0);
			screen.mouseReleased(screenX, screenY, 0);
		});
	}

	private static void hoverPart(ProgramPath path, Part.Kind kind) {
		withScreen(screen -> {
			var pane = screen.programPane();
			var placed = pane.find(path);
			var part = placed == null ? null : part(placed, kind);
			if (part == null) {
				ClientAutotest.fail("no " + kind + " on the block at " + path);
				return;
			}
			// The 4 px step lands inside the part, and subtracting the window origin turns screen
			// coordinates into the window-relative ones that hover takes.
			ClientAutotest.hover(
				pane.screenX(placed) - placed.x() + part.x() + 4 - screen.getGuiLeft(),
				pane.screenY(placed) - placed.y() + part.y() + 4 - screen.getGuiTop()
			);
		});
	}

	private static Part part(Placed placed, Part.Kind kind) {
		// This returns the first part of the given kind, or null when the block has none.
		return placed.parts().stream().filter(part -> part.kind() == kind).findFirst().orElse(null);
	}

	private static void withScreen(Consumer<ProgramTableScreen> action) {
		// Each client step runs only while the program table screen is open; otherwise the test
		// records a failure instead of acting.
		if (Minecraft.getInstance().screen instanceof ProgramTableScreen screen)
			action.accept(screen);
		else
			ClientAutotest.fail("the program table window is not open");
	}

	private static ProgramTableBlockEntity table(ServerPlayer player) {
		// The cast relies on build having placed a program table at TABLE.
		return (ProgramTableBlockEntity) player.serverLevel().getBlockEntity(TABLE);
	}

	private static void build(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		level.setBlockAndUpdate(TABLE, ProgramBlocks.PROGRAM_TABLE.get().defaultBlockState());
		level.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
		// The lever is set on the floor so it stands on the ground rather than needing a wall.
		level.setBlockAndUpdate(LEVER, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR));
		// The corners span x -3..-1 and z 2..4 from the table, which fills a 3 by 3 patch of stone
		// for For each to go over.
		for (var pos : BlockPos.betweenClosed(CORNER_A, CORNER_B))
			level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());

		var take = ProgramBlock.of(BlockKind.TAKE).withPlace(0, place(level, CHEST)).withFilter(new ItemStack(Items.COAL)).withNumber(8);
		// If / Else gets only its first body, the Take; the Else branch starts empty so that the
		// palette drag has somewhere to drop.
		var ifElse = ProgramBlock.of(BlockKind.IF_ELSE).withCheck(Check.HAS_ITEM).withPlace(0, place(level, CHEST)).withFilter(new ItemStack(Items.COAL))
			.withBody(0, List.of(take));
		var forEach =
			ProgramBlock.of(BlockKind.FOR_EACH).withPlace(0, place(level, CORNER_A)).withPlace(1, place(level, CORNER_B)).withBody(0,
				List.of(ProgramBlock.of(BlockKind.BREAK), ProgramBlock.of(BlockKind.WAIT).withNumber(1)));

		table(player).setProgram(new Program(List.of(
			ProgramBlock.of(BlockKind.GO).withPlace(0, place(level, CHEST)).withNumber(2),
			forEach,
			ProgramBlock.of(BlockKind.REPEAT).withNumber(3).withBody(0, List.of(ifElse)),
			ProgramBlock.of(BlockKind.PRESS).withPlace(0, place(level, LEVER)),
			ProgramBlock.of(BlockKind.GO).withPlace(0, place(level, FAR))
		)));
		// Marked as running under a random id.
		table(player).running(UUID.randomUUID(), 2);
		// The player stands two blocks south of the table with yaw 180, so they face north toward
		// it, and pitch 30 tilts the view down.
		player.connection.teleport(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5, 180.0f, 30.0f);
	}

	private static Optional<MarkedPlace> place(ServerLevel level, BlockPos pos) {
		// Each marked place records the level's dimension with the position and uses the top face.
		return Optional.of(new MarkedPlace(GlobalPos.of(level.dimension(), pos), Direction.UP));
	}

	private static void open(ServerPlayer player) {
		var table = table(player);
		// The table position is written into the extra open data so the client menu can find the
		// same table.
		player.openMenu(
			new SimpleMenuProvider((id, inventory, viewer) -> new ProgramTableMenu(id, inventory, table), ProgramBlocks.PROGRAM_TABLE.get().getName()),
			buf -> buf.writeBlockPos(TABLE)
		);
	}
}
