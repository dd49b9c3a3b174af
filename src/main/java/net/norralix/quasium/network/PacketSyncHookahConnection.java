/*
 * Payload reporting which hookah block a connection points at, if any. An empty Optional means
 * there is none.
 */
package net.norralix.quasium.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketSyncHookahConnection(Optional<BlockPos> connectedHookahPos) implements CustomPacketPayload {
    public static final Type<PacketSyncHookahConnection> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "sync_hookah_connection"));
    public static final StreamCodec<FriendlyByteBuf, PacketSyncHookahConnection> STREAM_CODEC = CustomPacketPayload.codec(PacketSyncHookahConnection::write, PacketSyncHookahConnection::new);

    public PacketSyncHookahConnection(FriendlyByteBuf buffer) {
        // readOptional reads a presence boolean and then reads a block position only when that
        // boolean is true. This matches writeOptional in write, so an empty value costs one byte.
        this(buffer.readOptional(FriendlyByteBuf::readBlockPos));
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeOptional(connectedHookahPos, FriendlyByteBuf::writeBlockPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
