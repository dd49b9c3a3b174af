// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Slots 0 to 35 are the main items, 36 to 39 armor and 40 the offhand, as in the game's Inventory,
 * but added stacks get no pop animation time here.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return 9;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(this.selected) ? this.items.get(this.selected) : ItemStack.EMPTY;
    }

    public ItemStack getArmor(int slot) {
        return this.armor.get(slot);
    }

    public int getFreeSlot() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, this.items.get(i))) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
                && destination.getCount() < destination.getMaxStackSize() && destination.getCount() < getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(this.selected), stack)) return this.selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < this.items.size(); i++) {
            if (hasRemainingSpaceForItem(this.items.get(i), stack)) return i;
        }
        return -1;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack current = getItem(slot);
        if (current.isEmpty()) {
            current = stack.copyWithCount(0);
            setItem(slot, current);
        }
        int room = Math.min(current.getMaxStackSize(), getMaxStackSize()) - current.getCount();
        int moved = Math.min(count, room);
        if (moved == 0) return count;
        current.grow(moved);
        return count - moved;
    }

    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged() || !stack.isStackable()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                this.items.set(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
            if (this.player.hasInfiniteMaterials()) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int remaining;
        do {
            remaining = stack.getCount();
            if (slot == -1) stack.setCount(addResource(stack));
            else stack.setCount(addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < remaining);
        if (stack.getCount() == remaining && this.player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < remaining;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // sendPacket is ignored here; the game's Inventory sends a slot update to a server player
        // when it is true.
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                this.player.drop(stack, false);
                break;
            }
            int room = stack.getMaxStackSize() - getItem(slot).getCount();
            add(slot, stack.split(room));
        }
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.getItem().equals(item)) count += stack.getCount();
        }
        return count;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> test) {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty() && test.test(stack)) return true;
            }
        }
        return false;
    }

    public boolean contains(ItemStack stack) {
        return hasAnyMatching(other -> ItemStack.isSameItemSameComponents(other, stack));
    }

    public boolean contains(TagKey<Item> tag) {
        return hasAnyMatching(stack -> stack.is(tag));
    }

    public boolean contains(Predicate<ItemStack> test) {
        return hasAnyMatching(test);
    }

    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int maxCount, Container craftSlots) {
        int found = 0;
        boolean countOnly = maxCount == 0;
        // craftSlots is never read, and neither the crafting grid nor the stack carried on the
        // cursor is counted or cleared, unlike the game's Inventory.
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty() || !test.test(stack)) continue;
            int take = countOnly ? stack.getCount() : Math.min(maxCount - found, stack.getCount());
            found += take;
            if (!countOnly) {
                stack.shrink(take);
                if (stack.isEmpty()) setItem(i, ItemStack.EMPTY);
                if (maxCount > 0 && found >= maxCount) return found;
            }
        }
        return found;
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    this.player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    private NonNullList<ItemStack> compartmentFor(int slot) {
        if (slot < this.items.size()) return this.items;
        if (slot < this.items.size() + this.armor.size()) return this.armor;
        return this.offhand;
    }

    private int indexIn(int slot) {
        if (slot < this.items.size()) return slot;
        if (slot < this.items.size() + this.armor.size()) return slot - this.items.size();
        return slot - this.items.size() - this.armor.size();
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    @Override
    public boolean isEmpty() {
        return !hasAnyMatching(stack -> true);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return compartmentFor(slot).get(indexIn(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = compartmentFor(slot);
        int index = indexIn(slot);
        ItemStack stack = list.get(index);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) list.set(index, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        NonNullList<ItemStack> list = compartmentFor(slot);
        int index = indexIn(slot);
        ItemStack stack = list.get(index);
        list.set(index, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        compartmentFor(slot).set(indexIn(slot), stack);
    }

    /**
     * Does nothing here; the game's Inventory counts each change in timesChanged.
     */
    @Override
    public void setChanged() {
    }

    /** Each carried stack hears of the tick, the selected hotbar slot as selected. */
    public void tick() {
        // The game's Inventory skips empty stacks and passes selected == i for every compartment,
        // armor and offhand included; here empty stacks are ticked too and only the main list can
        // be selected.
        for (NonNullList<ItemStack> compartment : java.util.List.of(this.items, this.armor, this.offhand)) {
            for (int i = 0; i < compartment.size(); i++) {
                compartment.get(i).inventoryTick(this.player.level(), this.player, i, compartment == this.items && this.selected == i);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Here only the owning player, while alive, passes; the game's Inventory accepts any
        // player within 8 blocks while its owner is not removed.
        return player == this.player && this.player.isAlive();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : this.compartments) list.clear();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        this.selected = other.selected;
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            int slot = i < INVENTORY_SIZE ? i : i < SLOT_OFFHAND ? 100 + (i - INVENTORY_SIZE) : 150;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) slot);
            list.add(stack.save(this.player.registryAccess(), tag));
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(this.player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < INVENTORY_SIZE) this.items.set(slot, stack);
            else if (slot >= 100 && slot < 104) this.armor.set(slot - 100, stack);
            else if (slot == 150) this.offhand.set(0, stack);
        }
    }
}
