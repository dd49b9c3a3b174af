package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * The staff and the table, driven the way a player drives them: real entities, real
 * clicks through {@code gameMode.useItemOn}.
 */
final class GolemTestKit {
	private GolemTestKit() {
	}

	/**
	 * A 9x9 stone pad at y=0 covering x and z 0..8. Callers that rebuild ground blocks must run
	 * after this, or the stone overwrites them.
	 */
	static void floor(GameTestHelper helper) {
		for (int x = 0; x < 9; x++) {
			for (int z = 0; z < 9; z++) {
				helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
			}
		}
	}

	/** Nine wheat patches at full ripeness, on farmland. */
	static void ripeWheat(GameTestHelper helper) {
		CropBlock wheat = (CropBlock) Blocks.WHEAT;
		for (int x = 1; x <= 3; x++) {
			for (int z = 1; z <= 3; z++) {
				// Farmland replaces the floor stone under the crops, so call this after floor().
				helper.setBlock(new BlockPos(x, 0, z), Blocks.FARMLAND);
				helper.setBlock(new BlockPos(x, 1, z),
						wheat.getStateForAge(wheat.getMaxAge()));
			}
		}
	}

	/** A three-high oak trunk on dirt, crowned by two 3x3 layers of leaves. */
	static void oakTree(GameTestHelper helper, BlockPos base) {
		helper.setBlock(base.below(), Blocks.DIRT);
		// DISTANCE 1 makes the leaves count as next to a log when they are placed.
		BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1);
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				helper.setBlock(base.offset(x, 2, z), leaves);
				helper.setBlock(base.offset(x, 3, z), leaves);
			}
		}
		// The trunk is set last, so its top log at y+2 overwrites the centre leaf of the lower
		// layer. In the other order a leaf would replace the third log and the tree would yield 2
		// logs instead of 3.
		for (int y = 0; y < 3; y++) {
			helper.setBlock(base.above(y), Blocks.OAK_LOG);
		}
	}

	/** How many {@code item} the golem is carrying, summed over all cargo slots. */
	static int carried(ClayGolemEntity golem, Item item) {
		IItemHandler cargo = golem.cargo();
		int count = 0;
		for (int slot = 0; slot < cargo.getSlots(); slot++) {
			// Only stacks of the item count; empty slots never match, so an empty cargo gives 0.
			if (cargo.getStackInSlot(slot).is(item)) {
				count += cargo.getStackInSlot(slot).getCount();
			}
		}
		return count;
	}

	/** A fake player holding a golem staff in the main hand. */
	static ServerPlayer keeper(GameTestHelper helper) {
		// A random UUID each call makes every keeper a distinct player, even though all share the
		// same name.
		ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "staff-keeper"));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
		return player;
	}

	/**
	 * Right-click the top of the block at the relative {@code relative} with the main-hand item,
	 * sneaking while the click happens if {@code sneaking} is set.
	 */
	static void click(GameTestHelper helper, ServerPlayer player, BlockPos relative, boolean sneaking) {
		BlockPos pos = helper.absolutePos(relative);
		// Sneaking is turned off again after the click, so a shift-click cannot leak into later
		// interactions of the same player.
		player.setShiftKeyDown(sneaking);
		player.gameMode.useItemOn(player, helper.getLevel(), player.getMainHandItem(),
				InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
		player.setShiftKeyDown(false);
	}

	/** Pick {@code golem} with the staff and bind each of the relative {@code marks} to it. */
	static ServerPlayer bind(GameTestHelper helper, WorkerGolem golem, BlockPos... marks) {
		// Each call creates a new keeper, so a golem bound this way is owned by a player no other
		// call shares.
		ServerPlayer keeper = keeper(helper);
		keeper.interactOn(golem, InteractionHand.MAIN_HAND);
		for (BlockPos mark : marks) {
			click(helper, keeper, mark, false);
		}
		return keeper;
	}

	// ── Program-table plumbing ─────────────────────────────────────────────────────────────

	/** A program table at the relative {@code at}, with the block entity handed back for editing. */
	static ProgramTableBlockEntity programTable(GameTestHelper helper, BlockPos at) {
		helper.setBlock(at, ProgramBlocks.PROGRAM_TABLE.get());
		return (ProgramTableBlockEntity) helper.getBlockEntity(at);
	}

	/** A block of {@code kind}/{@code number}, its place slots filled in order with {@code places}. */
	static ProgramBlock block(GameTestHelper helper, BlockKind kind, int number, BlockPos... places) {
		ProgramBlock block = ProgramBlock.of(kind).withNumber(number);
		for (int corner = 0; corner < places.length; corner++) {
			// The index of a position in places is the slot it fills. Every place is seen from the
			// top face.
			block = block.withPlace(corner, Optional.of(place(helper, places[corner], Direction.UP)));
		}
		return block;
	}

	static void appendBlock(ProgramTableBlockEntity table, ProgramBlock block) {
		// The table gets a new Program holding a copied list plus the new block, and the current
		// one is left as it was.
		List<ProgramBlock> blocks = new ArrayList<>(table.program().blocks());
		blocks.add(block);
		table.setProgram(new Program(blocks));
	}

	/** Builds a block with {@link #block} and appends it to the table's program. */
	static void appendBlock(GameTestHelper helper, ProgramTableBlockEntity table, BlockKind kind,
			int number, BlockPos... places) {
		appendBlock(table, block(helper, kind, number, places));
	}

	/** The {@link MarkedPlace} for the block at the relative {@code at}, seen from {@code face}. */
	static MarkedPlace place(GameTestHelper helper, BlockPos at, Direction face) {
		// Carries the dimension of the test level and the absolute position, so it still means the
		// same block outside the test's coordinates.
		return new MarkedPlace(GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(at)), face);
	}

	/** A place marker carrying the block at the relative {@code at}. */
	static ItemStack marker(GameTestHelper helper, BlockPos at, Direction face) {
		ItemStack marker = new ItemStack(ProgramBlocks.PLACE_MARKER.get());
		marker.set(ProgramBlocks.MARKED_PLACE.get(), place(helper, at, face));
		return marker;
	}
}
