/*
 * Payload carrying one flag for whether the backpack pipe is connected. Its codec is built inline
 * with StreamCodec.of: the encoder writes the boolean as a single byte, and the decoder reads it
 * back into a new record.
 */
package net.norralix.quasium.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketSyncBackpackPipeConnection(boolean connected) implements CustomPacketPayload {
    public static final Type<PacketSyncBackpackPipeConnection> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "sync_backpack_pipe_connection"));

    public static final StreamCodec<FriendlyByteBuf, PacketSyncBackpackPipeConnection> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.connected()),
                    buf -> new PacketSyncBackpackPipeConnection(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
