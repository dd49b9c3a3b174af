/*
 * Payload naming the hookah block whose puff should stop. It mirrors PacketStartPuffing field for
 * field, so only the stop_puffing ID tells the two apart. The block position is written by write
 * and read back in the buffer constructor.
 */
package net.norralix.quasium.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PacketStopPuffing(BlockPos blockPos) implements CustomPacketPayload {
    public static final Type<PacketStopPuffing> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("quasium", "stop_puffing"));
    public static final StreamCodec<FriendlyByteBuf, PacketStopPuffing> STREAM_CODEC = CustomPacketPayload.codec(PacketStopPuffing::write, PacketStopPuffing::new);

    public PacketStopPuffing(FriendlyByteBuf buffer) {
        this(buffer.readBlockPos());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(blockPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
