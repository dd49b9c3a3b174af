/*
 * Menu for editing the charcoal held inside a Callud stack in one of the player's hands. Both
 * constructors rebuild up to four base and four stacked charcoal stacks from CalloudData into an
 * eight-slot ItemStackHandler, then add those slots followed by the player's inventory slots. On
 * the server, each slot change and the closing of the menu call updateCalloudItem, which writes
 * contents() back onto the held stack. A stacked slot only accepts charcoal when the base slot
 * under it is filled, and all charcoal together may hold at most 12 volume.
 */
package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.CharcoalItem;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.NotNull;

public class CalloudMenu extends AbstractContainerMenu {
	private final Player player;
	private final int handIndex;
	private final ItemStackHandler calloudSlots;
	/**
	 * The exact stack instance held when the menu opened; stillValid and updateCalloudItem compare
	 * by reference, so swapping the held stack ends both validity and write-back.
	 */
	private final ItemStack openedStack;
	
	// Number of slots in the Callud GUI
	public static final int BASE_SLOTS    = 4;
	public static final int STACKED_SLOTS = 4;
	/**
	 * Handler slot i + BASE_SLOTS is the stacked slot over base slot i, e.g. slot 6 sits on slot
	 * 2.
	 */
	public static final int TOTAL_CALLOUD_SLOTS = BASE_SLOTS + STACKED_SLOTS;
	
	// Slot index ranges
	// Callud slots occupy [0, TOTAL_CALLOUD_SLOTS)
	// Player main inventory slots occupy [TOTAL_CALLOUD_SLOTS, TOTAL_CALLOUD_SLOTS+27)
	// Player hotbar slots occupy [.. +9).
	public static final int CALLOUD_INV_END = TOTAL_CALLOUD_SLOTS;
	public static final int PLAYER_INV_START = TOTAL_CALLOUD_SLOTS;
	/**
	 * Menu indices 8 to 34 are the main inventory and 35 to 43 the hotbar, so HOTBAR_END is 44.
	 */
	public static final int PLAYER_INV_END  = TOTAL_CALLOUD_SLOTS + 27;
	public static final int HOTBAR_START = PLAYER_INV_END;
	public static final int HOTBAR_END = HOTBAR_START + 9;
	
