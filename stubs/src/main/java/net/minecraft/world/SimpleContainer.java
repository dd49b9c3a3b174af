// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    @Nullable
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... items) {
        this.size = items.length;
        this.items = NonNullList.of(ItemStack.EMPTY, items);
    }

    public void addListener(ContainerListener listener) {
        if (this.listeners == null) this.listeners = new ArrayList<>();
        this.listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (this.listeners != null) this.listeners.remove(listener);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
    }

    public List<ItemStack> removeAllItems() {
        List<ItemStack> taken = this.items.stream().filter(stack -> !stack.isEmpty()).collect(Collectors.toList());
        this.clearContent();
        return taken;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(this.items, slot, amount);
        if (!taken.isEmpty()) this.setChanged();
        return taken;
    }

    public ItemStack removeItemType(Item item, int amount) {
        ItemStack taken = new ItemStack(item, 0);
        for (int i = this.size - 1; i >= 0; i--) {
            ItemStack stack = this.getItem(i);
            if (stack.getItem().equals(item)) {
                int need = amount - taken.getCount();
                ItemStack part = stack.split(need);
                taken.grow(part.getCount());
                if (taken.getCount() == amount) break;
            }
        }
        if (!taken.isEmpty()) this.setChanged();
        return taken;
    }

    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        this.moveItemToOccupiedSlotsWithSameType(rest);
        if (rest.isEmpty()) return ItemStack.EMPTY;
        this.moveItemToEmptySlots(rest);
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public boolean canAddItem(ItemStack stack) {
        for (ItemStack held : this.items) {
            if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) return true;
        }
        return false;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = this.items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        this.items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        stack.limitSize(this.getMaxStackSize(stack));
        this.setChanged();
    }

    @Override
    public int getContainerSize() {
        return this.size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void setChanged() {
        if (this.listeners != null) {
            // Notifies over a copy of the listener list, so a listener may add or remove listeners
            // during the callback; the game loops over the list itself.
            for (ContainerListener listener : List.copyOf(this.listeners)) listener.containerChanged(this);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        this.items.clear();
        this.setChanged();
    }

    /**
     * Empty body taking Object: the game's method takes StackedContents and accounts every held
     * stack into it, so nothing is counted here.
     */
    public void fillStackedContents(Object contents) {
    }

    @Override
    public String toString() {
        return this.items.stream().filter(stack -> !stack.isEmpty()).collect(Collectors.toList()).toString();
    }

    private void moveItemToEmptySlots(ItemStack stack) {
        for (int i = 0; i < this.size; i++) {
            if (this.getItem(i).isEmpty()) {
                this.setItem(i, stack.copyAndClear());
                return;
            }
        }
    }

    private void moveItemToOccupiedSlotsWithSameType(ItemStack stack) {
        for (int i = 0; i < this.size; i++) {
            ItemStack held = this.getItem(i);
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                int room = Math.min(this.getMaxStackSize(held), held.getMaxStackSize()) - held.getCount();
                int move = Math.min(stack.getCount(), room);
                if (move > 0) {
                    held.grow(move);
                    stack.shrink(move);
                    this.setChanged();
                }
                if (stack.isEmpty()) return;
            }
        }
    }

    public void fromItemList(ListTag list, HolderLookup.Provider registries) {
        this.clearContent();
        for (int i = 0; i < list.size(); i++) {
            ItemStack.parse(registries, list.getCompound(i)).ifPresent(this::addItem);
        }
    }

    public ListTag createTag(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        return list;
    }

    public NonNullList<ItemStack> getItems() {
        return this.items;
    }

    /**
     * Nested in this stub, while the game declares ContainerListener as its own interface in
     * net.minecraft.world.
     */
    public interface ContainerListener {
        void containerChanged(Container container);
    }
}
