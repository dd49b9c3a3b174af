package net.norralix.quasium.mind.table;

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
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.mind.MindRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The research table's paper, ink and treatise slots, the player inventory, and two synced values:
 * writing progress and the queued orders. Button 0 orders one treatise.
 */
public class ResearchTableMenu extends AbstractContainerMenu {

    /** Menu slot layout: 0 paper, 1 ink, 2 output, 3-29 the main inventory, 30-38 the hotbar. */
    private static final int TABLE_SLOTS = 3;
    private static final int HOTBAR_START = TABLE_SLOTS + 27;

    /** Null on the client when the table is not loaded there. */
    @Nullable
    private final ResearchTableBlockEntity table;
    private final ContainerData data;

    /** Client constructor; the buffer holds the table's position. */
    public ResearchTableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof ResearchTableBlockEntity found
                        ? found : null,
                new SimpleContainerData(2));
    }

    public ResearchTableMenu(int containerId, Inventory inventory, @Nullable ResearchTableBlockEntity table,
                             ContainerData data) {
        super(MindRegistry.RESEARCH_TABLE_MENU.get(), containerId);
        this.table = table;
        this.data = data;

        // Without a table, a throwaway handler keeps the slot indices the same as on the server.
        ItemStackHandler items = table != null ? table.getItems() : new ItemStackHandler(TABLE_SLOTS);
        addSlot(new SlotItemHandler(items, ResearchTableBlockEntity.PAPER, 30, 26));
        addSlot(new SlotItemHandler(items, ResearchTableBlockEntity.INK, 30, 44));
        addSlot(new SlotItemHandler(items, ResearchTableBlockEntity.OUTPUT, 86, 35));

        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));

        for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));

        addDataSlots(data);
    }

    /** How far the current treatise is written, 0 to 1. */
    public float progress() {
        return Math.min(1.0F, data.get(0) / (float) ResearchTableBlockEntity.writeTicks());
    }

    /** Treatises ordered and not yet written. */
    public int queued() {
        return data.get(1);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The screen's "write" button sends id 0.
        if (id != 0 || table == null || !(player instanceof ServerPlayer serverPlayer)) return false;
        return table.order(serverPlayer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        boolean moved;
        if (index < TABLE_SLOTS) {
            moved = moveItemStackTo(stack, TABLE_SLOTS, this.slots.size(), true);
        } else {
            // Paper and ink go to their slots (the handler refuses anything else); other items swap
            // between the main inventory and the hotbar.
            moved = moveItemStackTo(stack, 0, ResearchTableBlockEntity.OUTPUT, false)
                    || (index < HOTBAR_START
                        ? moveItemStackTo(stack, HOTBAR_START, this.slots.size(), false)
                        : moveItemStackTo(stack, TABLE_SLOTS, HOTBAR_START, false));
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
        return table != null
                && !table.isRemoved()
                && SableCompat.distanceSqrToBlockCenter(player, table.getBlockPos()) <= 8.0 * 8.0;
    }
}