	/**
	 * Invoked on the server since it's the one that opens the GUI.
	 * As such we create the backing {@link ItemStackHandler} by reading
	 * its values from the Callud item's {@link ModDataComponents.CalloudData} component.
	 * We also get the {@code player}'s {@link Inventory} as we need to add
	 * its {@link Slot}s to this menu.
	 */
	public CalloudMenu(int containerId, Inventory playerInventory, int handIndex, ModDataComponents.CalloudData contents) {
		super(ModMenuTypes.CALLOUD_MENU.get(), containerId);
		this.player = playerInventory.player;
		this.handIndex = handIndex;
		// A handIndex of 0 means main hand; any other value means off hand.
		this.openedStack = player.getItemInHand(handIndex == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
		
		this.calloudSlots = new ItemStackHandler(TOTAL_CALLOUD_SLOTS) {
			@Override
			public boolean isItemValid(int slot, @NotNull ItemStack stack) {
				if (!(stack.getItem() instanceof CharcoalItem)) return false;
				
				// A stacked slot is refused while its base is empty, e.g. slot 5 checks slot 1.
				if      (slot >= BASE_SLOTS) {
					final int baseSlot = slot-BASE_SLOTS;
					if (getStackInSlot(baseSlot).isEmpty()) return false;
				}
				
				// Sums the volume of every occupied slot, including the target slot, then adds the
				// incoming item's volume; the total must not exceed 12.
				int currentVolume = 0;
				for (int i = 0; i < TOTAL_CALLOUD_SLOTS; i++) {
					ItemStack existing = getStackInSlot(i);
					if (!existing.isEmpty() && existing.getItem() instanceof CharcoalItem ci) {
						currentVolume += ci.getSize().getVolume();
					}
				}
				CharcoalItem newItem = (CharcoalItem) stack.getItem();
				return (currentVolume + newItem.getSize().getVolume()) <= 12;
			}
			
			@Override
			protected void onContentsChanged(int slot) {
				// Only the server writes back to the item, since only it keeps the authoritative
				// stack.
				if (!player.level().isClientSide) {
					updateCalloudItem();
				}
			}
		};
		
		// Entries past the fourth are ignored; the CharcoalData is copied onto each new stack so
		// remaining ticks and heating progress survive the round trip.
		for (int i = 0; i < contents.charcoals().size() && i < BASE_SLOTS; i++) {
			ModDataComponents.CharcoalData cd = contents.charcoals().get(i);
			CharcoalItem item = getCharcoalItemForSize(cd.size());
			ItemStack stack = new ItemStack(item);
			stack.set(ModDataComponents.CHARCOAL_DATA.get(), cd);
			calloudSlots.setStackInSlot(i, stack);
		}
		
		for (int i = 0; i < contents.stackedCharcoals().size() && i < STACKED_SLOTS; i++) {
			ModDataComponents.CharcoalData cd = contents.stackedCharcoals().get(i);
			CharcoalItem item = getCharcoalItemForSize(cd.size());
			ItemStack stack = new ItemStack(item);
			stack.set(ModDataComponents.CHARCOAL_DATA.get(), cd);
			calloudSlots.setStackInSlot(i + BASE_SLOTS, stack);
		}
		
		for (int i = 0; i < BASE_SLOTS; i++) {
			// Base row at y 36 and stacked row above at y 18, with x values 44, 62, 80, 98.
			this.addSlot(new SlotItemHandler(calloudSlots, i, 44 + i * 18, 36));
		}
		for (int i = 0; i < STACKED_SLOTS; i++) {
			this.addSlot(new SlotItemHandler(calloudSlots, i + BASE_SLOTS, 44 + i * 18, 18));
		}
		
		this.addPlayerInventory(playerInventory);
	}
	
	/**
	 * Client-side constructor: reads the Callud's {@link ModDataComponents.CalloudData} from the
	 * packet buffer sent by the server when the menu is opened.
	 */
	public CalloudMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
		super(ModMenuTypes.CALLOUD_MENU.get(), containerId);
		this.player = playerInventory.player;
		// Reads in a fixed order that the server's writer must match: hand index, base count, then
		// size name, remaining ticks and heating progress per entry, then the same for stacked
		// entries. An unknown size name makes valueOf throw.
		this.handIndex = buf.readVarInt();
		this.openedStack = player.getItemInHand(handIndex == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

		int baseCount = buf.readVarInt();
		List<ModDataComponents.CharcoalData> baseList = new ArrayList<>();
		for (int i = 0; i < baseCount; i++) {
			ModDataComponents.CharcoalSize size = ModDataComponents.CharcoalSize.valueOf(buf.readUtf());
			int remainingTicks = buf.readVarInt();
			float heatingProgress = buf.readFloat();
			baseList.add(new ModDataComponents.CharcoalData(size, remainingTicks, heatingProgress));
		}

		int stackedCount = buf.readVarInt();
		List<ModDataComponents.CharcoalData> stackedList = new ArrayList<>();
		for (int i = 0; i < stackedCount; i++) {
			ModDataComponents.CharcoalSize size = ModDataComponents.CharcoalSize.valueOf(buf.readUtf());
			int remainingTicks = buf.readVarInt();
			float heatingProgress = buf.readFloat();
			stackedList.add(new ModDataComponents.CharcoalData(size, remainingTicks, heatingProgress));
		}

		ModDataComponents.CalloudData contents = new ModDataComponents.CalloudData(baseList, stackedList);

		// Same placement rule as the server handler, but without onContentsChanged, so client-side
		// edits never touch the item.
		this.calloudSlots = new ItemStackHandler(TOTAL_CALLOUD_SLOTS) {
			@Override
			public boolean isItemValid(int slot, @NotNull ItemStack stack) {
				if (!(stack.getItem() instanceof CharcoalItem)) return false;
				if (slot >= BASE_SLOTS) {
					final int baseSlot = slot - BASE_SLOTS;
					if (getStackInSlot(baseSlot).isEmpty()) return false;
				}
				int currentVolume = 0;
				for (int i = 0; i < TOTAL_CALLOUD_SLOTS; i++) {
					ItemStack existing = getStackInSlot(i);
					if (!existing.isEmpty() && existing.getItem() instanceof CharcoalItem ci) {
						currentVolume += ci.getSize().getVolume();
					}
				}
				CharcoalItem newItem = (CharcoalItem) stack.getItem();
				return (currentVolume + newItem.getSize().getVolume()) <= 12;
			}
		};

		for (int i = 0; i < contents.charcoals().size() && i < BASE_SLOTS; i++) {
			ModDataComponents.CharcoalData cd = contents.charcoals().get(i);
			CharcoalItem item = getCharcoalItemForSize(cd.size());
			ItemStack stack = new ItemStack(item);
			stack.set(ModDataComponents.CHARCOAL_DATA.get(), cd);
			calloudSlots.setStackInSlot(i, stack);
		}
		for (int i = 0; i < contents.stackedCharcoals().size() && i < STACKED_SLOTS; i++) {
			ModDataComponents.CharcoalData cd = contents.stackedCharcoals().get(i);
			CharcoalItem item = getCharcoalItemForSize(cd.size());
			ItemStack stack = new ItemStack(item);
			stack.set(ModDataComponents.CHARCOAL_DATA.get(), cd);
			calloudSlots.setStackInSlot(i + BASE_SLOTS, stack);
		}

		for (int i = 0; i < BASE_SLOTS; i++) {
			this.addSlot(new SlotItemHandler(calloudSlots, i, 44 + i * 18, 36));
		}
		for (int i = 0; i < STACKED_SLOTS; i++) {
			this.addSlot(new SlotItemHandler(calloudSlots, i + BASE_SLOTS, 44 + i * 18, 18));
		}

		this.addPlayerInventory(playerInventory);
	}
	
	private void addPlayerInventory(Inventory inv) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory indices 9 to 35 are the main grid; e.g. row 2, col 8 gives 35.
				this.addSlot(new Slot(inv,
						col + row * 9 + 9,
						8  + col * 18,
						84 + row * 18
				));
			}
		}
		
		for (int col = 0; col < 9; col++) {
			this.addSlot(new Slot(inv, col, 8 + col * 18, 142));
		}
	}
	
	/**
	 * Called when a slot changes, reads our {@link ItemStackHandler calloudSlots} and updates the Callud item component accordingly.
	 */
	private void updateCalloudItem() {
		ItemStack calloudStack = player.getItemInHand(handIndex == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
		// Does nothing if the hand now holds another stack instance or no Callud.
		if (calloudStack != openedStack || !calloudStack.is(ModItems.CALLOUD.get())) {
			return;
		}
		
		boolean hadOrphans = false;
		for (int i = 0; i < BASE_SLOTS; i++) {
			ItemStack baseStack = calloudSlots.getStackInSlot(i);
			ItemStack stackedStack = calloudSlots.getStackInSlot(i+BASE_SLOTS);
			// A stacked charcoal whose base was removed goes back to the player; Inventory.add
			// shrinks the copy by what fit, and any remainder is dropped.
			if (baseStack.isEmpty() && !stackedStack.isEmpty()) {
				ItemStack orphan = stackedStack.copy();
				player.getInventory().add(orphan);
				if (!orphan.isEmpty()) {
					player.drop(orphan, false);
				}
				// Clearing the slot fires onContentsChanged, which on the server re-enters this
				// method and writes the component, so the outer call returns early instead of
				// writing again.
				calloudSlots.setStackInSlot(i+BASE_SLOTS, ItemStack.EMPTY);
				hadOrphans = true;
			}
		}
		if (hadOrphans) {return;}
		
		calloudStack.set(ModDataComponents.CALLOUD_CONTENTS.get(), contents());
	}
	
	/**
	 * Reads the {@link ModDataComponents.CharcoalData CharcoalData} components on the
	 * {@link #calloudSlots} {@link ItemStack}s and collects them into lists
	 * to sync with the player's Callud {@link ItemStack}.
	 *
	 * @return the base and stacked charcoal data.
	 */
	public ModDataComponents.CalloudData contents() {
		// Entries are appended in slot order with empty slots skipped, so positions are not kept:
		// base slots A, empty, B reload as slots 0 and 1.
		List<ModDataComponents.CharcoalData> charcoals = new ArrayList<>();
		List<ModDataComponents.CharcoalData> stackedCharcoals = new ArrayList<>();
		for (int i = 0; i < BASE_SLOTS; i++) {
			ItemStack slotStack = calloudSlots.getStackInSlot(i);
			if (!slotStack.isEmpty() && slotStack.getItem() instanceof CharcoalItem ci) {
				// A charcoal stack without CHARCOAL_DATA is recorded with its size's full ticks
				// and zero progress.
				ModDataComponents.CharcoalData data = slotStack.getOrDefault(
						ModDataComponents.CHARCOAL_DATA.get(),
						new ModDataComponents.CharcoalData(ci.getSize(), ci.getSize().getMaxTicks(), 0f)
				);
				charcoals.add(data);
			}
			ItemStack stackedStack = calloudSlots.getStackInSlot(i+BASE_SLOTS);
			// A stacked stack is recorded only while its base slot is filled.
			if (!slotStack.isEmpty() && !stackedStack.isEmpty() && stackedStack.getItem() instanceof CharcoalItem stackedCi) {
				ModDataComponents.CharcoalData data = stackedStack.getOrDefault(
						ModDataComponents.CHARCOAL_DATA.get(),
						new ModDataComponents.CharcoalData(stackedCi.getSize(), stackedCi.getSize().getMaxTicks(), 0f)
				);
				stackedCharcoals.add(data);
			}
		}
		return new ModDataComponents.CalloudData(charcoals, stackedCharcoals);
	}
	
	/**
	 * Returns the Charcoal Item for the inputted size.
	 *
	 * @param size the {@link ModDataComponents.CharcoalSize CharcoalSize}.
	 * @return A {@link CharcoalItem} instance for the correct size.
	 */
	private static CharcoalItem getCharcoalItemForSize(ModDataComponents.CharcoalSize size) {
		// Exhaustive over the three sizes, so a new size must be added here too.
		return switch (size) {
			case MM_22 -> ModItems.CHARCOAL_22.get();
			case MM_25 -> ModItems.CHARCOAL_25.get();
			case MM_27 -> ModItems.CHARCOAL_27.get();
		};
	}
	
	@Override
	public boolean stillValid(Player player) {
		ItemStack inHand = player.getItemInHand(handIndex == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
		// Closes the menu once the opened stack is no longer the one in that hand.
		return inHand == openedStack && inHand.is(ModItems.CALLOUD.get());
	}
	
	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		
		if (slot.hasItem()) {
			ItemStack stackInSlot = slot.getItem();
			result = stackInSlot.copy();
			
			// Shift-click a Callud slot (i.e indices [0, CALLOUD_INV_END))
			if (index < CALLOUD_INV_END) {
				// Moves into main inventory and hotbar, filling from the end.
				if (!this.moveItemStackTo(stackInSlot, PLAYER_INV_START, HOTBAR_END, true)) {
					return ItemStack.EMPTY;
				}
			} else {
				// Shift-click a player slot while inside our menu (i.e index >= CALLOUD_INV_END)
				if (!(stackInSlot.getItem() instanceof CharcoalItem)) {
					return ItemStack.EMPTY;
				}
				
				if (!this.moveItemStackTo(stackInSlot, 0, CALLOUD_INV_END, false)) {
					return ItemStack.EMPTY;
				}
			}
			
			// An emptied source slot is set to EMPTY; otherwise setChanged signals the partial
			// move.
			if (stackInSlot.isEmpty()) {
				slot.set(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
		}
		
		return result;
	}
	
	@Override
	public void removed(Player player) {
		// Writes the final contents on close, after any orphan return, before the base class
		// handles the carried stack.
		if (!player.level().isClientSide) {
			updateCalloudItem();
		}
		super.removed(player);
	}
	
	/* Getters */
	public ItemStackHandler getCalloudSlots() {
		return calloudSlots;
	}
	public int getHandIndex() {
		return handIndex;
	}
}
