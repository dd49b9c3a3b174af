package net.norralix.quasium.golem;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;

/** Performs one task's verb against the world. */
final class ProgramHands {
	/** What happened when a verb tried to act. */
	enum Result {
		/** The verb was done, or could be done when simulating. */
		DONE,
		/** Nothing to do here. */
		SKIP,
		/** The held tool cannot harvest the block of an area task. */
		MISSED,
		/** The task cannot be done at this place. */
		FAIL,
		/** The golem or the world holds the task up, such as a missing tool or a full load. */
		STOP
	}

	/** Blocks a golem never breaks, as a block tag. */
	private static final TagKey<Block> CANNOT_MINE = BlockTags
			.create(ResourceLocation.fromNamespaceAndPath("quasium", "golem_cannot_mine"));

	private ProgramHands() {}

	/** Perform one task's verb once, or only check whether it could be done when probing. */
	static Result use(ClayGolemEntity golem, ProgramTask task, boolean probe) {
		// Any other kind, such as a go, has no verb here and counts as done.
		return switch (task.type()) {
			case PUT -> put(golem, task, probe);
			case TAKE -> take(golem, task, probe);
			case PRESS -> press(golem, task, probe);
			case BREAK -> breakAt(golem, task, probe);
			default -> Result.DONE;
		};
	}

