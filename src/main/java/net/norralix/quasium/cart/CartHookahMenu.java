/*
 * Builds the container screen for a hookah minecart: five item-handler slots from the cart's
 * hookah state, then 27 main-inventory and 9 hotbar slots, plus three synced integers. On the
 * server the menu wraps a real cart. Before each broadcast it copies heat, tobacco weight and
 * warmup puffs into the data slots, and it checks that the player can still reach the cart. On the
 * client the cart is null, a fresh empty Hookah backs the slots, and the accessors read whatever
 * values the server sent. Shift-click moves stacks between the hookah slots and the player
 * inventory.
 */
package net.norralix.quasium.cart;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.data.BackpackHookahState;

import org.jetbrains.annotations.Nullable;

/** Inventory UI for a hookah minecart: five hookah slots plus the player's inventory. */
public class CartHookahMenu extends AbstractContainerMenu {

    /**
     * Screen x,y pixel positions of the hookah slots. The array index is the item-handler slot
     * index, so the array length also sets how many handler slots are bound.
     */
    private static final int[][] HOOKAH_SLOTS = {
        {80, 17}, {80, 53},
        {116, 17}, {116, 35}, {116, 53}
    };

    /**
     * Menu indexes: 0-4 are the hookah slots, 5-31 the main inventory (HOTBAR_START is 5 + 27 =
     * 32), and 32-40 the hotbar.
     */
    private static final int INVENTORY_START = HOOKAH_SLOTS.length;
    private static final int HOTBAR_START = INVENTORY_START + 27;
    /**
     * Container data carries ints, so heat travels as hundredths: a heat of 1.234 is sent as 123
     * and read back by heat() as 1.23.
     */
    private static final int HEAT_SCALE = 100;

    /** Null on the client — the real state arrives through the container-data slots below. */
    @Nullable
    private final HookahMinecart cart;

    /**
     * Index 0 is heat in hundredths, 1 is tobacco weight, 2 is warmup puffs remaining.
     */
    private final ContainerData data = new SimpleContainerData(3);

    /** Client-side factory, read by {@code HOOKAH_MINECART_MENU}. */
    public CartHookahMenu(int containerId, Inventory playerInventory) {
        // The throwaway Hookah gives the client the same five-slot layout as the server, so slot
        // indexes match when contents sync.
        this(containerId, playerInventory, null, new HookahMinecart.Hookah());
    }

    public CartHookahMenu(int containerId, Inventory playerInventory, HookahMinecart cart) {
        this(containerId, playerInventory, cart, cart.hookah());
    }

    private CartHookahMenu(int containerId, Inventory playerInventory, @Nullable HookahMinecart cart, BackpackHookahState hookah) {
        super(HookahCarts.HOOKAH_MINECART_MENU.get(), containerId);
        this.cart = cart;

        for (int slot = 0; slot < HOOKAH_SLOTS.length; slot++)
            addSlot(new SlotItemHandler(hookah.getItemHandler(), slot, HOOKAH_SLOTS[slot][0], HOOKAH_SLOTS[slot][1]));

        // Player inventory indexes 9-35 form the main grid, drawn in three rows of 18 pixels.
        // Indexes 0-8 are the hotbar, drawn in the row below.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));

        for (int column = 0; column < 9; column++)
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));

        // Data slots are added after all item slots, and readHookah fills them at once, so the
        // first sync already carries the cart's values.
        addDataSlots(data);
        readHookah();
    }

    /** Total heat of the hookah. */
    public float heat() {
        return data.get(0) / (float) HEAT_SCALE;
    }

    /** Total tobacco weight. */
    public int tobacco() {
        return data.get(1);
    }

    /** Warmup puffs remaining. */
    public int warmup() {
        return data.get(2);
    }

    private void readHookah() {
        if (cart == null)
            return;

        // Rounding, not truncation, keeps 0.999 from showing as 0.99.
        data.set(0, Math.round(cart.hookah().getTotalHeat() * HEAT_SCALE));
        data.set(1, cart.hookah().getTotalTobaccoWeight());
        data.set(2, cart.hookah().warmupPuffsRemaining());
    }

    @Override
    public void broadcastChanges() {
        readHookah();
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        boolean moved;
        // A stack from a hookah slot goes to the player inventory, filling from the end so the
        // hotbar is tried first. A stack from the player tries the hookah slots first, then moves
        // across between the main grid and the hotbar.
        if (index < INVENTORY_START) {
            moved = moveItemStackTo(stack, INVENTORY_START, this.slots.size(), true);
        } else {
            moved = moveItemStackTo(stack, 0, INVENTORY_START, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, this.slots.size(), false)
                        : moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false));
        }
        if (!moved)
            return ItemStack.EMPTY;

        // A fully moved stack empties its slot; a partial move only marks the slot changed.
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();

        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu has no cart and never closes itself. On the server the menu closes once
        // the cart is removed or the player is outside a 4-block reach of its bounding box.
        return cart == null
                || (!cart.isRemoved() && player.canInteractWithEntity(cart.getBoundingBox(), 4.0));
    }
}
