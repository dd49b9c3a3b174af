// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The stacks inside a container item, slot by slot (copies). */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>(items.size());
        for (ItemStack stack : items) {
            copies.add(stack.copy());
        }
        int last = copies.size();
        while (last > 0 && copies.get(last - 1).isEmpty()) {
            last--;
        }
        return new ItemContainerContents(List.copyOf(copies.subList(0, last)));
    }

    public int getSlots() {
        return this.items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return slot < this.items.size() ? this.items.get(slot).copy() : ItemStack.EMPTY;
    }

    public void copyInto(NonNullList<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) {
            into.set(i, getStackInSlot(i));
        }
    }

    public Stream<ItemStack> stream() {
        return this.items.stream().map(ItemStack::copy);
    }

    public Iterable<ItemStack> nonEmptyItems() {
        return this.items.stream().filter(stack -> !stack.isEmpty()).toList();
    }

    public Stream<ItemStack> nonEmptyStream() {
        return this.items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemContainerContents contents
                && ItemStack.listMatches(this.items, contents.items);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (ItemStack stack : this.items) {
            hash = hash * 31 + ItemStack.hashItemAndComponents(stack);
        }
        return hash;
    }
}
