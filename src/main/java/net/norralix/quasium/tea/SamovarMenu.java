/*
 * Builds the samovar's container screen over its block entity's item handler: three machine slots,
 * then the 27 main inventory and 9 hotbar slots, with DATA_COUNT synced values read through value.
 * The server passes the live block entity and data. The client rebuilds the layout from the
 * position in the open packet. Shift-clicks move stacks between the machine range and the player
 * range.
 */
package net.norralix.quasium.tea;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.compat.SableCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu for the samovar: leaves, fuel and teapot slots, the player inventory, and the eight synced
 * values ({@link SamovarBlockEntity#DATA_COUNT}).
 */
public class SamovarMenu extends AbstractContainerMenu {
    /**
     * Menu indices 0 to SLOTS - 1 are the machine, so the player range starts at the right index
     * only while the slots added below match this count.
     */
    private static final int MACHINE_SLOTS = SamovarBlockEntity.SLOTS;
    private static final int PLAYER_SLOTS_END = MACHINE_SLOTS + 36;

    /**
     * Null on the client when the sent position holds no samovar, and stillValid then closes the
     * menu.
     */
    @Nullable private final SamovarBlockEntity blockEntity;
    private final ContainerData data;

    /** Client constructor; the block entity is looked up from the position in the buffer. */
    public SamovarMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The client data has DATA_COUNT entries, to line up with the values the server adds.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof SamovarBlockEntity samovar
                        ? samovar : null,
                new SimpleContainerData(SamovarBlockEntity.DATA_COUNT));
    }

    public SamovarMenu(int containerId, Inventory inventory, @Nullable SamovarBlockEntity blockEntity,
                           ContainerData data) {
        super(TeaBlocks.SAMOVAR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // With no block entity the slots bind to a fresh handler of SLOTS slots, so the indices
        // stay the same.
        ItemStackHandler items = blockEntity != null ? blockEntity.getItems() : new ItemStackHandler(MACHINE_SLOTS);

        // Menu order is leaves, fuel, teapot, and each slot names its own handler index.
        addSlot(new SlotItemHandler(items, SamovarBlockEntity.LEAVES_SLOT, 44, 17));
        addSlot(new SlotItemHandler(items, SamovarBlockEntity.FUEL_SLOT, 44, 53));
        addSlot(new SlotItemHandler(items, SamovarBlockEntity.TEAPOT_SLOT, 116, 35));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }

        // Syncs the data values to the client in the order they were added.
        addDataSlots(data);
    }

    /** Reads a synced value by its SamovarBlockEntity.DATA_* index. */
    public int value(int index) { return data.get(index); }

    @Override
    public @NotNull ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Machine slots empty into the player range filled from the end, so the hotbar fills
        // first, while player slots fill the first machine slot that accepts the item.
        if (index < MACHINE_SLOTS) {
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_SLOTS_END, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, MACHINE_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared, and a partly moved stack is marked changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the samovar is gone or removed, or the player is more than 8 blocks
        // from its centre.
        return blockEntity != null
                && !blockEntity.isRemoved()
                && SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
    }
}
