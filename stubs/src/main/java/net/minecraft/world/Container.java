// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(this.getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }

    default int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < this.getContainerSize(); i++) {
            ItemStack stack = this.getItem(i);
            if (stack.getItem().equals(item)) count += stack.getCount();
        }
        return count;
    }

    default boolean hasAnyOf(Set<Item> items) {
        return this.hasAnyMatching(stack -> !stack.isEmpty() && items.contains(stack.getItem()));
    }

    default boolean hasAnyMatching(Predicate<ItemStack> predicate) {
        for (int i = 0; i < this.getContainerSize(); i++) {
            if (predicate.test(this.getItem(i))) return true;
        }
        return false;
    }

    void clearContent();

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity, Player player, float distance) {
        net.minecraft.world.level.Level level = blockEntity.getLevel();
        net.minecraft.core.BlockPos pos = blockEntity.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != blockEntity) return false;
        // Reach here is a fixed 4.5 plus the buffer, measured to the block centre. The game uses
        // the player's block interaction range plus the buffer, measured from the eyes to the
        // block's box.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= (double) ((distance + 4.5F) * (distance + 4.5F));
    }
}