	/** Whether the block at {@code pos} may be broken at all, whatever the tool. */
	private static boolean breakable(Level level, BlockPos pos, BlockState kind) {
		// a negative destroy speed marks an unbreakable block, such as bedrock
		return kind.getDestroySpeed(level, pos) >= 0
				// no block entities
				&& level.getBlockEntity(pos) == null
				// never the block a smoke mark stands on
				&& !(level.getBlockState(pos.above()).getBlock() instanceof SmokeMarkBlock)
				// no liquids
				&& !(kind.getBlock() instanceof LiquidBlock)
				// nothing that holds items
				&& level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) == null;
	}

	/**
	 * Breaks the task's block with the golem's tool and takes in its drops. Air, or an unbreakable
	 * block inside an area, is {@link Result#SKIP}.
	 */
	static Result breakAt(ClayGolemEntity golem, ProgramTask task, boolean probe) {
		var level = (ServerLevel) golem.level();
		var pos = task.place();
		boolean area = task.inArea();
		var kind = level.getBlockState(pos);
		String seen = kind.getBlock().getDescriptionId();
		var tool = golem.tool();

		// Air is skipped even outside an area, with no message.
		if (kind.isAir())
			return Result.SKIP;

		// Inside an area a protected block is passed over silently, while a tagged block below is
		// still noted.
		if (!breakable(level, pos, kind))
			return area ? Result.SKIP : logged(golem, Result.FAIL, "program_protected", seen, pos);

		if (kind.is(CANNOT_MINE))
			return logged(golem, area ? Result.SKIP : Result.FAIL, "program_player_only", seen);

		// Refused griefing holds up every break, not just this block, so it stops rather than
		// fails.
		if (!EventHooks.canEntityGrief(level, golem))
			return logged(golem, Result.STOP, "program_no_griefing");

		// a hookah pipe does not count as a tool
		if (tool.isEmpty() || tool.is(ModItems.HOOKAH_PIPE.get()))
			return logged(golem, Result.STOP, "program_no_tool", seen);

		// Only an area task reports a miss; a single block with the wrong tool fails.
		if (kind.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(kind))
			return area ? Result.MISSED : logged(golem, Result.FAIL, "program_no_tool", seen);

		if (golem.savesTool())
			return logged(golem, Result.STOP, "program_tool_worn", tool.getDescriptionId());

		if (!golem.hasRoom())
			return logged(golem, Result.STOP, "program_load_full");

		// A probe returns here, so claims are only checked when actually breaking.
		if (probe)
			return Result.DONE;

		if (!ProgramClaims.mayBreak(golem, pos, kind))
			return logged(golem, area ? Result.SKIP : Result.FAIL, "program_claimed", seen);

		// Drops are worked out while the block is still in place, and with the golem's tool, so
		// tool-dependent loot applies.
		List<ItemStack> drops = Block.getDrops(kind, level, pos, level.getBlockEntity(pos), golem, tool);
		// the drops go straight into the golem rather than onto the ground
		level.destroyBlock(pos, false, golem);
		golem.takeIn(drops, pos);
		// Wear is taken only after a real break, never on a probe.
		GolemTools.use(golem);
		return Result.DONE;
	}

	/**
	 * Moves matching stacks from the golem's cargo into the container, through the task's face, up to
	 * the task's limit.
	 */
	static Result put(ClayGolemEntity golem, ProgramTask task, boolean probe) {
		// A put goes in through the task's face; a take always pulls from below.
		var handler = container(golem.level(), task.place(), task.face());
		if (handler == null)
			return task.inArea() ? Result.SKIP : logged(golem, Result.FAIL, "program_no_container", task.place());
		if (!ProgramClaims.mayReach(golem, task.place()))
			return claimed(golem, task);

		var wanted = wanted(task.block().filter());
		var cargo = golem.cargo();

		int limit = limit(task);
		int moved = 0;
		ItemStack refused = null;
		boolean welcome = false;

		// The loop ends as soon as the limit is reached.
		for (int slot = 0; slot < cargo.getSlots() && moved < limit; slot++) {
			var stack = cargo.getStackInSlot(slot);
			if (stack.isEmpty() || !wanted.test(stack))
				continue;

			// The offer is capped by what the limit leaves: limit 10, 6 moved and a stack of 64
			// offers 4.
			var offer = stack.copyWithCount(Math.min(limit - moved, stack.getCount()));
			// remember the first stack no slot would take, for the message
			if (accepts(handler, offer))
				welcome = true;
			else if (refused == null)
				refused = offer;

			// Whatever the insert hands back did not fit. When probing the insert is only
			// simulated and the cargo is left alone, but the count still adds up.
			int fits = offer.getCount() - ItemHandlerHelper.insertItemStacked(handler, offer, probe).getCount();
			if (!probe)
				cargo.extractItem(slot, fits, false);
			moved += fits;
		}

		// No matching cargo at all means there is nothing to put, even outside an area.
		if (!welcome && refused == null)
			return Result.SKIP;
		if (moved > 0)
			return Result.DONE;
		if (task.inArea())
			return Result.SKIP;
		// Here nothing moved. If some slot would take the items the container is full, otherwise
		// refused holds the first rejected stack.
		return welcome ? logged(golem, Result.FAIL, "program_container_full", task.place())
				: logged(golem, Result.FAIL, "program_wrong_item", task.place(), refused.getDescriptionId());
	}

	/**
	 * Takes matching stacks out of the container from below into the golem, up to the task's limit. A
	 * container with nothing matching is {@link Result#SKIP} inside an area and {@link Result#FAIL}
	 * otherwise; no room for any of it is {@link Result#STOP}.
	 */
	static Result take(ClayGolemEntity golem, ProgramTask task, boolean probe) {
		var handler = container(golem.level(), task.place(), Direction.DOWN);
		if (handler == null)
			return task.inArea() ? Result.SKIP : logged(golem, Result.FAIL, "program_no_container", task.place());
		if (!ProgramClaims.mayReach(golem, task.place()))
			return claimed(golem, task);

		var wanted = wanted(task.block().filter());

		int limit = limit(task);
		int carried = 0;
		boolean stocked = false;

		for (int slot = 0; slot < handler.getSlots() && carried < limit; slot++) {
			// A simulated extract shows what the slot holds, capped by what the limit leaves.
			var stack = handler.extractItem(slot, limit - carried, true);
			if (stack.isEmpty() || !wanted.test(stack))
				continue;
			stocked = true;

			// only as much as the golem can stow
			int fits = stack.getCount() - golem.stow(stack, true).getCount();
			// Matching items that do not fit still leave stocked set, so a full golem ends in STOP
			// rather than FAIL.
			if (fits <= 0)
				continue;

			if (!probe)
				golem.stow(handler.extractItem(slot, fits, false), false);
			carried += fits;
		}

		if (!stocked)
			return task.inArea() ? Result.SKIP : logged(golem, Result.FAIL, "program_nothing_to_take", task.place());

		return carried == 0 ? logged(golem, Result.STOP, "program_load_full") : Result.DONE;
	}

	/** Presses a button, pulls a lever, or opens or closes a door, trapdoor or fence gate. */
	static Result press(ClayGolemEntity golem, ProgramTask task, boolean probe) {
		var place = task.place();
		var kind = golem.level().getBlockState(place);

		if (!pressable(kind))
			return refused(golem, task, kind);

		if (!ProgramClaims.mayReach(golem, place))
			return claimed(golem, task);

		// A probe only checks that the block could be worked.
		if (!probe && !pushed(golem, place, kind))
			return refused(golem, task, kind);
		return Result.DONE;
	}

	/** What a golem may work with a bare hand. */
	private static boolean pressable(BlockState kind) {
		return switch (kind.getBlock()) {
		// only doors that open by hand
		case DoorBlock door -> door.type().canOpenByHand();
		case ButtonBlock button -> true;
		case LeverBlock lever -> true;
		case TrapDoorBlock trapDoor -> true;
		case FenceGateBlock gate -> true;
		default -> false;
		};
	}

	private static boolean pushed(ClayGolemEntity golem, BlockPos place, BlockState kind) {
		var level = golem.level();
		return switch (kind.getBlock()) {
		// a button that is already pressed is left alone
		case ButtonBlock button -> {
			if (!kind.getValue(ButtonBlock.POWERED))
				button.press(kind, level, place, null);
			yield true;
		}
		case LeverBlock lever -> {
			lever.pull(kind, level, place, null);
			yield true;
		}
		case DoorBlock door -> {
			// A door is always flipped, open to closed or closed to open.
			door.setOpen(golem, level, kind, place, !door.isOpen(kind));
			yield true;
		}
		// everything else is used as with an empty hand from above
		default -> {
			var to = new BlockHitResult(Vec3.atCenterOf(place), Direction.UP, place, false);
			// A use that does not consume the action counts as refused.
			yield kind.useWithoutItem(level, ProgramClaims.hand(golem, place), to).consumesAction();
		}
		};
	}

	private static Result refused(ClayGolemEntity golem, ProgramTask task, BlockState kind) {
		return task.inArea() ? Result.SKIP
				: logged(golem, Result.FAIL, "program_cannot_press", kind.getBlock().getDescriptionId(), task.place());
	}

	/** The golem may not reach the task's place. */
	private static Result claimed(ClayGolemEntity golem, ProgramTask task) {
		String seen = golem.level().getBlockState(task.place()).getBlock().getDescriptionId();
		return logged(golem, task.inArea() ? Result.SKIP : Result.FAIL, "program_claimed", seen);
	}

	/** Whether any slot of {@code handler} would take {@code stack}. */
	private static boolean accepts(IItemHandler handler, ItemStack stack) {
		for (int slot = 0; slot < handler.getSlots(); slot++)
			if (handler.isItemValid(slot, stack))
				return true;
		return false;
	}

	/** The most a task moves, where zero means no limit. */
	private static int limit(ProgramTask task) {
		// With zero the limit becomes Integer.MAX_VALUE, so only cargo or slots end the loops.
		return task.block().number() == 0 ? Integer.MAX_VALUE : task.block().number();
	}

	/** The item handler on a side of a block, or null when there is none or the block is not loaded. */
	@Nullable
	static IItemHandler container(Level level, BlockPos pos, Direction side) {
		// An unloaded position gives null, so a task never reaches into an unloaded chunk.
		return level.isLoaded(pos) ? level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side) : null;
	}

	/**
	 * What a take or a put moves: anything for an empty filter, any of the same item for a damageable
	 * filter, and otherwise the same item with the same components.
	 */
	static Predicate<ItemStack> wanted(ItemStack filter) {
		if (filter.isEmpty())
			return stack -> true;
		// A damageable filter ignores components, so a worn tool still matches a fresh one of the
		// same item.
		return filter.isDamageableItem()
				? stack -> ItemStack.isSameItem(stack, filter)
				: stack -> ItemStack.isSameItemSameComponents(stack, filter);
	}

	/** Notes the event on the golem and returns {@code result} unchanged. */
	private static Result logged(ClayGolemEntity golem, Result result, String event, Object... args) {
		golem.note(event, args);
		return result;
	}
}
