// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;
    @Nullable
    private ResourceLocation backgroundAtlas;
    @Nullable
    private ResourceLocation backgroundSprite;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public void onQuickCraft(ItemStack oldStack, ItemStack newStack) {
        int diff = newStack.getCount() - oldStack.getCount();
        if (diff > 0) this.onQuickCraft(newStack, diff);
    }

    protected void onQuickCraft(ItemStack stack, int amount) {
    }

    protected void onSwapCraft(int amount) {
    }

    protected void checkTakeAchievements(ItemStack stack) {
    }

    public void onTake(Player player, ItemStack stack) {
        this.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public ItemStack getItem() {
        return this.container.getItem(this.slot);
    }

    public boolean hasItem() {
        return !this.getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        this.setByPlayer(stack, this.getItem());
    }

    public void setByPlayer(ItemStack newStack, ItemStack oldStack) {
        this.set(newStack);
    }

    public void set(ItemStack stack) {
        this.container.setItem(this.slot, stack);
        this.setChanged();
    }

    public void setChanged() {
        this.container.setChanged();
    }

    public int getMaxStackSize() {
        return this.container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(this.getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return this.container.removeItem(this.slot, amount);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!this.mayPickup(player)) return Optional.empty();
        if (!this.allowModification(player) && decrement < this.getItem().getCount()) return Optional.empty();
        count = Math.min(count, decrement);
        ItemStack taken = this.remove(count);
        if (taken.isEmpty()) return Optional.empty();
        if (this.getItem().isEmpty()) this.setByPlayer(ItemStack.EMPTY, taken);
        return Optional.of(taken);
    }

    public ItemStack safeTake(int count, int decrement, Player player) {
        Optional<ItemStack> taken = this.tryRemove(count, decrement, player);
        taken.ifPresent(stack -> this.onTake(player, stack));
        return taken.orElse(ItemStack.EMPTY);
    }

    public ItemStack safeInsert(ItemStack stack) {
        return this.safeInsert(stack, stack.getCount());
    }

    public ItemStack safeInsert(ItemStack stack, int increment) {
        if (stack.isEmpty() || !this.mayPlace(stack)) return stack;
        ItemStack held = this.getItem();
        int move = Math.min(Math.min(increment, stack.getCount()), this.getMaxStackSize(stack) - held.getCount());
        if (move <= 0) return stack;
        if (held.isEmpty()) {
            this.setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(held, stack)) {
            stack.shrink(move);
            held.grow(move);
            this.setByPlayer(held);
        }
        return stack;
    }

    public boolean allowModification(Player player) {
        return this.mayPickup(player) && this.mayPlace(this.getItem());
    }

    public int getContainerSlot() {
        return this.slot;
    }

    public int getSlotIndex() {
        return this.slot;
    }

    public boolean isSameInventory(Slot other) {
        return other.container == this.container;
    }

    public boolean isHighlightable() {
        return true;
    }

    public boolean isFake() {
        return false;
    }

    public Slot setBackground(ResourceLocation atlas, ResourceLocation sprite) {
        this.backgroundAtlas = atlas;
        this.backgroundSprite = sprite;
        return this;
    }

    @Nullable
    public com.mojang.datafixers.util.Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
        return this.backgroundAtlas == null ? null : com.mojang.datafixers.util.Pair.of(this.backgroundAtlas, this.backgroundSprite);
    }
}
