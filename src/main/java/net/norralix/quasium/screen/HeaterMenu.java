package net.norralix.quasium.screen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.compat.SableCompat;

import org.jetbrains.annotations.Nullable;

/**
 * The heater's fifteen charcoal slots (a 5x3 grid), its fuel slot and the player inventory. The
 * fuel time is read from the block entity, which syncs itself.
 */
public class HeaterMenu extends AbstractContainerMenu {
    /** Menu slot layout: 0-14 charcoal, 15 fuel, 16-42 the main inventory, 43-51 the hotbar. */
    private static final int HEATER_SLOTS = HeaterBlockEntity.TOTAL_SLOTS;
    private static final int HOTBAR_START = HEATER_SLOTS + 27;

    /** Null on the client when the heater is not loaded there. */
    @Nullable
    public final HeaterBlockEntity blockEntity;

    /** Client constructor; the buffer holds the heater's position. */
    public HeaterMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory,
                playerInventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof HeaterBlockEntity heater
                        ? heater : null);
    }

    public HeaterMenu(int containerId, Inventory playerInventory, @Nullable HeaterBlockEntity blockEntity) {
        super(ModMenuTypes.HEATER_MENU.get(), containerId);
        this.blockEntity = blockEntity;

        // Without a heater, a throwaway handler keeps the slot indices the same as on the server.
        ItemStackHandler items = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(HEATER_SLOTS);
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 5; column++)
                addSlot(new SlotItemHandler(items, column + row * 5, 35 + column * 18, 17 + row * 18));
        // The fuel slot sits under the flame.
        addSlot(new SlotItemHandler(items, HeaterBlockEntity.FUEL_SLOT, 152, 38));

        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));

        for (int column = 0; column < 9; column++)
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        boolean moved;
        if (index < HEATER_SLOTS) {
            moved = moveItemStackTo(stack, HEATER_SLOTS, this.slots.size(), true);
        } else {
            // The handler decides what goes where: fuel to the fuel slot, pieces to the grid.
            moved = moveItemStackTo(stack, HeaterBlockEntity.FUEL_SLOT, HEATER_SLOTS, false)
                    || moveItemStackTo(stack, 0, HeaterBlockEntity.CHARCOAL_SLOTS, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, this.slots.size(), false)
                        : moveItemStackTo(stack, HEATER_SLOTS, HOTBAR_START, false));
        }
        if (!moved)
            return ItemStack.EMPTY;

        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();

        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity != null
                && !blockEntity.isRemoved()
                && SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
    }
}
