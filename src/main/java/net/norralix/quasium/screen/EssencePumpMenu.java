/*
 * Builds the essence pump's container: two machine slots over the pump's item handler, then 27
 * main-inventory and 9 hotbar slots, plus one synced integer for progress. On the server the data
 * slot reads the block entity's progress whenever it is polled and ignores writes. On the client a
 * standalone slot receives the synced value, and progress() returns it to the screen.
 * quickMoveStack moves stacks between the machine and the player slots. stillValid closes the menu
 * once the pump is removed or the player moves away.
 */
package net.norralix.quasium.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.draft.EssencePumpBlockEntity;
import net.norralix.quasium.draft.MachineBlocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu for the essence pump: the input bottle, the output bottle and the player inventory. The
 * pump's progress (0-100) is synced in one data slot.
 */
public class EssencePumpMenu extends AbstractContainerMenu {
	private static final int MACHINE_SLOTS = 2;
	/**
	 * Exclusive end index of the player slots: 2 machine slots + 36 player slots = 38.
	 */
	private static final int PLAYER_SLOTS_END = MACHINE_SLOTS + 36;

	@Nullable private final EssencePumpBlockEntity blockEntity;
	private final DataSlot progress;

	/** Client constructor: a blank handler keeps the slot indices the same as on the server. */
	public EssencePumpMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, null);
	}

	public EssencePumpMenu(int containerId, Inventory inventory, @Nullable EssencePumpBlockEntity blockEntity) {
		super(MachineBlocks.ESSENCE_PUMP_MENU.get(), containerId);
		this.blockEntity = blockEntity;
		// On the client the handler comes from the pump's own factory with a no-op change
		// callback, so the slot count matches the server.
		ItemStackHandler items = blockEntity != null ? blockEntity.getItems() : EssencePumpBlockEntity.createItems(() -> {});

		addSlot(new SlotItemHandler(items, EssencePumpBlockEntity.INPUT, 56, 35));
		addSlot(new SlotItemHandler(items, EssencePumpBlockEntity.OUTPUT, 116, 35));

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Player inventory indices 9-35 form the main grid; for example, row 1, column 2
				// is index 20, drawn at (44, 102).
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		}

		this.progress = blockEntity != null ? new DataSlot() {
			@Override
			public int get() {
				return blockEntity.progress();
			}

			@Override
			public void set(int value) {
			}
		} : DataSlot.standalone();
		addDataSlot(progress);
	}

	/** The pump's progress on the current bottle, 0 to 100. */
	public int progress() {
		return progress.get();
	}

	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		if (index < MACHINE_SLOTS) {
			// From a machine slot, stacks fill the player slots in reverse, so the hotbar (the
			// last slots) fills first.
			if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, EssencePumpBlockEntity.INPUT, EssencePumpBlockEntity.INPUT + 1, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
		else slot.setChanged();
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// Without a block entity (on the client) the menu stays valid; otherwise the squared
		// distance to the block centre is compared against 64, which is eight blocks.
		return blockEntity == null
				|| !blockEntity.isRemoved()
				&& SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
	}
}
