package net.norralix.quasium.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Links a hookah position to the player whose pipe is attached to it.
 */
public record HookahPipeAttachmentData(BlockPos hookahPos, UUID attachedPlayerUUID) {

    /**
     * These keys are shared by toNBT and fromNBT. Renaming one makes previously saved data
     * unreadable.
     */
    private static final String TAG_HOOKAH_POS = "HookahPos";
    private static final String TAG_PLAYER_UUID = "PlayerUUID";

    /**
     * Saves the attachment data to an NBT CompoundTag
     */
    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        // The position is packed into one long, and fromNBT unpacks it with BlockPos.of.
        nbt.putLong(TAG_HOOKAH_POS, hookahPos.asLong());
        nbt.putUUID(TAG_PLAYER_UUID, attachedPlayerUUID);
        return nbt;
    }

    /**
     * Loads the attachment data from an NBT CompoundTag; returns null if either entry is missing.
     */
    public static HookahPipeAttachmentData fromNBT(CompoundTag nbt) {
        // Both keys must be present. A partial tag yields null rather than a default position or
        // UUID.
        if (!nbt.contains(TAG_HOOKAH_POS) || !nbt.contains(TAG_PLAYER_UUID)) {
            return null;
        }

        BlockPos pos = BlockPos.of(nbt.getLong(TAG_HOOKAH_POS));
        UUID uuid = nbt.getUUID(TAG_PLAYER_UUID);

        return new HookahPipeAttachmentData(pos, uuid);
    }
}
