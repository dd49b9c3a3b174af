/*
 * Builds the golem feeder's container: nine food slots over a handler, then 27 main-inventory and
 * 9 hotbar slots. The server constructor wraps the feeder's own food handler, so slot edits act on
 * the block entity. The client constructor uses a fresh handler of the same size, which slot sync
 * fills. quickMoveStack routes shift-clicks between the grid and the player slots, and stillValid
 * checks removal and distance only when a feeder is present.
 */
package net.norralix.quasium.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.golem.GolemFeederBlockEntity;

import org.jetbrains.annotations.Nullable;

/** The golem feeder's nine food slots, as a 3x3 grid, plus the player's inventory. */
public class GolemFeederMenu extends AbstractContainerMenu {

    /**
     * Menu slot layout: 0-8 food, 9-35 the main inventory and 36-44 the hotbar.
     */
    private static final int INVENTORY_START = GolemFeederBlockEntity.SLOTS;
    /**
     * The hotbar begins 27 slots after the food grid; with the nine-slot grid that is index 36.
     */
    private static final int HOTBAR_START = INVENTORY_START + 27;

    /** Null on the client. */
    @Nullable
    private final GolemFeederBlockEntity feeder;

    /** Client-side factory; the slot contents arrive through slot sync. */
    public GolemFeederMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null, new ItemStackHandler(GolemFeederBlockEntity.SLOTS));
    }

    public GolemFeederMenu(int containerId, Inventory playerInventory, GolemFeederBlockEntity feeder) {
        // feeder must be non-null here, since food() is called on it right away.
        this(containerId, playerInventory, feeder, feeder.food());
    }

    private GolemFeederMenu(int containerId, Inventory playerInventory, @Nullable GolemFeederBlockEntity feeder,
                            ItemStackHandler food) {
        super(ModMenuTypes.GOLEM_FEEDER_MENU.get(), containerId);
        this.feeder = feeder;

        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                addSlot(new SlotItemHandler(food, column + row * 3, 62 + column * 18, 17 + row * 18));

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
        if (index < INVENTORY_START) {
            // From the grid, stacks fill all 36 player slots in reverse, so the hotbar end is
            // tried first.
            moved = moveItemStackTo(stack, INVENTORY_START, this.slots.size(), true);
        } else {
            // Food tries the feeder first; anything else swaps between the main inventory and the
            // hotbar.
            moved = moveItemStackTo(stack, 0, INVENTORY_START, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, this.slots.size(), false)
                        : moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false));
        }
        // A partial move still counts as moved; the remainder stays in the source slot and is
        // synced by setChanged below.
        if (!moved)
            return ItemStack.EMPTY;

        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();

        // onTake runs after the slot has been updated, with the remainder of the stack.
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client has no feeder and always stays open.
        return feeder == null
                || (!feeder.isRemoved()
                    && SableCompat.distanceSqrToBlockCenter(player, feeder.getBlockPos()) <= 8.0 * 8.0);
    }
}
