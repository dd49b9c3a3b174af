package net.norralix.quasium.screen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.ModItems;

/**
 * Menu of a placed hookah: the hookah, the modular hookah and the ritual brazier all use it. The
 * five hookah slots sit where the cart and backpack menus put them. Heat, tobacco and warm-up
 * reach the screen through the puff data packets, so no container data is synced here.
 */
public class HookahMenu extends AbstractContainerMenu {
    /** Hookah handler slots: 0 calloud, 1 bowl, 2 diffuser, 3 cooler, 4 ice chamber. */
    private static final int[][] HOOKAH_SLOTS = {
        {80, 17}, {80, 53},
        {116, 17}, {116, 35}, {116, 53}
    };

    /**
     * Menu slot layout: 0-4 are hookah slots, 5-31 the main inventory and 32-40 the hotbar.
     */
    private static final int INVENTORY_START = HOOKAH_SLOTS.length;
    private static final int HOTBAR_START = INVENTORY_START + 27;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    public final HookahBlockEntity blockEntity;

    /** Client constructor; the buffer holds the hookah's position. */
    public HookahMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, playerInventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof HookahBlockEntity hookah ? hookah : null);
    }

    public HookahMenu(int containerId, Inventory playerInventory, HookahBlockEntity blockEntity) {
        super(ModMenuTypes.HOOKAH_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        IItemHandler handler = blockEntity != null ? blockEntity.getItemHandler() : new ItemStackHandler(HOOKAH_SLOTS.length);

        for (int slot = 0; slot < HOOKAH_SLOTS.length; slot++)
            addSlot(new SlotItemHandler(handler, slot, HOOKAH_SLOTS[slot][0], HOOKAH_SLOTS[slot][1]));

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
            // From a hookah slot, the hotbar fills first.
            moved = moveItemStackTo(stack, INVENTORY_START, HOTBAR_END, true);
        } else {
            // Each hookah part goes to its own slot; anything else swaps between the main
            // inventory and the hotbar.
            int part = partSlot(stack);
            moved = (part >= 0 && moveItemStackTo(stack, part, part + 1, false))
                    || (part < 0 && (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)
                        : moveItemStackTo(stack, INVENTORY_START, HOTBAR_START, false)));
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

    /** The hookah slot a part belongs in, or -1 for anything else. */
    private static int partSlot(ItemStack stack) {
        if (stack.getItem() instanceof CalloudItem) return 0;
        if (stack.is(ModItems.HOOKAH_BOWL.get())) return 1;
        if (stack.is(ModItems.HOOKAH_DIFFUSER.get())) return 2;
        if (stack.is(ModItems.HOOKAH_COOLER.get())) return 3;
        if (stack.is(ModItems.HOOKAH_ICE_CHAMBER.get())) return 4;
        return -1;
    }

    @Override
    public boolean stillValid(Player player) {
        return !blockEntity.isRemoved()
                && SableCompat.distanceSqrToBlockCenter(player, blockEntity.getBlockPos()) <= 8.0 * 8.0;
    }
}
