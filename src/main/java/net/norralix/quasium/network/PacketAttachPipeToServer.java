/*
 * Carries the block position of a hookah that a client asks to attach its pipe to, and turns it to
 * and from bytes. The codec pairs write with the buffer constructor, so both must handle the same
 * single BlockPos field in the same order.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketAttachPipeToServer(BlockPos blockPos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketAttachPipeToServer> ID =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "attach_pipe_to_server"));

    public static final StreamCodec<FriendlyByteBuf, PacketAttachPipeToServer> STREAM_CODEC =
            CustomPacketPayload.codec(PacketAttachPipeToServer::write, PacketAttachPipeToServer::new);


    /**
     * Decoder side of STREAM_CODEC; it reads back the one position that write puts into the
     * buffer.
     */
    public PacketAttachPipeToServer(FriendlyByteBuf buffer) {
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
