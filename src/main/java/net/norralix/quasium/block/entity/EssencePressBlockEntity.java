/*
 * Runs a press that collects up to four ingredients of one type string, then turns them into 20
 * units of essence of that type. Other code feeds it through addIngredients() and empties it with
 * consumeEssence(). Every change passes through sync(), which marks the entity dirty and, on the
 * server, pushes a block update. The update tag reuses saveAdditional, so clients get the full
 * state.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EssencePressBlockEntity extends BlockEntity {
    /**
     * An empty string means no essence or no pending input type.
     */
    private String essenceType = "";
    private int essenceAmount = 0;
    private String inputType = "";
    private int inputCount = 0;

    public EssencePressBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ESSENCE_PRESS_BE.get(), pos, blockState);
    }

    public String getEssenceType() { return essenceType; }
    public int getEssenceAmount() { return essenceAmount; }
    public int getInputCount() { return inputCount; }
    public String getInputType() { return inputType; }

    public int addIngredients(String type, int amount) {
        // Rejects non-positive amounts, input while essence is waiting, and a type that differs
        // from the pending one.
        if (amount <= 0 || this.essenceAmount > 0 || !(this.inputType.isEmpty() || this.inputType.equals(type))) return 0;
        this.inputType = type;
        // With 3 already pressed and 5 offered, 1 is accepted, the count reaches 4 and becomes 20
        // essence, and the caller keeps the other 4.
        int accepted = Math.min(amount, 4 - this.inputCount);
        this.inputCount += accepted;
        if (this.inputCount >= 4) {
            this.essenceType = this.inputType;
            this.essenceAmount = 20;
            this.inputType = "";
            this.inputCount = 0;
        }
        sync();
        return accepted;
    }

    public void consumeEssence() {
        this.essenceAmount = 0;
        this.essenceType = "";
        sync();
    }

    /**
     * Saves, and on the server sends a block update so clients see the new state.
     */
    private void sync() {
        setChanged();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        tag.putString("essenceType", essenceType);
        tag.putInt("essenceAmount", essenceAmount);
        tag.putString("inputType", inputType);
        tag.putInt("inputCount", inputCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        this.essenceType = tag.getString("essenceType");
        this.essenceAmount = tag.getInt("essenceAmount");
        this.inputType = tag.getString("inputType");
        this.inputCount = tag.getInt("inputCount");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client gets the same four fields as the saved data.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
