/*
 * Grows fruit in a single output slot from a planted tree-type string and a growth counter. A
 * server tick adds one growth point every 20 game ticks until 100, then places the fruit from
 * BonsaiPotBlock.getFruit into the slot. Emptying that slot while ripe restarts growth at 1,
 * whether by harvest or by automation extracting from below. Every change marks the entity for
 * saving and pushes a block update, so clients receive the growth and tree type.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.BonsaiPotBlock;

import org.jetbrains.annotations.Nullable;

public class BonsaiPotBlockEntity extends BlockEntity {
    /**
     * Insertion is always refused, so only the pot itself fills this slot through setStackInSlot.
     */
    private final ItemStackHandler output = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Restarts growth at 1 rather than 0, matching harvest; a slot emptied before ripeness
            // leaves growth alone.
            if (getStackInSlot(slot).isEmpty() && growth >= 100) {
                growth = 1;
            }
            setChangedAndSync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };
    /**
     * 0 means nothing is planted, 1 to 99 means growing and 100 means the fruit is waiting in the
     * output slot.
     */
    private int growth;
    private String treeType = "";

    public BonsaiPotBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BONSAI_POT_BE.get(), pos, state);
    }

    public IItemHandler getOutput() {
        return output;
    }

    public int getGrowth() {
        return growth;
    }

    public String getTreeType() {
        return treeType;
    }

    public static IItemHandler getCapability(BonsaiPotBlockEntity pot, @Nullable Direction side) {
        // The handler is offered only for the bottom face or a null side; every other side gets
        // null.
        return side == Direction.DOWN || side == null ? pot.output : null;
    }

    public void plant(String treeType) {
        this.treeType = treeType;
        this.growth = 1;
        setChangedAndSync();
    }

    public void clearTree() {
        // Emptying the slot fires onContentsChanged, which may set growth to 1, so growth is reset
        // to 0 after this line.
        this.output.setStackInSlot(0, ItemStack.EMPTY);
        this.treeType = "";
        this.growth = 0;
        setChangedAndSync();
    }

    public void harvest() {
        this.output.setStackInSlot(0, ItemStack.EMPTY);
        this.growth = 1;
        setChangedAndSync();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BonsaiPotBlockEntity pot) {
        // Holding at 100 keeps the ripe fruit in place until someone takes it.
        if (level.isClientSide || pot.treeType.isEmpty() || pot.growth >= 100) {
            return;
        }
        // From planting at 1, it takes 99 increments (1980 game ticks) to reach 100.
        if (level.getGameTime() % 20 == 0) {
            pot.growth = Math.min(100, pot.growth + 1);
            if (pot.growth == 100) {
                // Filling the slot also fires onContentsChanged, but the slot is not empty, so
                // growth stays at 100.
                pot.output.setStackInSlot(0, new ItemStack(BonsaiPotBlock.getFruit(pot.treeType)));
            }
            pot.setChangedAndSync();
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("output", output.serializeNBT(registries));
        tag.putInt("growth", growth);
        tag.putString("treeType", treeType);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        output.deserializeNBT(registries, tag.getCompound("output"));
        growth = tag.getInt("growth");
        treeType = tag.getString("treeType");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Built from saveAdditional, so clients also receive the output slot contents.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
