package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.LoungeBlocks;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the items laid on a low table: four cells, filled in order.
 */
public class LowTableBlockEntity extends BlockEntity {

    /**
     * Number of item cells on the table.
     */
    public static final int SLOTS = 4;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public LowTableBlockEntity(BlockPos pos, BlockState state) {
        super(LoungeBlocks.LOW_TABLE_BE.get(), pos, state);
    }

    // ── Contents ──

    public NonNullList<ItemStack> items() {
        return items;
    }

    public boolean isFull() {
        return items.stream().noneMatch(ItemStack::isEmpty);
    }

    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    /**
     * Place an item into the first free cell of this table
     *
     * @param stack The item to be placed here
     * @return true if the table accepted the item, false in case the table was full
     */
    public boolean place(ItemStack stack) {
        // Fills the lowest free cell. With takeLast removing the highest occupied cell, items come
        // off in reverse order of placing.
        for (int i = 0; i < SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                // The given stack instance is stored as is.
                items.set(i, stack);
                changed();
                return true;
            }
        }
        return false;
    }

    /**
     * Remove the item in the last occupied cell of the table
     *
     * @return The item taken from the table, or {@linkplain ItemStack#EMPTY}
     */
    public ItemStack takeLast() {
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!items.get(i).isEmpty()) {
                // NonNullList.set returns the stack that was in the cell.
                ItemStack taken = items.set(i, ItemStack.EMPTY);
                changed();
                return taken;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Drop all items on the table into the world
     */
    public void spill() {
        if (isEmpty() || level == null) return;
        Containers.dropContents(level, worldPosition, items);
        // Cells are reset to EMPTY rather than removed, so the list keeps its 4 cells.
        items.clear();
        changed();
    }

    /**
     * BlockEntity house-keeping of changing contents of the block
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cells missing from the tag are not written by loadAllItems. Clearing first stops stale
        // items from surviving a load.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    // ── Sync ──

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same item data as is saved to disk.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
