/*
 * Carries the block position of the hookah whose pipe connection the client wants removed. write
 * and the buffer constructor together form STREAM_CODEC, so they must agree on the single BlockPos
 * field.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketDetachPipeToServer(BlockPos blockPos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketDetachPipeToServer> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "detach_pipe_to_server"));

    public static final StreamCodec<FriendlyByteBuf, PacketDetachPipeToServer> STREAM_CODEC =
            CustomPacketPayload.codec(PacketDetachPipeToServer::write, PacketDetachPipeToServer::new);

    /**
     * Decoder used by STREAM_CODEC; it reads the position that write put into the buffer.
     */
    public PacketDetachPipeToServer(FriendlyByteBuf buffer) {
        this(buffer.readBlockPos());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(this.blockPos);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
