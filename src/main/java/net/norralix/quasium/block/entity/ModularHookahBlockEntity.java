/*
 * Adds installed parts and water to the base hookah: a bulb variant, an optional shaft, a
 * screwed-on diffuser flag and a water level in mB. Each setter updates its field and then goes
 * through markDirtyAndSync, which marks the entity for saving and, on the server, pushes a block
 * update so clients receive getUpdateTag through getUpdatePacket. The water level drives
 * getPuffQualityMultiplier, and hasDiffuser also counts the screwed flag. Disk saves and client
 * sync write the same keys.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.hookah.HookahBulbVariant;
import net.norralix.quasium.hookah.HookahShaftVariant;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the modular hookah system.
 * Stores which bulb/shaft is installed, whether a diffuser is screwed on and how much
 * water is in the hookah; the water level scales puff quality via
 * {@link #getPuffQualityMultiplier()}.
 */
public class ModularHookahBlockEntity extends HookahBlockEntity {

    /** Maximum amount of water the hookah can hold in mB. */
    public static final int MAX_WATER_MB = 1000;

    /** Water level in mB that gives the best puff quality. */
    public static final int OPTIMAL_WATER_MB = 750;

    /**
     * Stays WHITE until a saved value is loaded or setBulbVariant replaces it.
     */
    private HookahBulbVariant bulbVariant = HookahBulbVariant.WHITE;

    /**
     * Null whenever no shaft is installed; setShaft and removeShaft change it together with
     * hasShaft.
     */
    @Nullable
    private HookahShaftVariant shaftVariant = null;

    private boolean hasShaft = false;
    private boolean hasScrewedDiffuser = false;
    private int waterMb = 0;

    public ModularHookahBlockEntity(BlockPos pos, BlockState blockState) {
        // Passes the modular type rather than the base hookah type, so the entity matches the type
        // registered for the coloured modular hookah blocks.
        super(ModBlockEntities.MODULAR_HOOKAH_BE.get(), pos, blockState);
    }

    public HookahBulbVariant getBulbVariant() {
        return bulbVariant;
    }

    @Nullable
    public HookahShaftVariant getShaftVariant() {
        return shaftVariant;
    }

    public boolean hasShaft() {
        return hasShaft;
    }

    public boolean hasScrewedDiffuser() {
        return hasScrewedDiffuser;
    }

    public int getWaterMb() {
        return waterMb;
    }

    public void setBulbVariant(HookahBulbVariant variant) {
        this.bulbVariant = variant;
        markDirtyAndSync();
    }

    public void setShaft(HookahShaftVariant variant) {
        this.shaftVariant = variant;
        this.hasShaft = true;
        markDirtyAndSync();
    }

    /**
     * Also clears the diffuser flag, so hasDiffuser stops counting a screwed diffuser once the
     * shaft is removed.
     */
    public void removeShaft() {
        this.shaftVariant = null;
        this.hasShaft = false;
        this.hasScrewedDiffuser = false;
        markDirtyAndSync();
    }

    public void setScrewedDiffuser(boolean value) {
        this.hasScrewedDiffuser = value;
        markDirtyAndSync();
    }

    public void setWaterMb(int mb) {
        // Clamps to 0..MAX_WATER_MB: 1200 is stored as 1000 and -5 as 0.
        this.waterMb = Math.max(0, Math.min(MAX_WATER_MB, mb));
        markDirtyAndSync();
    }

    /**
     * On the client, or before a level is attached, only setChanged runs; flag 3 notifies
     * neighbours and sends the update to clients.
     */
    private void markDirtyAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public boolean hasDiffuser() {
        // A screwed-on diffuser counts as well as the base hookah's own.
        return hasScrewedDiffuser || super.hasDiffuser();
    }

    /**
     * Water quality multiplier on the drawn puff: 1.0 at {@value #OPTIMAL_WATER_MB} mB,
     * falling linearly with the distance from it, down to 0.4 for an empty hookah.
     */
    @Override
    protected float getPuffQualityMultiplier() {
        // Example: maxDeviation = max(750, 250) = 750; at 1000 mB the deviation is 250, penalty
        // 1/3, result 0.8; at 375 mB the penalty is 0.5, result 0.7.
        int deviation = Math.abs(waterMb - OPTIMAL_WATER_MB);
        int maxDeviation = Math.max(OPTIMAL_WATER_MB, MAX_WATER_MB - OPTIMAL_WATER_MB);
        float penalty = maxDeviation > 0 ? (float) deviation / maxDeviation : 0f;
        return Math.max(0.4f, 1.0f - penalty * 0.6f);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.modular_hookah");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Variants are stored by name; loadAdditional turns them back with byName.
        tag.putString("BulbVariant", bulbVariant.getName());
        tag.putBoolean("HasShaft", hasShaft);
        // The shaft key is written only when a shaft variant is set, and loading treats a missing
        // key as no shaft.
        if (shaftVariant != null) {
            tag.putString("ShaftVariant", shaftVariant.getName());
        }
        tag.putBoolean("HasScrewedDiffuser", hasScrewedDiffuser);
        tag.putInt("WaterMb", waterMb);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.bulbVariant = HookahBulbVariant.byName(tag.getString("BulbVariant"));
        this.hasShaft = tag.getBoolean("HasShaft");
        this.shaftVariant = tag.contains("ShaftVariant")
                ? HookahShaftVariant.byName(tag.getString("ShaftVariant"))
                : null;
        this.hasScrewedDiffuser = tag.getBoolean("HasScrewedDiffuser");
        this.waterMb = tag.getInt("WaterMb");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from the base hookah's update tag and adds the same fields as saveAdditional, so
        // a client gets the parts and water level both on chunk load and after each
        // markDirtyAndSync.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putString("BulbVariant", bulbVariant.getName());
        tag.putBoolean("HasShaft", hasShaft);
        if (shaftVariant != null) tag.putString("ShaftVariant", shaftVariant.getName());
        tag.putBoolean("HasScrewedDiffuser", hasScrewedDiffuser);
        tag.putInt("WaterMb", waterMb);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet built here carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
