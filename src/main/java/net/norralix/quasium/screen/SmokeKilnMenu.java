/*
 * Builds the smoke kiln's container screen over the block entity's item handler. The kiln slots
 * come first in menu order, then the 27 main inventory slots and the 9 hotbar slots, and one data
 * slot carries progress to the client. The server passes the block entity and its live
 * ContainerData. The client rebuilds the same layout from the position sent in the open packet,
 * with a local ContainerData that addDataSlots keeps filled. Shift-clicks move stacks between the
 * kiln range and the player range, and shift-clicking an infused tool out fires an advancement
 * trigger.
 */
package net.norralix.quasium.screen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.kiln.NoteInfusion;
import net.norralix.quasium.kiln.SmokeKilnBlockEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu for the smoke kiln: tool slots 0-3, the essence bottle in slot 4, the player inventory,
 * and the progress percentage as the one synced value.
 */
public class SmokeKilnMenu extends AbstractContainerMenu {
	/**
	 * Menu indices 0 to MACHINE_SLOTS - 1 are the kiln, and quickMoveStack relies on this count
	 * matching the kiln slots added in the constructor.
	 */
	private static final int MACHINE_SLOTS = SmokeKilnBlockEntity.TOOL_SLOTS + 1;
	/**
	 * Exclusive end of the player range: the kiln slots plus 27 main and 9 hotbar slots.
	 */
	private static final int PLAYER_SLOTS_END = MACHINE_SLOTS + 36;

	/**
	 * Null on the client when the sent position no longer holds a kiln, and stillValid then closes
	 * the menu.
	 */
	@Nullable private final SmokeKilnBlockEntity blockEntity;
	private final ContainerData data;

	/** Client constructor; the block entity is looked up from the position in the buffer. */
	public SmokeKilnMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
		// A one-entry SimpleContainerData matches the single value the server adds, so data slot 0
		// lines up on both sides.
		this(containerId, inventory,
				inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof SmokeKilnBlockEntity kiln
						? kiln : null,
				new SimpleContainerData(1));
	}

	public SmokeKilnMenu(int containerId, Inventory inventory, @Nullable SmokeKilnBlockEntity blockEntity,
						 ContainerData data) {
		super(KilnBlocks.SMOKE_KILN_MENU.get(), containerId);
		this.blockEntity = blockEntity;
		this.data = data;
		// Without a block entity the slots bind to an empty handler of MACHINE_SLOTS slots, so the
		// slot indices stay the same.
		ItemStackHandler items = blockEntity != null ? blockEntity.getItems() : new ItemStackHandler(MACHINE_SLOTS);

		for (int slot = 0; slot < SmokeKilnBlockEntity.TOOL_SLOTS; slot++) {
			// Tool slots form a two-column grid 18 pixels apart: slot 3 sits at x = 26 + 1 * 18 =
			// 44, y = 26 + 1 * 18 = 44.
			addSlot(new SlotItemHandler(items, slot, 26 + (slot % 2) * 18, 26 + (slot / 2) * 18));
		}
		addSlot(new SlotItemHandler(items, SmokeKilnBlockEntity.ESSENCE_SLOT, 116, 35));

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Main rows use player inventory indices 9 to 35: row 1, column 0 maps to index 18
				// at y = 84 + 18 = 102.
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			// Hotbar uses player inventory indices 0 to 8, in a row below the main inventory.
			addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		}

		// Syncs the data values to the client when the menu broadcasts changes, and the order of
		// added data slots fixes their indices.
		addDataSlots(data);
	}

	/** Progress on the current tool, 0 to 100. */
	public int progressPercent() {
		return data.get(0);
	}

	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		// Kiln slots empty into the player range filled from the end, so the hotbar fills first,
		// while player slots fill the first kiln slot that accepts the item.
		if (index < MACHINE_SLOTS) {
			if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
			// Taking an infused tool out is what earns kiln_infuse.
			if (index < SmokeKilnBlockEntity.TOOL_SLOTS && NoteInfusion.of(original) != null
					&& player instanceof ServerPlayer serverPlayer) {
				SmokecraftTrigger.fire(serverPlayer, "kiln_infuse");
			}
		} else if (!moveItemStackTo(stack, 0, MACHINE_SLOTS, false)) {
			return ItemStack.EMPTY;
		}
		// An emptied source slot is cleared, and a partly moved stack stays and is marked changed.
		if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
		else slot.setChanged();
		// Returning the copy taken before the move reports what was moved, while EMPTY ends the
		// transfer.
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// The menu closes once the kiln is gone or removed, or the player is more than 8 blocks
		// from its centre, which is a squared distance of 64.
		return blockEntity != null
				&& !blockEntity.isRemoved()
				&& SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
	}
}
