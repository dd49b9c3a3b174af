/*
 * Builds the container menu for the backpack hookah: five hookah slots, then the 27 main inventory
 * slots and the 9 hotbar slots, added in the same order and positions by both constructors so
 * client and server slot indices line up. The server constructor binds slots to the item handler
 * of a BackpackHookahState and lets it validate coal and bowl items; the client constructor uses a
 * local five-slot SimpleContainer with its own item checks. Shift-clicks route each hookah part to
 * its own slot, and closing the menu on the server writes the state back to the player and syncs
 * it.
 */
package net.norralix.quasium.screen;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackpackHookahMenu extends AbstractContainerMenu {
	/**
	 * Set only by the server constructor; null on the client, which is why removed checks it.
	 */
	@Nullable
	public final BackpackHookahState state;

	// Slot indices for the backpack hookah
	// 0: coal, 1: bowl, 2: diffuser, 3: cooler, 4: ice chamber
	private static final int COAL_SLOT = 0;
	private static final int CONTENT_SLOT = 1;
	private static final int DIFFUSER_SLOT = 2;
	private static final int COOLER_SLOT = 3;
	private static final int ICE_CHAMBER_SLOT = 4;

	/**
	 * Menu slot indices: 0 to 4 are the hookah, 5 to 31 the main inventory and 32 to 40 the
	 * hotbar; each END constant is exclusive.
	 */
	private static final int CONTAINER_SLOTS_COUNT = 5;
	private static final int PLAYER_INV_START = CONTAINER_SLOTS_COUNT;
	private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
	private static final int HOTBAR_START = PLAYER_INV_END;
	private static final int HOTBAR_END = HOTBAR_START + 9;

	// Server-side constructor - uses the BackpackHookahState item handler
	public BackpackHookahMenu(int containerId, Inventory playerInventory, BackpackHookahState state) {
		super(ModMenuTypes.BACKPACK_HOOKAH_MENU.get(), containerId);
		this.state = state;

		// Coal slot
		addSlot(new SlotItemHandler(state.getItemHandler(), COAL_SLOT, 80, 17) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return state.getItemHandler().isItemValid(COAL_SLOT, stack);
			}
		});

		// Bowl slot
		addSlot(new SlotItemHandler(state.getItemHandler(), CONTENT_SLOT, 80, 53) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return state.getItemHandler().isItemValid(CONTENT_SLOT, stack);
			}

			@Override
			public int getMaxStackSize() {
				// Both getMaxStackSize overloads return 1, so the stack-aware check also allows
				// only a single bowl.
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Diffuser slot
		addSlot(new SlotItemHandler(state.getItemHandler(), DIFFUSER_SLOT, 116, 17) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_DIFFUSER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Cooler slot
		addSlot(new SlotItemHandler(state.getItemHandler(), COOLER_SLOT, 116, 35) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_COOLER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Ice chamber slot
		addSlot(new SlotItemHandler(state.getItemHandler(), ICE_CHAMBER_SLOT, 116, 53) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_ICE_CHAMBER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Player inventory slots
		addPlayerInventory(playerInventory);
		addPlayerHotbar(playerInventory);
	}

	// Client-side constructor
	public BackpackHookahMenu(int containerId, Inventory playerInventory) {
		super(ModMenuTypes.BACKPACK_HOOKAH_MENU.get(), containerId);
		this.state = null;

		// Local container the client slots read from; its contents arrive through menu sync and
		// are not saved by this class.
		SimpleContainer container = new SimpleContainer(CONTAINER_SLOTS_COUNT);

		// Coal slot
		addSlot(new Slot(container, COAL_SLOT, 80, 17) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				// Client coal check by item class, the same test quickMoveStack uses for coal.
				return stack.getItem() instanceof CalloudItem;
			}
		});

		// Bowl slot
		addSlot(new Slot(container, CONTENT_SLOT, 80, 53) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_BOWL.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Diffuser slot
		addSlot(new Slot(container, DIFFUSER_SLOT, 116, 17) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_DIFFUSER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Cooler slot
		addSlot(new Slot(container, COOLER_SLOT, 116, 35) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_COOLER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Ice chamber slot
		addSlot(new Slot(container, ICE_CHAMBER_SLOT, 116, 53) {
			@Override
			public boolean mayPlace(@NotNull ItemStack stack) {
				return stack.is(ModItems.HOOKAH_ICE_CHAMBER.get());
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}

			@Override
			public int getMaxStackSize(@NotNull ItemStack stack) {
				return 1;
			}
		});

		// Player inventory slots
		addPlayerInventory(playerInventory);
		addPlayerHotbar(playerInventory);
	}

	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);

		if (slot != null && slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();

			// Hookah slots empty into the whole range 5 to 40, searched backwards so the last
			// hotbar slot is tried first.
			if (index < CONTAINER_SLOTS_COUNT) {
				// Move from hookah slots to player inventory
				if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_END, true)) {
					return ItemStack.EMPTY;
				}
			} else {
				if (index < PLAYER_INV_START || index >= HOTBAR_END) {
					return ItemStack.EMPTY;
				}
				// Move from player inventory to appropriate hookah slot
				if (stack.getItem() instanceof CalloudItem) {
					if (!this.moveItemStackTo(stack, COAL_SLOT, COAL_SLOT + 1, false)) {
						return ItemStack.EMPTY;
					}
				} else if (stack.is(ModItems.HOOKAH_BOWL.get())) {
					if (!this.moveItemStackTo(stack, CONTENT_SLOT, CONTENT_SLOT + 1, false)) {
						return ItemStack.EMPTY;
					}
				} else if (stack.is(ModItems.HOOKAH_DIFFUSER.get())) {
					if (!this.moveItemStackTo(stack, DIFFUSER_SLOT, DIFFUSER_SLOT + 1, false)) {
						return ItemStack.EMPTY;
					}
				} else if (stack.is(ModItems.HOOKAH_COOLER.get())) {
					if (!this.moveItemStackTo(stack, COOLER_SLOT, COOLER_SLOT + 1, false)) {
						return ItemStack.EMPTY;
					}
				} else if (stack.is(ModItems.HOOKAH_ICE_CHAMBER.get())) {
					if (!this.moveItemStackTo(stack, ICE_CHAMBER_SLOT, ICE_CHAMBER_SLOT + 1, false)) {
						return ItemStack.EMPTY;
					}
				} else if (index >= PLAYER_INV_START && index < HOTBAR_START) {
					// Move from player inventory to hotbar
					if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) {
						return ItemStack.EMPTY;
					}
				} else if (index >= HOTBAR_START && index < HOTBAR_END) {
					// Move from hotbar to player inventory
					if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START, false)) {
						return ItemStack.EMPTY;
					}
				}
			}

			// moveItemStackTo shrinks stack in place; an emptied slot is cleared, otherwise marked
			// changed.
			if (stack.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}

			// Returning EMPTY when the count and components are unchanged tells the caller that
			// nothing moved.
			if (stack.getCount() == result.getCount() && ItemStack.isSameItemSameComponents(stack, result)) {
				return ItemStack.EMPTY;
			}

			slot.onTake(player, stack);
		}

		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public void removed(Player player) {
		// Base close handling runs first; saving then happens only on the server with a bound
		// state, and comes before the client sync.
		super.removed(player);
		if (this.state != null && !player.level().isClientSide()) {
			// Save back to player when menu closes
			state.saveToPlayer();
			state.syncToClient();
		}
	}

	private void addPlayerInventory(Inventory playerInventory) {
		for (int i = 0; i < 3; ++i) {
			for (int l = 0; l < 9; ++l) {
				// Main inventory indices 9 to 35 in three rows of nine, 18 pixels apart: row 1,
				// column 2 is index 20 at x 44, y 102.
				this.addSlot(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
			}
		}
	}

	private void addPlayerHotbar(Inventory playerInventory) {
		for (int i = 0; i < 9; ++i) {
			// Hotbar indices 0 to 8 in one row at y 142.
			this.addSlot(new Slot(playerInventory, i, 8 + i * 18, 142));
		}
	}
}
