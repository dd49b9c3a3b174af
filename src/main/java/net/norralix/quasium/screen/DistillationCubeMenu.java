package net.norralix.quasium.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu for the distillation cube: input and fuel slots, the player inventory, and 13 synced
 * values. Note amounts start at index 6.
 */
public class DistillationCubeMenu extends AbstractContainerMenu {
	private static final int MACHINE_SLOTS = 2; // 0 = input, 1 = fuel

	/**
	 * 2 machine slots plus 36 player slots gives 38.
	 */
	private static final int PLAYER_SLOTS_END = MACHINE_SLOTS + 36;

	@Nullable private final DistillationCubeBlockEntity blockEntity;
	private final ContainerData data;

	/** Client constructor; the block entity is looked up from the position in the buffer and may be absent. */
	public DistillationCubeMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
		this(containerId, inventory,
				inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof DistillationCubeBlockEntity cube
						? cube : null,
				new SimpleContainerData(13));
	}

	/** Server constructor; receives the block entity directly. */
	public DistillationCubeMenu(int containerId, Inventory inventory,
								@Nullable DistillationCubeBlockEntity blockEntity, ContainerData data) {
		super(ModMenuTypes.DISTILLATION_CUBE_MENU.get(), containerId);

		this.blockEntity = blockEntity;
		this.data = data;

		// Without a block entity, a throwaway 2-slot handler keeps menu slot indices the same as
		// on the server.
		ItemStackHandler items = blockEntity != null ? blockEntity.getItems() : new ItemStackHandler(MACHINE_SLOTS);

		// Input slot (index 0) -> slot index 0 in this menu.
		addSlot(new SlotItemHandler(items, 0, 44, 17));
		// Fuel slot (index 1) -> slot index 1 in this menu.
		addSlot(new SlotItemHandler(items, 1, 44, 53));

		// Player main inventory (slot indices 2 - 28).
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		// Player hotbar (slot indices 29 - 37).
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		}

		addDataSlots(data);
	}

	/** Reads an int value out of the synced {@link ContainerData}. */
	public int value(int index) { return data.get(index); }

	/** Amount of a note in the synced data; note amounts start at index 6. */
	public int note(NoteType note) {
		return data.get(6 + note.ordinal());
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// The button id is a NoteType ordinal. The client may have no block entity and then does
		// nothing.
		if (blockEntity == null || id < 0 || id >= NoteType.values().length) return false;
		NoteType note = NoteType.values()[id];
		ItemStack carried = getCarried();
		int bottleCapacity = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
		if (carried.is(Items.GLASS_BOTTLE)) {
			// Fill a fresh bottle from the tank -> player's inventory.
			int taken = blockEntity.extractNote(note, bottleCapacity);
			if (taken <= 0) return false;
			ItemStack filled = EssenceBottleItem.of(note.id(), taken);
			// Use one bottle from the carried stack. If it was the last, the filled bottle becomes
			// the carried item; otherwise it goes to the inventory or is dropped.
			carried.shrink(1);
			if (carried.isEmpty()) setCarried(filled);
			else if (!player.getInventory().add(filled)) player.drop(filled, false);
		} else if (EssenceBottleItem.typeOf(carried).equals(note.id())
				&& EssenceBottleItem.amountOf(carried) < bottleCapacity) {
			// Top up a held matching bottle from the tank.
			int taken = blockEntity.extractNote(note,
					bottleCapacity - EssenceBottleItem.amountOf(carried));
			if (taken <= 0) return false;
			carried.set(ModDataComponents.ESSENCE_AMOUNT.get(),
					EssenceBottleItem.amountOf(carried) + taken);
		} else {
			return false;
		}
		// A null player means the sound plays for everyone nearby, the clicker included.
		player.level().playSound(null, blockEntity.getBlockPos(), ModSoundEvents.NOTE_JAR_CLINK.get(),
				SoundSource.BLOCKS, 0.7F, 1.1F);
		if (player instanceof ServerPlayer serverPlayer) SmokecraftTrigger.fire(serverPlayer, "distill");
		return true;
	}

	@Override
	public @NotNull ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;

		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();

		if (index < MACHINE_SLOTS) {
			// Machine slot -> player inventory.
			if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
		} else if (!(DistillationCubeBlockEntity.distillable(stack) && !fuelFirst(stack))
				&& stack.getBurnTime(RecipeType.SMELTING) > 0) {
			if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
		} else if (DistillationCubeBlockEntity.distillable(stack)) {
			if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		} else {
			return ItemStack.EMPTY;
		}

		if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
		else slot.setChanged();
		return original;
	}

	/**
	 * Fuels without an explicit note profile go to the fuel slot rather than the input slot.
	 */
	private static boolean fuelFirst(ItemStack stack) {
		return stack.getBurnTime(RecipeType.SMELTING) > 0 && NoteProfiles.explicitFor(stack) == null;
	}

	@Override
	public boolean stillValid(Player player) {
		// Requires the block entity to still exist and the player to be within 8 blocks of its
		// center, which is 64 when squared.
		return blockEntity != null
				&& !blockEntity.isRemoved()
				&& SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
	}
}
