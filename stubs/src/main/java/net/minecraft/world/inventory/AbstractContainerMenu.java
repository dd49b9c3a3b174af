// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public MenuType<?> getType() {
        if (this.menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return this.menuType;
    }

    protected static void checkContainerSize(Container container, int min) {
        if (container.getContainerSize() < min) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + min);
    }

    protected static void checkContainerDataCount(ContainerData data, int min) {
        if (data.getCount() < min) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + min);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < this.slots.size();
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        this.lastSlots.add(ItemStack.EMPTY);
        this.remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        this.dataSlots.add(slot);
        this.remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) this.addDataSlot(DataSlot.forContainer(data, i));
    }

    public void addSlotListener(ContainerListener listener) {
        if (!this.containerListeners.contains(listener)) {
            this.containerListeners.add(listener);
            this.broadcastChanges();
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        this.sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < this.slots.size(); i++) this.remoteSlots.set(i, this.slots.get(i).getItem().copy());
        this.remoteCarried = this.getCarried().copy();
        for (int i = 0; i < this.dataSlots.size(); i++) this.remoteDataSlots.set(i, this.dataSlots.get(i).get());
        if (this.synchronizer != null) {
            int[] data = new int[this.dataSlots.size()];
            for (int i = 0; i < data.length; i++) data[i] = this.dataSlots.get(i).get();
            this.synchronizer.sendInitialData(this, this.remoteSlots, this.remoteCarried, data);
        }
    }

    public void removeSlotListener(ContainerListener listener) {
        this.containerListeners.remove(listener);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : this.slots) items.add(slot.getItem());
        return items;
    }

    public void broadcastChanges() {
        for (int i = 0; i < this.slots.size(); i++) {
            ItemStack stack = this.slots.get(i).getItem();
            if (!ItemStack.matches(this.lastSlots.get(i), stack)) {
                ItemStack copy = stack.copy();
                this.lastSlots.set(i, copy);
                for (ContainerListener listener : this.containerListeners) listener.slotChanged(this, i, copy);
            }
            if (!this.suppressRemoteUpdates && !ItemStack.matches(this.remoteSlots.get(i), stack)) {
                this.remoteSlots.set(i, stack.copy());
                if (this.synchronizer != null) this.synchronizer.sendSlotChange(this, i, stack.copy());
            }
        }
        if (!this.suppressRemoteUpdates && !ItemStack.matches(this.getCarried(), this.remoteCarried)) {
            this.remoteCarried = this.getCarried().copy();
            if (this.synchronizer != null) this.synchronizer.sendCarriedChange(this, this.remoteCarried);
        }
        for (int i = 0; i < this.dataSlots.size(); i++) {
            DataSlot slot = this.dataSlots.get(i);
            int value = slot.get();
            if (slot.checkAndClearUpdateFlag()) {
                for (ContainerListener listener : this.containerListeners) listener.dataChanged(this, i, value);
            }
            if (!this.suppressRemoteUpdates && this.remoteDataSlots.get(i) != value) {
                this.remoteDataSlots.set(i, value);
                if (this.synchronizer != null) this.synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    /**
     * The game's version first passes changed slots and data slots to the container listeners, as
     * broadcastChanges does, before it sends all the data. This stub only sends.
     */
    public void broadcastFullState() {
        this.sendAllDataToRemote();
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        this.remoteSlots.set(slot, stack.copy());
    }

    public void setRemoteCarried(ItemStack stack) {
        this.remoteCarried = stack.copy();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public Slot getSlot(int index) {
        return this.slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * Unlike the game's menu, which catches any exception from a click and rethrows it as a crash
     * report naming the click, this stub lets exceptions from doClick pass through unchanged.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        this.doClick(slotId, button, clickType, player);
    }

    /**
     * QUICK_CRAFT and CLONE clicks match none of the branches below, so in this stub they change
     * nothing. The game's menu spreads a dragged stack over several slots, and for creative
     * players it fills an empty carried stack with a full stack of the clicked item.
     */
    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!this.getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(this.getCarried(), true);
                        this.setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(this.getCarried().split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = this.slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = this.quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = this.quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                Slot slot = this.slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                ItemStack carried = this.getCarried();
                if (!this.tryItemClickBehaviourOverride(player, action, slot, inSlot, carried)) {
                    if (inSlot.isEmpty()) {
                        if (!carried.isEmpty()) {
                            int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                            this.setCarried(slot.safeInsert(carried, amount));
                        }
                    } else if (slot.mayPickup(player)) {
                        if (carried.isEmpty()) {
                            int amount = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                            slot.tryRemove(amount, Integer.MAX_VALUE, player).ifPresent(taken -> {
                                this.setCarried(taken);
                                slot.onTake(player, taken);
                            });
                        } else if (slot.mayPlace(carried)) {
                            if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                                int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                                this.setCarried(slot.safeInsert(carried, amount));
                            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                                this.setCarried(inSlot);
                                slot.setByPlayer(carried);
                            }
                        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                            slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                                carried.grow(taken.getCount());
                                slot.onTake(player, taken);
                            });
                        }
                    }
                    slot.setChanged();
                }
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            ItemStack fromInventory = inventory.getItem(button);
            Slot slot = this.slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (!fromInventory.isEmpty() || !inSlot.isEmpty()) {
                if (fromInventory.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, inSlot);
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, inSlot);
                    }
                } else if (inSlot.isEmpty()) {
                    if (slot.mayPlace(fromInventory)) {
                        int max = slot.getMaxStackSize(fromInventory);
                        if (fromInventory.getCount() > max) {
                            slot.setByPlayer(fromInventory.split(max));
                        } else {
                            inventory.setItem(button, ItemStack.EMPTY);
                            slot.setByPlayer(fromInventory);
                        }
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    if (fromInventory.getCount() > max) {
                        slot.setByPlayer(fromInventory.split(max));
                        slot.onTake(player, inSlot);
                        if (!inventory.add(inSlot)) player.drop(inSlot, true);
                    } else {
                        inventory.setItem(button, inSlot);
                        slot.setByPlayer(fromInventory);
                        slot.onTake(player, inSlot);
                    }
                }
            }
        } else if (clickType == ClickType.THROW && this.getCarried().isEmpty() && slotId >= 0) {
            Slot slot = this.slots.get(slotId);
            int amount = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
            player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clickedSlot = this.slots.get(slotId);
            ItemStack carried = this.getCarried();
            if (!carried.isEmpty() && (!clickedSlot.hasItem() || !clickedSlot.mayPickup(player))) {
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = 0; i < this.slots.size() && carried.getCount() < carried.getMaxStackSize(); i++) {
                        Slot slot = this.slots.get(i);
                        if (slot.hasItem() && canItemQuickReplace(slot, carried, true) && slot.mayPickup(player) && this.canTakeItemForPickAll(carried, slot)) {
                            ItemStack held = slot.getItem();
                            if (pass != 0 || held.getCount() != held.getMaxStackSize()) {
                                ItemStack taken = slot.safeTake(held.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                                carried.grow(taken.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack inSlot, ItemStack carried) {
        return carried.getItem().overrideStackedOnOther(carried, slot, action, player) || inSlot.getItem().overrideOtherStackedOnMe(inSlot, carried, slot, action, player, this.createCarriedSlotAccess());
    }

    private net.minecraft.world.entity.SlotAccess createCarriedSlotAccess() {
        return new net.minecraft.world.entity.SlotAccess() {
            @Override
            public ItemStack get() {
                return AbstractContainerMenu.this.getCarried();
            }

            @Override
            public boolean set(ItemStack stack) {
                AbstractContainerMenu.this.setCarried(stack);
                return true;
            }
        };
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * Here the carried stack is handed back for any player, on the client or the server. The
     * game's menu does this only for a server player, and it drops the stack instead when that
     * player has disconnected.
     */
    public void removed(Player player) {
        if (!this.getCarried().isEmpty()) {
            if (player.isAlive()) {
                player.getInventory().placeItemBackInInventory(this.getCarried());
            } else {
                player.drop(this.getCarried(), false);
            }
            this.setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * This stub empties the container on either side. The game's menu puts the items back only
     * into a server player's inventory, and it drops them when the player is dead or has
     * disconnected.
     */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (player.isAlive()) {
                player.getInventory().placeItemBackInInventory(stack);
            } else {
                player.drop(stack, false);
            }
        }
    }

    public void slotsChanged(Container container) {
        this.broadcastChanges();
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        this.getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) this.getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        this.dataSlots.get(id).set(value);
    }

    public abstract boolean stillValid(Player player);

    /** Moves the stack into slots [start, end), first onto matching stacks, then into empty slots; true when anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = this.slots.get(i);
                ItemStack held = slot.getItem();
                if (!held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    int total = held.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(held);
                    if (total <= max) {
                        stack.setCount(0);
                        held.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (held.getCount() < max) {
                        stack.shrink(max - held.getCount());
                        held.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = this.slots.get(i);
                ItemStack held = slot.getItem();
                if (held.isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public void suppressRemoteUpdates() {
        this.suppressRemoteUpdates = true;
    }

    public void resumeRemoteUpdates() {
        this.suppressRemoteUpdates = false;
    }

    /**
     * The body is empty here. The game's menu copies the other menu's last-seen and remote stacks
     * for slots over the same container position, so those stacks are not sent again.
     */
    public void transferState(AbstractContainerMenu other) {
    }

    public int getStateId() {
        return this.stateId;
    }

    public int incrementStateId() {
        this.stateId = this.stateId + 1 & 32767;
        return this.stateId;
    }

    public static int getRedstoneSignalFromContainer(@Nullable Container container) {
        if (container == null) return 0;
        float fill = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) fill += (float) stack.getCount() / container.getMaxStackSize(stack);
        }
        fill /= container.getContainerSize();
        return (int) Math.floor(fill * 14.0F) + (fill > 0 ? 1 : 0);
    }

}
