/*
 * Builds the smoke boiler's container: one fuel slot over the boiler's item handler, 36 player
 * slots, and DATA_COUNT synced integers from the given ContainerData. The server passes the block
 * entity and its data. The client reads the position from the buffer, looks up a local boiler if
 * one is loaded, and starts with a blank SimpleContainerData that sync fills. value() exposes
 * these integers to the screen, and quickMoveStack only moves burnable items into the machine.
 */
package net.norralix.quasium.screen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu for the smoke boiler: one fuel slot, the player inventory, and the water and fuel values
 * ({@link SmokeBoilerBlockEntity#DATA_COUNT} of them).
 */
public class SmokeBoilerMenu extends AbstractContainerMenu {
	private static final int MACHINE_SLOTS = 1;
	/**
	 * Exclusive end of the player slots: 1 + 36 = 37.
	 */
	private static final int PLAYER_SLOTS_END = MACHINE_SLOTS + 36;

	@Nullable private final SmokeBoilerBlockEntity blockEntity;
	private final ContainerData data;

	/** Client constructor; the block entity is looked up from the position in the buffer. */
	public SmokeBoilerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
		// The buffer must begin with the block position the server wrote; it is read once here.
		this(containerId, inventory,
				inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof SmokeBoilerBlockEntity boiler
						? boiler : null,
				new SimpleContainerData(SmokeBoilerBlockEntity.DATA_COUNT));
	}

	public SmokeBoilerMenu(int containerId, Inventory inventory, @Nullable SmokeBoilerBlockEntity blockEntity,
						   ContainerData data) {
		super(GeneratorBlocks.SMOKE_BOILER_MENU.get(), containerId);
		this.blockEntity = blockEntity;
		this.data = data;
		// With no boiler, a one-slot handler keeps index 0 as the fuel slot, so the indices match
		// the server.
		ItemStackHandler items = blockEntity != null ? blockEntity.getItems() : new ItemStackHandler(MACHINE_SLOTS);

		addSlot(new SlotItemHandler(items, 0, 80, 53));

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		}

		// Registers every data value for syncing; the client's SimpleContainerData has the same
		// DATA_COUNT entries so that the indices line up.
		addDataSlots(data);
	}

	/** Reads a synced value: 0 water, 1 water capacity, 2 fuel, 3 fuel max. */
	public int value(int index) { return data.get(index); }

	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		if (index < MACHINE_SLOTS) {
			// From the fuel slot, stacks fill the player slots in reverse, so the hotbar is tried
			// first.
			if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
		} else if (stack.getBurnTime(RecipeType.SMELTING) > 0) {
			if (!moveItemStackTo(stack, 0, MACHINE_SLOTS, false)) return ItemStack.EMPTY;
		} else {
			// Other items are not moved between the main inventory and the hotbar; the shift-click
			// does nothing.
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
		else slot.setChanged();
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// A missing or removed boiler makes the menu invalid; otherwise the player must stay
		// within eight blocks (a squared distance of 64) of the block centre.
		return blockEntity != null
				&& !blockEntity.isRemoved()
				&& SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
	}
}
